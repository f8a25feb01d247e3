/*
 * Detects the device kind at runtime and obtains the device manager. Model, maker, brand and
 * device-name checks compare Build fields against strings rebuilt by the two private decoders. The
 * manager is found by reflection, using a class name and a static method name decoded the same
 * way. The public functions are thin wrappers over the private checks, and createManager returns
 * null rather than throwing when the lookup fails. Both decoders unmask their whole table on every
 * call, so each decoded string costs a fresh table copy.
 */
package io.weldaria.softpos.kernelsdk.nfc

import android.os.Build
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import strings.decode.state.DecodeIndex
import e.b.a.InternalReaderReadFailureAction

import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.advanceIndex
import io.weldaria.softpos.kernelsdk.nfc.devices.TianyuDevice1
import io.weldaria.softpos.kernelsdk.nfc.devices.MelveliaDeviceEnableReader2
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.SpinEMVTransactionData

// Tables and key used by the string decoders below
private val charTable = charArrayOf()
/**
 * Masked chars that decodeKeyed unmasks one by one through TianyuDevice1.unmaskKeyChar before any
 * lookup.
 */
private val keyTable = charArrayOf()
/**
 * decodeKeyed unmasks this into the single key that it subtracts from every looked-up char.
 */
private val keyMask = 179549657
private val useChars = true
/**
 * decodeKeyed tests this flag first, so while it is true the byte input alone decides the result.
 */
private val useBytes = true

fun createManager(): WeldariaDeviceManager? {
    return loadManager()
}

val isSupported: Boolean
    get() = isWeldariaReader()

fun isEmulator(): Boolean {
    return looksLikeEmulator()
}

/**
 * Needs exact, case-sensitive equality with Build.MODEL, unlike the maker and brand checks below.
 */
fun String.isCurrentModel(): Boolean {
    return Build.MODEL == this
}

/** Whether this is a Newland terminal (by its maker's name). */
fun isNewland(): Boolean {
    return Build.MANUFACTURER.equals("Newland", ignoreCase = true)
}

/** Whether this is a Kozen terminal (by its maker's name). */
fun isKozen(): Boolean {
    return Build.MANUFACTURER.equals("Kozen", ignoreCase = true)
}

/**
 * Both parts must hold: the model matches one of three names exactly, and the maker or the brand
 * contains a decoded word, ignoring case.
 */
private fun isWeldariaReader(): Boolean {
    val knownDeviceNow =
        decodeTable(null, true, intArrayOf()).intern().isCurrentModel()
                || decodeTable("", false, intArrayOf()).intern().isCurrentModel()
                || decodeKeyed(null, null, "", 126 - TextUtils.indexOf("", '0', 0)).intern().isCurrentModel()

    // The offset works out to 127: complexToFloat(0) is 0.0, whose sign is 0. The other offsets
    // here also come to 127: indexOf on an empty string gives -1, so 126 - (-1) = 127, and
    // getSize(0) is 0.
    val manufacturerLooksVendor =
        Build.MANUFACTURER.contains(
            decodeKeyed(
                null, null, "",
                TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 127
            ).intern(),
            ignoreCase = true
        )
                || Build.BRAND.contains(
            decodeKeyed(null, null, "", View.MeasureSpec.getSize(0) + 127).intern(),
            ignoreCase = true
        )

    return knownDeviceNow && manufacturerLooksVendor
}

/**
 * The device counts as an emulator if any of four model names matches exactly, or, failing that,
 * if the maker, brand or device name contains a decoded word.
 */
private fun looksLikeEmulator(): Boolean {
    if (decodeTable("", false, intArrayOf()).intern().isCurrentModel()
        || decodeKeyed(
            null, null, "",
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127
        ).intern().isCurrentModel()
        || decodeTable("", false, intArrayOf()).intern().isCurrentModel()
        || decodeTable("", false, intArrayOf()).intern().isCurrentModel()
    ) {
        return true
    }

    // Every offset here also comes to 127: combineMeasuredStates(0, 0) is 0, the sign of
    // convertQuartSecToDecDegrees(0) is 0, and indexOf over an empty range gives -1, so -1 + 128 =
    // 127.
    return Build.MANUFACTURER
        .contains(
            decodeKeyed(null, null, "", View.combineMeasuredStates(0, 0) + 127).intern(),
            ignoreCase = true
        )
        || Build.BRAND
        .contains(
            decodeKeyed(
                null, null, "",
                127 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }
            ).intern(),
            ignoreCase = true
        )
        || Build.DEVICE
        .contains(
            decodeKeyed(null, null, "", TextUtils.indexOf("", '0', 0, 0) + 128).intern(),
            ignoreCase = true
        )
}

/**
 * Any throwable from the class lookup, method lookup or invocation is logged at verbose level and
 * turns into null.
 */
