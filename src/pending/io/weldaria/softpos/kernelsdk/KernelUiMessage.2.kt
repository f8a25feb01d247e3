/*
 * Turns a kernel message signal into a KernelUiMessage with three texts and the signal's hold
 * time. Identifiers with their own string resources (the _ar, plain and _tr variants) are resolved
 * directly. Any other identifier takes a fallback path: getResIdForName maps its stringName to a
 * resource id, and getLocalizedString then reads that resource under three locale tags. The
 * resource names and locale tags are built at run time by two private decoders, one driven by an
 * integer key and one by the shared character table.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import e.b.a.InternalReaderParkedDetection
import codec.index.state.TableCursor

import io.weldaria.softpos.R
import io.weldaria.softpos.kernelsdk.nfc.devices.`MelveliaDevice$enableReader$2`
import io.weldaria.spin.SpinEMVTransactionData
import io.weldaria.spin.msg.SpinEMVMessageIdentifier
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVMessageStatus
import io.weldaria.spin.msg.SpinEMVStatus

import java.util.Locale

/**
 * Not used directly; decodeWithKey XORs it with a second constant, and the result masks every
 * scrambled character.
 */
private val charKeyMask = -7380270225969545693L

/**
 * Source characters for decodeFromTable, which unmasks the whole table on each call before copying
 * out its slice.
 */
private val charTable = charArrayOf()

/**
 * Each dedicated branch sets all three texts together, so the non-null check after the when
 * chooses between the direct result and the locale-lookup fallback.
 */
