/*
 * Handles a magnetic-stripe swipe result. On result code 1, it marks the shared MelveliaDevice as
 * MAGNETIC and builds a Bundle with tracks 1, 2 and 3 as hex strings under three keys produced by
 * decode. It then reports the magnetic type id to the device's card listener. decode is a
 * character stream cipher whose state updates come from helpers in other kernel classes.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import codec.runtime.state.CipherState
import com.melvelia.basesdk.device.msr.MSRTrackData
import com.melvelia.basesdk.device.msr.OnMSRCardHandlerListener
import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.toHexString
import kotlin.math.sign

class MsrCardHandler(private val device: MelveliaDevice) : OnMSRCardHandlerListener() {

    override fun handleCardReaderResult(resultCode: Int, trackData: MSRTrackData) {
        if (resultCode == 1) {
            device.cardType = CardType.MAGNETIC
            val track = Bundle()
            // Each key's seed is a fixed constant adjusted by a platform call on constant
            // arguments. The shift argument comes from another such call.
            track.putString(
                decode(
                    (52713 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                    "\u0000\u0000\u0000\u0000",
                    "",
                    Gravity.getAbsoluteGravity(0, 0),
                    ""
                ).intern(),
                trackData.track1.toHexString()
            )
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The fraction's sign, collapsed to -1, 0 or 1, is added to the seed constant.
            track.putString(
                decode(
                    ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 48539).toChar(),
                    "\u0000\u0000\u0000\u0000",
                    "",
                    View.MeasureSpec.makeMeasureSpec(0, 0),
                    ""
                ).intern(),
                trackData.track2.toHexString()
            )
            track.putString(
                decode(
                    (45809 - TextUtils.getOffsetBefore("", 0)).toChar(),
                    "\u0000\u0000\u0000\u0000",
                    "",
                    SystemClock.uptimeMillis().sign - 1,
                    ""
                ).intern(),
                trackData.track3.toHexString()
            )
            // Without a listener the method returns here, but cardType has already been set to
            // MAGNETIC.
            val cardListener = device.cardListener ?: return
            cardListener.onError(CardType.MAGNETIC.id)
        }
    }

    companion object {
        init {
            System.loadLibrary("")
        }

        private const val LONG_KEY = 7544799953797883127L
        private const val INT_KEY = 2072093943
        private const val CHAR_KEY = '\u0d11'
        private const val KEY_MASK = 0x68b483957b81a4f7L

        // Stream cipher that recovers the obfuscated bundle keys.
        private fun decode(seed: Char, step: String, key: String, shift: Int, data: String): String {
            val dataChars = data.toCharArray()
            val keySource = key.toCharArray()
            val stepSource = step.toCharArray()
            val state = CipherState()
            val keyChars = CharArray(keySource.size)
            val stepChars = CharArray(stepSource.size)
            System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
            System.arraycopy(stepSource, 0, stepChars, 0, stepSource.size)
            // keyChars[0] and stepChars[2] are patched before the loop, so key needs at least one
            // char and step at least three, or these lines throw.
            keyChars[0] = (keyChars[0].code xor seed.code).toChar()
            stepChars[2] = (stepChars[2].code + shift.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            state.index = 0
            // Each output char depends on key and step slots rewritten in earlier rounds, so
            // positions must be processed in order.
            while (state.index < dataChars.size) {
                val next = KernelError.nextKeyIndex(state)
                val current = KernelState.keyIndex(state)
                // keyChars is indexed by state.index % 4, so data of four or more chars needs a
                // key of at least four chars.
                KernelConfigResult.mixKey(state, keyChars[state.index % 4].code * 32718, stepChars[next])
                // The step and key slots at current are overwritten every round, which feeds the
                // state used by the next round.
                stepChars[current] = ReaderException.mixStep(keyChars[current].code * 32718, stepChars[next])
                keyChars[current] = state.output
                val position = state.index
                val dataChar = dataChars[state.index]
                // Three constant terms are combined with the keyed char. Each term is masked with
                // KEY_MASK and narrowed to Long, Int and Char width respectively before the XOR,
                // and only the low 16 bits of mixed survive the cast below.
                val mixed = (keyChars[current].code xor dataChar.code).toLong() xor
                    (LONG_KEY xor KEY_MASK) xor
                    (INT_KEY.toLong() xor KEY_MASK).toInt().toLong() xor
                    (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                result[position] = mixed.toInt().toChar()
                // state.index is advanced directly here, so the helper calls above must not move
                // it themselves.
                state.index++
            }
            return String(result)
        }

        @JvmStatic
        external fun l(target: Any?, value: Int, first: Any?, second: Any?): Int
    }
}