private fun loadManager(): WeldariaDeviceManager? {
    return runCatching {
        val managerClass =
            Class.forName(
                decodeTable("", false, intArrayOf()).intern()
            )

        val method =
            managerClass.getDeclaredMethod(
                decodeTable("", false, intArrayOf()).intern()
            )

        // The static method is invoked with no receiver and no arguments. `as?` gives null if it
        // returns some other type.
        method.invoke(null) as? WeldariaDeviceManager
    }.getOrElse { throwable ->
        KernelLogger.logVerbose(Log.getStackTraceString(throwable))
        null
    }
}

/**
 * Decodes a string by looking up each input value, last one first, in the unmasked key table
 * and subtracting the unmasked key.
 */
private fun decodeKeyed(chars: String?, codes: IntArray?, bytesSource: String?, offset: Int): String {
    // When useBytes is set, bytesSource must be non-null, because the byte branch dereferences it
    // with !!.
    val bytes = bytesSource?.toByteArray(charset(""))
    val charInput = chars?.toCharArray()
    val state = InternalReaderReadFailureAction()
    // Unmasks into a new array each call, so keyTable itself never changes.
    val table = CharArray(keyTable.size)
    for (i in keyTable.indices) {
        table[i] = TianyuDevice1.unmaskKeyChar(keyTable[i])
    }
    val key = KernelError.UnexpectedError.unmaskKey(keyMask)
    if (useBytes) {
        state.length = bytes!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            // Reads the input from its end, so output char i comes from input position length-1-i.
            // A byte of -5 with offset 127 reads table[122].
            result[state.index] = table[bytes[state.length - 1 - state.index] + offset] - key
            // The loop ends only if this call increases state.index.
            InternalReaderReadFailureAction.advance(state, state)
        }
        return String(result)
    }
    if (useChars) {
        state.length = charInput!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            // Unlike the byte branch, this branch subtracts the offset from the char code instead
            // of adding it.
            result[state.index] = table[charInput[state.length - 1 - state.index].code - offset] - key
            InternalReaderReadFailureAction.advance(state, state)
        }
        return String(result)
    }
    state.length = codes!!.size
    val result = CharArray(state.length)
    state.index = 0
    while (state.index < state.length) {
        result[state.index] = table[codes[state.length - 1 - state.index] - offset] - key
        state.index = state.index + 1
    }
    return String(result)
}

/**
 * Decodes a slice of the unmasked char table: params holds start, length, shift and rotation.
 * Flag bytes choose the chained decoding per char, then the slice is rotated, optionally
 * reversed and shifted down.
 */
private fun decodeTable(flags: String?, reverse: Boolean, params: IntArray): String {
    // params must hold at least four ints: start, length, shift and rotation, in that order.
    val flagBytes = flags?.toByteArray(charset(""))
    val state = DecodeIndex()
    val start = params[0]
    val length = params[1]
    val shift = params[2]
    val rotation = params[3]
    val table = CharArray(charTable.size)
    for (i in charTable.indices) {
        table[i] = MelveliaDeviceEnableReader2.unmaskTableChar(charTable[i])
    }
    var chars = CharArray(length)
    // Takes length chars starting at start, so start + length must not exceed the char table's
    // size.
    System.arraycopy(table, start, chars, 0, length)
    if (flagBytes != null) {
        val decoded = CharArray(length)
        state.index = 0
        var previous = '\u0000'
        while (state.index < length) {
            if (flagBytes[state.index].toInt() == 1) {
                decoded[state.index] = SpinEMVTransactionData.chainFlaggedChar(chars[state.index], previous)
            } else {
                decoded[state.index] = KernelUiActionOption.decodePlainChar(chars[state.index], previous)
            }
            previous = decoded[state.index]
            advanceIndex(state, state)
        }
        chars = decoded
    }
    // Rotates left by rotation. For example, "abcde" with rotation 2 becomes "cdeab", because
    // copy[2..4] fills the front and copy[0..1] fills the back.
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val remaining = length - rotation
        System.arraycopy(copy, 0, chars, remaining, rotation)
        System.arraycopy(copy, rotation, chars, 0, remaining)
    }
    // Reversal runs after rotation, so "cdeab" would become "baedc".
    if (reverse) {
        val reversed = CharArray(length)
        state.index = 0
        while (state.index < length) {
            reversed[state.index] = chars[length - state.index - 1]
            state.index++
        }
        chars = reversed
    }
    // Subtracts the shift from every char, but only when the shift is positive. A zero or negative
    // shift leaves the chars unchanged.
    if (shift > 0) {
        state.index = 0
        while (state.index < length) {
            chars[state.index] = chars[state.index] - params[2]
            state.index++
        }
    }
    return String(chars)
}