fun SpinEMVMessageSignal.toKernelUiMessage(context: Context): KernelUiMessage {
    // Declared var because a CLEAR identifier can be replaced before the fallback lookup uses its
    // name.
    var messageIdentifier: SpinEMVMessageIdentifier? = this.uiMessage.uiMessage.messageIdentifier

    // All three stay null for CLEAR and for any identifier handled by the else branch, which sends
    // those identifiers to the fallback.
    var primaryMessage: String? = null
    var messageEn: String? = null
    var messageTr: String? = null

    when (messageIdentifier) {
        // CLEAR has no texts of its own; it becomes CARD_READ_OK only when the status reports a
        // successful card read, otherwise CLEAR's own name is looked up.
        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_CLEAR -> {

            if (this.uiMessage.status == SpinEMVStatus.SP_MSG_STATUS_CARD_READ_SUCCESSFULLY) {
                messageIdentifier = SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_CARD_READ_OK
            }

        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_WELCOME -> {
            primaryMessage = context.getString(R.string.reader_core_welcome_ar)
            messageEn = context.getString(R.string.reader_core_welcome)
            messageTr = context.getString(R.string.reader_core_welcome_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PROCESSING_ERROR -> {
            primaryMessage = context.getString(R.string.reader_core_processing_error_ar)
            messageEn = context.getString(R.string.reader_core_processing_error)
            messageTr = context.getString(R.string.reader_core_processing_error_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_ENTER_YOUR_PIN -> {
            primaryMessage = context.getString(R.string.reader_core_enter_pin_message_ar)
            messageEn = context.getString(R.string.reader_core_enter_pin_message)
            messageTr = context.getString(R.string.reader_core_enter_pin_message_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_REMOVE_CARD -> {
            primaryMessage = context.getString(R.string.reader_core_remove_card_ar)
            messageEn = context.getString(R.string.reader_core_remove_card)
            messageTr = context.getString(R.string.reader_core_remove_card_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_APPROVED -> {

            primaryMessage = context.getString(R.string.reader_core_approved_ar)
            messageEn = context.getString(R.string.reader_core_approved)
            messageTr = context.getString(R.string.reader_core_approved_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_AUTHORIZING_PLEASE_WAIT -> {

            primaryMessage = context.getString(R.string.reader_core_please_wait_ar)
            messageEn = context.getString(R.string.reader_core_please_wait)
            messageTr = context.getString(R.string.reader_core_please_wait_tr)
        }

        // Both identifiers share the present-card-or-device texts, so they produce identical
        // messages.
        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_INSERT_OR_SWIPE_CARD, SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD -> {

            primaryMessage = context.getString(R.string.reader_core_present_card_or_device_ar)
            messageEn = context.getString(R.string.reader_core_present_card_or_device)
            messageTr = context.getString(R.string.reader_core_present_card_or_device_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_INSERT_CARD -> {

            primaryMessage = context.getString(R.string.reader_core_insert_card_ar)
            messageEn = context.getString(R.string.reader_core_insert_card)
            messageTr = context.getString(R.string.reader_core_insert_card_tr)
        }

        SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN -> {

            primaryMessage = context.getString(R.string.reader_core_try_again_ar)
            messageEn = context.getString(R.string.reader_core_try_again)
            messageTr = context.getString(R.string.reader_core_try_again_tr)
        }


        else -> {}
    }

    // The three checks are all true or all false together, because every branch that assigns one
    // of them also assigns the other two.
    if (primaryMessage != null && messageEn != null && messageTr != null) {
        return KernelUiMessage(
            primaryMessage,
            messageEn,
            messageTr,
            this.uiMessage.holdTime
        )
    }

    // No dedicated texts: look the identifier's resource up in each locale.
    val displayName = messageIdentifier!!.stringName

    // An unrecognised name gives id 0, and each of the three lookups below then returns an empty
    // string. The identifier must be non-null to get this far.
    val displayNameId = getResIdForName(displayName)


    // The primary text is read under the locale tag produced by decodeWithKey. intern() makes
    // equal tags share one String instance.
    primaryMessage = getLocalizedString(
        displayNameId,
        context,
        decodeWithKey("", KeyEvent.keyCodeFromString("") + 48647).intern()
    )

    // Same resource id, second locale tag; the key mixes in the result of a runtime comparison, so
    // the tag is computed afresh on every call.
    val messageEn_x: String =
        getLocalizedString(
            displayNameId,
            context,
            decodeWithKey("", 62828 - Process.getElapsedCpuTime().compareTo(0L)).intern()
        )

    messageEn = messageEn_x

    // Third locale tag, built the same way as the first two.
    var messageTr_x = getLocalizedString(
        displayNameId,
        context,
        decodeWithKey("", 7753 - TextUtils.getOffsetBefore("", 0)).intern()
    )


    messageTr = messageTr_x


    // In both paths the hold time is passed through unchanged from the signal.
    return KernelUiMessage(
        primaryMessage,
        messageEn,
        messageTr,
        this.uiMessage.holdTime
    )

}


/**
 * Switches on String.hashCode, then confirms with an equality test, because two different strings
 * can share a hash. A hash match whose string differs falls out of the when and returns 0. Only
 * the comparison string of the matching case is decoded, so a call runs at most one decode.
 */
private fun getResIdForName(displayName: String): Int {

    when (displayName.hashCode()) {
        -2002913133 -> if (displayName == decodeWithKey("", TypedValue.complexToFloat(0).compareTo(0.0f) + 16319).intern()) return R.string.UNLOCK_PHONE
        -1942763993 -> if (displayName == decodeWithKey("", Color.alpha(0) + 6421).intern()) return R.string.CALL_YOUR_BANK
        -1934800666 -> if (displayName == decodeWithKey("", View.resolveSize(0, 0) + 4363).intern()) return R.string.PIN_OK
        -1913641991 -> if (displayName == decodeWithKey("", (ViewConfiguration.getTapTimeout() shr 16) + 1657).intern()) return R.string.CARD_ERROR
        -1253519308 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.PRESENT_CARD
        -1194591378 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.PIN_ENTER
        -1066105235 -> if (displayName == decodeWithKey("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 44279).intern()) return R.string.SELECT_APPLICATION
        -912134479 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.USE_MAG_STRIPE
        -861557981 -> if (displayName == decodeWithKey("", Color.blue(0) + 25763).intern()) return R.string.AMOUNT_OK
        -859813610 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.PLEASE_REMOVE_CARD
        -794012354 -> if (displayName == decodeWithKey("", TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 53503).intern()) return R.string.USE_CHIP_READER
        -728191167 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.INSERT_SWIPE_OR_TRY_ANOTHER_CARD
        -683851259 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.PLEASE_ENTER_YOUR_PIN
        -669411327 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.PLEASE_INSERT_CARD
        -662444229 -> if (displayName == decodeWithKey("", 43710 - TextUtils.indexOf("", '0', 0, 0)).intern()) return R.string.SELECT_LANGUAGE
        -532185727 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.CANCEL_OR_ENTER
        -369577025 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.ENTER_AMOUNT
        -160365668 -> if (displayName == decodeWithKey("", 13554 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).intern()) return R.string.TRY_AGAIN
        -157160793 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.NOT_AUTHORIZED
        -53664719 -> if (displayName == decodeFromTable(intArrayOf(), null, true).intern()) return R.string.AUTHORIZING_PLEASE_WAIT
        // Cases are distinct integer constants, so their order has no effect on which resource is
        // returned.
        2402104 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.NONE
        64208429 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.CLEAR
        95067306 -> if (displayName == decodeWithKey("", Color.green(0) + 63029).intern()) return R.string.PLEASE_WAIT
        215424167 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.CONTINUE
        335705973 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.PRESENT_CARD_AGAIN
        652635059 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.NOT_ACCEPTED
        740915729 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.CONFIRM_APPLICATION
        846822844 -> if (displayName == decodeWithKey("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 56591).intern()) return R.string.PROCESSING_ERROR
        859611579 -> if (displayName == decodeWithKey("", TextUtils.getTrimmedLength("") + 23131).intern()) return R.string.INCORRECT_PIN
        907287315 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.PROCESSING
        1094271850 -> if (displayName == decodeWithKey("", 60251 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern()) return R.string.APPROVED_PLEASE_SIGN
        1236362731 -> if (displayName == decodeWithKey("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 56983).intern()) return R.string.INSERT_OR_SWIPE_CARD
        1322891736 -> if (displayName == decodeWithKey("", ImageFormat.getBitsPerPixel(0) + 47088).intern()) return R.string.SEE_PHONE_FOR_INSTRUCTIONS
        1523555721 -> if (displayName == decodeFromTable(intArrayOf(), "", false).intern()) return R.string.PLEASE_PRESENT_ONE_CARD_ONLY
        1552927876 -> if (displayName == decodeWithKey("", ((Process.getThreadPriority(0) + 20) shr 6) + 41443).intern()) return R.string.PIN_CANCEL
        1795471094 -> if (displayName == decodeWithKey("", 45077 - Color.alpha(0)).intern()) return R.string.CARD_READ_OK
        1934443608 -> if (displayName == decodeWithKey("", 47112 - SystemClock.uptimeMillis().compareTo(0L)).intern()) return R.string.AMOUNT
        1951082306 -> if (displayName == decodeWithKey("", 45343 - (Process.myPid() shr 22)).intern()) return R.string.WELCOME
        1967871671 -> if (displayName == decodeWithKey("", 39382 - Process.getGidForName("")).intern()) return R.string.APPROVED
        2078851286 -> if (displayName == decodeFromTable(intArrayOf(), "", true).intern()) return R.string.INSERT_CARD
    }

    // 0 is the not-found marker; getLocalizedString tests for it rather than passing it to
    // Resources.
    return 0
}

/**
 * Works on a copy of the context's configuration with the locale replaced, so the caller's context
 * and its resources keep their own locale.
 */
private fun getLocalizedString(
    displayNameId: Int,
    context: Context,
    language: String
): String {

    // Returning early keeps id 0 away from getString, which would throw
    // Resources.NotFoundException for it.
    if (displayNameId == 0) return ""

    // Copying first matters: calling setLocale on the live configuration would change it for the
    // original context.
    val config = Configuration(context.resources.configuration)
    config.setLocale(Locale(language))

    // Shadows the parameter with a new context built for this one lookup; this is repeated for
    // every string requested. Normal Android resource fallback applies if the locale has no
    // matching entry.
    val context = context.createConfigurationContext(config)
    return context.resources.getString(displayNameId)
}

// Decodes an obfuscated string literal with the given numeric key.
private fun decodeWithKey(encoded: String, key: Int): String {
    // Decoding runs in two passes: the first turns each character into a masked long, and the
    // second cuts each long back down to a char. Empty input gives an empty string.
    val chars = encoded.toCharArray()
    // One object carries both the key and the loop index, and it is passed as both arguments to
    // the helpers, which read the key and move the index.
    val detection = InternalReaderParkedDetection()
    detection.key = key
    val length = chars.size
    val mixed = LongArray(length)
    detection.index = 0
    while (detection.index < chars.size) {
        // Each scrambled value is XORed with the combined mask of charKeyMask and the constant;
        // the mask is the same for every position.
        mixed[detection.index] =
            VasState.Result.scrambleChar(chars[detection.index], detection, detection) xor (charKeyMask xor 0x1708abc91793a6deL)
        // The loop ends only because advanceIndex increases detection.index; nothing else in the
        // loop changes it.
        SpinEMVMessageStatus.advanceIndex(detection, detection)
    }
    val decoded = CharArray(length)
    // The index must be reset here, since the first pass leaves it at the end of the array.
    detection.index = 0
    while (detection.index < chars.size) {
        // toInt keeps the low 32 bits and toChar the low 16, so only the lowest 16 bits of each
        // masked value become the character.
        decoded[detection.index] = mixed[detection.index].toInt().toChar()
        SpinEMVMessageStatus.advanceIndex(detection, detection)
    }
    return String(decoded)
}

// Decodes an obfuscated string from a slice of the shared character table.
// params holds offset, length, character shift and rotation; flags selects the chaining step per character.
private fun decodeFromTable(params: IntArray, flags: String?, reverse: Boolean): String {
    // When flags is present, each byte lines up with one character position, and a byte equal to 1
    // selects the flagged chaining step. A null flags skips chaining entirely.
    val flagBytes = if (flags != null) (flags as java.lang.String).getBytes("") else null
    val cursor = TableCursor()
    // params must hold at least four entries, in this order: offset, length, shift, rotation.
    val offset = params[0]
    val length = params[1]
    val shift = params[2]
    val rotation = params[3]
    val table = CharArray(charTable.size) { `MelveliaDevice$enableReader$2`.unmaskChar(charTable[it]) }
    var chars = CharArray(length)
    // offset plus length must lie within the table, or arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(table, offset, chars, 0, length)
    if (flagBytes != null) {
        val chained = CharArray(length)
        cursor.position = 0
        // Chaining starts from the zero character and feeds each output character into the next
        // step, so it must run left to right before rotation and reversal reorder the characters.
        var previous = '\u0000'
        while (cursor.position < length) {
            // flagBytes must be at least length bytes long, since it is indexed at every position.
            if (flagBytes[cursor.position].toInt() == 1) {
                chained[cursor.position] = SpinEMVTransactionData.chainFlaggedChar(chars[cursor.position], previous)
            } else {
                chained[cursor.position] = KernelUiActionOption.chainPlainChar(chars[cursor.position], previous)
            }
            previous = chained[cursor.position]
            advanceCursor(cursor, cursor)
        }
        chars = chained
    }
    // Rotates left by rotation places. For "abcde" with rotation 2, split is 3: "ab" moves to
    // positions 3–4 and "cde" to 0–2, giving "cdeab". A rotation larger than length makes split
    // negative and arraycopy throws.
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
    }
    // Reversal runs after rotation, so for "cdeab" it gives "baedc"; changing the order of these
    // steps changes the output.
    if (reverse) {
        val reversed = CharArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            reversed[cursor.position] = chars[length - cursor.position - 1]
            cursor.position++
        }
        chars = reversed
    }
    // Subtracts the shift from every character code, for example 'd' minus 3 gives 'a'; a zero or
    // negative shift leaves the characters unchanged.
    if (shift > 0) {
        cursor.position = 0
        while (cursor.position < length) {
            chars[cursor.position] = chars[cursor.position] - params[2]
            cursor.position++
        }
    }
    return String(chars)
}
