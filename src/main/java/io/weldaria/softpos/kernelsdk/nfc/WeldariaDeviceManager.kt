/*
 * Picks and holds one process-wide reader manager for the current handset, and declares the
 * card-reader operations that each manager implementation supplies. The context-taking getInstance
 * reuses an existing manager when its kind agrees with the emulator flag. Otherwise it walks a
 * fixed chain of model checks, builds the first matching implementation, stores it in the
 * companion and logs which one was chosen. Model names, log labels and the expected class name are
 * produced at run time by two decoding helpers that read the companion key fields. After creation,
 * the abstract members carry the reader work: binding an activity, a card listener, polling and
 * byte exchange through transceive.
 */
package io.weldaria.softpos.kernelsdk.nfc

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import e.b.a.EmvKtWhenMappings
import e.b.a.InternalReaderParkedDetection
import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfc.devices.AndroidDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.DspreadDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.KozenDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.NewlandDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.DorvovanDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.SunmiPayDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.TianyuDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.MelveliaDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.UrovoDevice
import io.weldaria.softpos.kernelsdk.nfc.devices.WiseasyV2Device
import io.weldaria.softpos.kernelsdk.nfc.devices.feitian.FeitianDevice
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.msg.SpinEMVMessageStatus
import java.lang.ref.WeakReference
import kotlin.math.sign

abstract class WeldariaDeviceManager {
    companion object {
        /**
         * Holds the single stored manager. Only setInstance writes it, and only the context-taking
         * factory calls setInstance, so the no-argument getInstance returns null until that
         * factory has succeeded once.
         */
        private var instance: WeldariaDeviceManager? = null

        // Keys used to decode the obfuscated string literals
        private var decodeKey: Long = -2513232339120011694L
        /**
         * These three are read only by decryptKeyedString, where each is XORed with the same
         * constant before joining the output mask; decodeKey is read only by decryptString.
         * Because they are vars, changing any of them alters every decoded name.
         */
        private var mixLongKey: Long = -6072300952818904990L
        private var mixIntKey: Int = 2072093943
        private var mixCharKey: Char = '\ua4f7'

        /**
         * Returns the stored manager without creating one. Unlike the overload below, it is not
         * synchronized.
         */
        fun getInstance(): WeldariaDeviceManager? {
            return instance
        }

        private fun setInstance(instance: WeldariaDeviceManager?) {
            this.instance = instance
        }

        @JvmStatic
        fun Activity?.isAlive(): Boolean {
            return this != null && !this.isDestroyed
        }

        /**
         * Synchronized on the companion, so two threads cannot both see an empty slot and each
         * build a manager.
         */
        @Synchronized
        fun getInstance(context: Context, isEmulator: Boolean = false): WeldariaDeviceManager? {
            getInstance()?.let { instance ->
                // Only one kind of device manager may exist at a time
                if ((instance::class.java.name == decryptString("", TextUtils.getTrimmedLength("") + 60913).intern()) != isEmulator) {
                    KernelLogger.logVerbose(decryptString("", 56081 - Color.argb(0, 0, 0, 0)).intern())
                    return null
                }
                return instance
            }

            val appContext = WeakReference(context).get() ?: return null

            // Stays null if construction throws. The slot is then left empty, so a later call
            // tries again.
            var manager: WeldariaDeviceManager? = null
            try {
                // Branches are tried in order and the first true one wins, so a model that
                // satisfies several checks gets the earliest branch. The emulator flag skips all
                // model checks and goes to createManager.
                manager = if (isEmulator) {
                    createManager()
                } else if (isNewland()) {
                    NewlandDevice(appContext)
                } else if (matchesDevice(decryptKeyedString("", -651807936 + (ViewConfiguration.getTouchSlop() shr 8), "", "",
                        (TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 1828).toChar()).intern()) ||
                    matchesDevice(decryptKeyedString("", 1 - SystemClock.elapsedRealtime().sign, "", "",
                        (17469 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()).intern()) ||
                    matchesDevice(decryptKeyedString("", TextUtils.lastIndexOf("", '0', 0, 0) + 1, "", "",
                        (62327 - android.os.Process.getElapsedCpuTime().sign).toChar()).intern()) ||
                    matchesDevice(decryptString("", 45196 - TextUtils.lastIndexOf("", '0', 0)).intern()) ||
                    matchesDevice(decryptString("", 29611 - Gravity.getAbsoluteGravity(0, 0)).intern()) ||
                    matchesDevice(decryptKeyedString("", -1606117542 + (ViewConfiguration.getKeyRepeatDelay() shr 16), "", "",
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 26936).toChar()).intern()) ||
                    matchesDevice(decryptString("", TextUtils.getOffsetAfter("", 0) + 4637).intern())
                ) {
                    // Within this group, a build whose Build.TYPE and Build.MODEL both equal
                    // decoded values gets the generic Android implementation instead of the
                    // group's own class.
                    if (Build.TYPE == decryptKeyedString("", SystemClock.elapsedRealtimeNanos().sign - 1, "", "",
                            (50120 - TextUtils.lastIndexOf("", '0', 0)).toChar()).intern() &&
                        Build.MODEL == decryptKeyedString("", Color.red(0), "", "",
                            (62326 - KeyEvent.getDeadChar(0, 0)).toChar()).intern()
                    ) {
                        AndroidDevice(appContext)
                    } else {
                        FeitianDevice(appContext)
                    }
                } else if (isKozen()) {
                    KozenDevice(appContext)
                } else if (matchesDevice(decryptString("", ExpandableListView.getPackedPositionChild(0L) + 24062).intern())) {
                    DspreadDevice(appContext)
                } else if (matchesDevice(decryptKeyedString("", -504425779 - Color.red(0), "", "",
                        (27081 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar()).intern())
                ) {
                    TianyuDevice(appContext)
                } else if (matchesDevice(decryptKeyedString("", Color.red(0), "", "",
                        (55588 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar()).intern())
                ) {
                    WiseasyV2Device(appContext)
                } else if (matchesDevice(decryptString("", AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 29500).intern()) ||
                    matchesDevice(decryptString("", 37907 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()) ||
                    matchesDevice(decryptKeyedString("", -291042113 - AndroidCharacter.getMirror('0').code, "", "",
                        (51011 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()).intern())
                ) {
                    DorvovanDevice(appContext)
                } else if (matchesDevice(decryptString("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 58567).intern())) {
                    MelveliaDevice(appContext)
                } else if (matchesDevice(decryptString("", ViewConfiguration.getGlobalActionKeyTimeout().sign + 34818).intern()) ||
                    matchesDevice(decryptString("", ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 52951).intern()) ||
                    matchesDevice(decryptString("", View.resolveSizeAndState(0, 0, 0) + 56891).intern())
                ) {
                    SunmiPayDevice(appContext)
                } else if (matchesDevice(decryptKeyedString("", -710878052 + View.MeasureSpec.getMode(0), "", "",
                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()).intern())
                ) {
                    UrovoDevice(appContext)
                } else {
                    // Fallback used when none of the model checks above matches.
                    AndroidDevice(appContext)
                }
            } catch (e: Throwable) {
                // Any Throwable is only logged at verbose level, with its stack trace. The method
                // then stores null and returns null.
                KernelLogger.logVerbose(Log.getStackTraceString(e))
            }

            setInstance(manager)
            // Logs the chosen manager's device name together with manufacturer, brand, model and
            // device from Build, each preceded by a decoded label.
            getInstance()?.let {
                KernelLogger.logInfo(
                    "${decryptString("", KeyEvent.getDeadChar(0, 0) + 46853).intern()}${it.getDeviceName()}" +
                        "${decryptKeyedString("", KeyEvent.getMaxKeyCode() shr 16, "", "", ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 29807).toChar()).intern()}${Build.MANUFACTURER}" +
                        "${decryptString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 35923).intern()}${Build.BRAND}" +
                        "${decryptKeyedString("", KeyEvent.getDeadChar(0, 0), "", "", ExpandableListView.getPackedPositionForGroup(0).sign.toChar()).intern()}${Build.MODEL}" +
                        "${decryptKeyedString("", 1504469800 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), "", "", (-1 - TextUtils.indexOf("", '0')).toChar()).intern()}${Build.DEVICE}"
                )
            }
            // Reads the slot again, so the result is exactly what setInstance just stored.
            return getInstance()
        }

        /** Whether this device is the model the given name stands for. */
        private fun matchesDevice(model: String): Boolean = model.isCurrentModel()

        // Decodes an obfuscated string literal using a numeric seed
        private fun decryptString(encoded: String, seed: Int): String {
            // Works in two passes. The first mixes each character with a state object whose
            // parkedX starts at seed, XORs in a value derived from decodeKey and keeps the 64-bit
            // results. The second pass narrows each result to a Char. The loop index lives in
            // state.parkedY and is moved by SpinEMVMessageStatus.advance, so each loop ends only
            // when that call brings the index to the input length.
            val chars = encoded.toCharArray()
            val state = InternalReaderParkedDetection()
            state.parkedX = seed
            val length = chars.size
            val mixed = LongArray(length)
            state.parkedY = 0
            while (state.parkedY < chars.size) {
                mixed[state.parkedY] = VasState.Result.mixChar(chars[state.parkedY], state, state) xor
                    (decodeKey xor 0x1708abc91793a6deL)
                SpinEMVMessageStatus.advance(state, state)
            }
            val decoded = CharArray(length)
            state.parkedY = 0
            while (state.parkedY < chars.size) {
                decoded[state.parkedY] = mixed[state.parkedY].toInt().toChar()
                SpinEMVMessageStatus.advance(state, state)
            }
            return String(decoded)
        }

        // Decodes an obfuscated string literal using a four-character key and a seed block
        private fun decryptKeyedString(key: String, shift: Int, data: String, seed: String, salt: Char): String {
            // Works on copies of key and seed, so the caller's strings are never modified. The key
            // needs at least one character up front, and at least four once the data reaches four
            // characters, because workKey[mappingInt % 4] reaches index 3. The seed needs at least
            // three characters because workSeed[2] is adjusted. Shorter inputs throw
            // ArrayIndexOutOfBoundsException.
            val seedChars = seed.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val mappings = EmvKtWhenMappings()
            val keyLength = keyChars.size
            val workKey = CharArray(keyLength)
            val seedLength = seedChars.size
            val workSeed = CharArray(seedLength)
            System.arraycopy(keyChars, 0, workKey, 0, keyLength)
            System.arraycopy(seedChars, 0, workSeed, 0, seedLength)
            // Salt changes only the first key character and shift only the third seed character,
            // so these two arguments set the starting state before any data is processed.
            workKey[0] = (workKey[0].code xor salt.code).toChar()
            workSeed[2] = (workSeed[2].code + shift.toChar().code).toChar()
            val outputLength = dataChars.size
            val output = CharArray(outputLength)
            mappings.mappingInt = 0
            while (mappings.mappingInt < outputLength) {
                // In each round, source and target indices come from the mapping state. The
                // combined value is left in mappings.mappingChar and becomes the new key character
                // at target, which the output step then XORs with the encoded character.
                val source = KernelError.sourceIndex(mappings)
                val target = KernelState.targetIndex(mappings)
                KernelConfigResult.combine(mappings, workKey[mappings.mappingInt % 4].code * 32718, workSeed[source])
                workSeed[target] = ReaderException.mix(workKey[target].code * 32718, workSeed[source])
                workKey[target] = mappings.mappingChar
                val position = mappings.mappingInt
                val encoded = dataChars[mappings.mappingInt]
                // The mask XORs mixLongKey in full. mixIntKey and mixCharKey are narrowed through
                // Int and Char after their XOR with the constant, so only their low bits count.
                // The whole result is truncated to a Char.
                output[position] = (workKey[target].code.toLong() xor encoded.code.toLong() xor
                    (mixLongKey xor 0x68b483957b81a4f7L) xor
                    (mixIntKey.toLong() xor 0x68b483957b81a4f7L).toInt().toLong() xor
                    (mixCharKey.code.toLong() xor 0x68b483957b81a4f7L).toInt().toChar().code.toLong()).toInt().toChar()
                mappings.mappingInt++
            }
            return String(output)
        }
    }

    /**
     * Open so that subclasses can add steps around binding. By default it hands the activity,
     * which may be null, straight to bindActivity.
     */
    open fun attachActivity(activity: Activity?) {
        bindActivity(activity)
    }

    abstract fun bindActivity(activity: Activity?)

    abstract fun setCardListener(listener: CardListener?)

    /**
     * Exchanges one command with the card through the implementation. The return type is nullable,
     * so callers must handle a null reply.
     */
    abstract fun transceive(data: ByteArray): ByteArray?

    abstract fun isReady(): Boolean

    abstract fun getDeviceName(): String

    abstract fun startPolling(isMifare: Boolean, activity: Activity?)

    /**
     * Returns false unless an implementation overrides it.
     */
    open fun supportsPolling(): Boolean {
        return false
    }
}
