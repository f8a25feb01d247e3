/*
 * Starts a card search on the terminal's EMV service and reports the outcome to an
 * OnSearchCardCallback. startSearch hands off to startSearchInternal, which checks the service
 * manager, turns away device model 1, and fills a Bundle with three read-mode flags and an int of
 * 60 under keys built by decryptString. It then calls IEMV.searchCard with a listener that maps
 * insert, tap and swipe events to onSuccess codes 1, 2 and 3 and passes service errors to onError.
 * Counters on this singleton are shared by every call; they advance modulo 128, and their parity
 * picks branches.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices.feitian

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.Process
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.ftpos.apiservice.aidl.IServiceManager
import com.ftpos.apiservice.aidl.emv.IEMV
import com.ftpos.apiservice.aidl.emv.ISearchCardListener
import com.ftpos.library.smartpos.emv.OnSearchCardCallback
import com.ftpos.library.smartpos.servicemanager.ServiceManager

import decoder.cipher.state.DecodeCursor
import e.b.a.EmvKtWhenMappings

import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.VasKt
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.nfc.devices.`MelveliaDevice$enableReader$2`
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.spin.SpinEMVTransactionData

import java.lang.ref.WeakReference

object FeitianOnCardSearch {
    
    /**
     * Flow counters shared by every call on the object. Each update adds a constant to one
     * counter, stores the sum modulo 128, and branches on the parity of the sum.
     */
    private var sequenceStateA = 0
    private var sequenceStateB = 1
    private var stateCounter = 0
    private var initCounter = 0
    private var flowCounterB = 1
    private var flowCounterC = 1
    /**
     * Set by initKeys and folded into every character decryptString produces. Each one is xored
     * with the same 64-bit constant before use, so none of them is used as stored.
     */
    private var xorKeyLong: Long = 0
    private var xorKeyInt = 0
    private var xorKeyChar: Char = '\u0000'
    
    /**
     * Runs once, on first use of the object, so the three key fields are set before
     * startSearchInternal can reach decryptString.
     */
    init {
        flowCounterC = 1
        flowCounterB = 1
        initKeys()
        val flowValue = initCounter + 45
        flowCounterC = flowValue % 128
        if (flowValue % 2 == 0) {
            val crash = 56 / 0
        }
    }
    
    /**
     * Exposed as a static method for Java callers. With Kotlin defaults, all three read modes
     * (inserted, swiped, contactless) are enabled.
     */
    @JvmStatic
    fun startSearch(
        context: Context,
        callback: OnSearchCardCallback,
        cardinserted: Boolean = true,
        cardswiped: Boolean = true,
        cardnfc: Boolean = true
    ) {
        startSearchInternal(context, callback, cardinserted, cardswiped, cardnfc)
        // Flow control counter
        stateCounter = (flowCounterB + 23) % 128
        if (stateCounter % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Results never come back through a return value. Each outcome, including early refusals,
     * reaches the caller only through callback.onError or callback.onSuccess.
     */
    private fun startSearchInternal(
        context: Context,
        callback: OnSearchCardCallback,
        cardinserted: Boolean,
        cardswiped: Boolean,
        cardnfc: Boolean
    ) {
        // The referent is read back at once, while the context parameter still holds a strong
        // reference, so ctx is the same object that was passed in.
        val deco = WeakReference(context)
        val ctx = deco.get()
        // A failed check stops before any Bundle is built. The caller gets -536674303, the same
        // code used when getServiceManager returns null.
        if (!ServiceManager.checkServiceManager(ctx)) {
            callback.onError(-536674303)
            return
        }
        // Model 1 never reaches searchCard. The error code depends on whether flowCounterB + 111
        // is odd: with flowCounterB at its initial 1 the sum is 112, which is even, so the caller
        // gets 21.
        if (ServiceManager.getDeviceModel() == 1) {
            val modelFlow = flowCounterB + 111
            stateCounter = modelFlow % 128
            if (modelFlow % 2 != 0) {
                callback.onError(28)
                return
            }
            callback.onError(21)
            return
        }
        // Keys for this Bundle are interned results of decryptString, so repeated searches share
        // one String instance per key.
        val bundle = Bundle()
        
        // Each key comes from a char seed and an int seed built from platform calls; the right
        // shifts and the zero-size measurements feed only those seeds.
        val charKey1 = (25304 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
        val intKey1 = 1318756232 - View.resolveSize(0, 0)
        val keyOutput1 = arrayOfNulls<Any>(1)
        decryptString(charKey1, "\u0000\u0000\u0000\u0000", "", intKey1, "", keyOutput1)
        val decodedKey1 = (keyOutput1[0] as String).intern()
        
        val charKey2 = (3123 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
        val intKey2 = 901139580 - View.MeasureSpec.getSize(0)
        val keyOutput2 = arrayOfNulls<Any>(1)
        decryptString(charKey2, "\u0000\u0000\u0000\u0000", "", intKey2, "", keyOutput2)
        val decodedKey2 = (keyOutput2[0] as String).intern()
        
        val charKey3 = (20888 - (Process.myPid() shr 22)).toChar()
        val intKey3 = Color.alpha(0)
        val keyOutput3 = arrayOfNulls<Any>(1)
        decryptString(charKey3, "\u0000\u0000\u0000\u0000", "", intKey3, "", keyOutput3)
        val decodedKey3 = (keyOutput3[0] as String).intern()
        
        // The length of a zero vector and the packed position of group 0 are each reduced to a
        // sign of -1, 0 or 1 before being used as seeds.
        val length = PointF.length(0.0F, 0.0F)
        val charKey = (if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1).toChar()
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val intKey = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) - 2026981085
        val keyOutput4 = arrayOfNulls<Any>(1)
        decryptString(charKey, "\u0000\u0000\u0000\u0000", "", intKey, "", keyOutput4)
        // Unlike the other three keys, this one receives the int 60 rather than a boolean.
        bundle.putInt((keyOutput4[0] as String).intern(), 60)

        // Any RemoteException from the service calls below ends in the catch, which reports
        // -536674302.
        try {
            val serviceManager: IServiceManager? = ServiceManager.getServiceManager(ctx)
            if (serviceManager == null) {
                val missingFlow = stateCounter + 13
                flowCounterB = missingFlow % 128
                callback.onError(-536674303)
                return
            }
            // The three flags are stored under their own keys, in order: inserted, swiped,
            // contactless.
            bundle.putBoolean(decodedKey1, cardinserted)
            bundle.putBoolean(decodedKey2, cardswiped)
            bundle.putBoolean(decodedKey3, cardnfc)
            
            // Only an odd emvFlow goes on to wrap the binder and call searchCard.
            val emvFlow = stateCounter + 49
            flowCounterB = emvFlow % 128
            if (emvFlow % 2 == 0) {
                serviceManager.emv
                throw NullPointerException()
            }
            // The raw binder from serviceManager.emv is wrapped in the IEMV proxy. Card events
            // then arrive later, through the listener passed here.
            val iemv = IEMV.Stub.asInterface(serviceManager.emv)
            iemv.searchCard(bundle, object : ISearchCardListener.Stub() {
                
                // Counters private to this listener instance. keyChars is the character table that
                // decodeCardMessage reads from.
                private var stateIndexA = 0
                private var stateIndexB = 1
                private var stateA = 0
                private var flowCounter = 1
                private var keyChars: CharArray = CharArray(0)
                
                // An inserted card is reported as success code 1, with no data.
                override fun onCardInsert() {
                    val entryFlow = flowCounter + 67
                    stateA = entryFlow % 128
                    callback.onSuccess(1, null)
                    val exitFlow = flowCounter + 33
                    stateA = exitFlow % 128
                    if (exitFlow % 2 != 0) {
                        val crash = 43 / 0
                    }
                }

                // A tapped card is reported as success code 2, with no data.
                override fun onCardTapped() {
                    val entryFlow = flowCounter + 19
                    stateA = entryFlow % 128
                    callback.onSuccess(2, null)
                    val exitFlow = flowCounter + 27
                    stateA = exitFlow % 128
                }

                // A debug log line is written first, with its tag and text both produced by
                // decodeCardMessage.
                override fun onCardSwiped(data: Bundle) {
                    val tagOutput = arrayOfNulls<Any>(1)
                    decodeCardMessage("", false, intArrayOf(), tagOutput)
                    val logTag = (tagOutput[0] as String).intern()
                    val messageOutput = arrayOfNulls<Any>(1)
                    decodeCardMessage("", true, intArrayOf(), messageOutput)
                    Log.d(logTag, (messageOutput[0] as String).intern())
                    // For a FeitianDevice callback, the swipe Bundle goes to restoreState and
                    // onSuccess is not called. Any other callback gets code 3 with null data, so
                    // the swipe Bundle is dropped.
                    if (callback is FeitianDevice) {
                        val castFlow = flowCounter + 53
                        stateA = castFlow % 128
                        if (castFlow % 2 != 0) {
                            throw NullPointerException()
                        }
                        val restoreFlow = flowCounter + 1
                        stateA = restoreFlow % 128
                        if (restoreFlow % 2 != 0) {
                            (callback as FeitianDevice).restoreState(data)
                            throw NullPointerException()
                        }
                        (callback as FeitianDevice).restoreState(data)
                    } else {
                        val fallbackFlow = stateA + 51
                        flowCounter = fallbackFlow % 128
                        callback.onSuccess(3, null)
                    }
                    val exitFlow = stateA + 31
                    flowCounter = exitFlow % 128
                }

                // The service's error code is forwarded unchanged.
                override fun onError(error: Int) {
                    val entryFlow = flowCounter + 53
                    stateA = entryFlow % 128
                    callback.onError(error)
                    val exitFlow = flowCounter + 57
                    stateA = exitFlow % 128
                    if (exitFlow % 2 != 0) {
                        val crash = 68 / 0
                    }
                }
                
                // Decodes an obfuscated string literal into output[0]
                private fun decodeCardMessage(
                    xorData: String?,
                    reverse: Boolean,
                    cardInfo: IntArray,
                    output: Array<Any?>
                ) {
                    // cardInfo is read as start index, length, type and offset, in that order.
                    val xorBytes = if (xorData != null) (xorData as java.lang.String).getBytes("") else null
                    val cursor = DecodeCursor()
                    val idx = cardInfo[0]
                    val len = cardInfo[1]
                    val type = cardInfo[2]
                    val offset = cardInfo[3]
                    
                    // Every character of keyChars is first unmasked into a new array, and then the
                    // slice of len characters starting at idx is copied out.
                    var source = keyChars
                    val entryFlow = stateIndexB + 15
                    stateIndexA = entryFlow % 128
                    val transformedKey = CharArray(source.size)
                    var j = 0
                    while (j < source.size) {
                        val loopFlow = stateIndexA + 49
                        stateIndexB = loopFlow % 128
                        transformedKey[j] = `MelveliaDevice$enableReader$2`.unmaskChar(source[j])
                        if (loopFlow % 2 == 0) {
                            j = j ushr 1
                        } else {
                            j++
                        }
                    }
                    source = transformedKey
                    
                    var segment = CharArray(len)
                    System.arraycopy(source, idx, segment, 0, len)
                    
                    // When flag bytes are given, each output character is decoded from its input
                    // character and the previous output character. A flag of 1 selects
                    // chainFlaggedChar and any other value selects decodePlainChar, so one wrong
                    // character changes the characters after it.
                    if (xorBytes != null) {
                        val xorResult = CharArray(len)
                        cursor.index = 0
                        var prevChar: Char = '\u0000'
                        while (cursor.index < len) {
                            if (xorBytes[cursor.index].toInt() == 1) {
                                xorResult[cursor.index] = SpinEMVTransactionData.chainFlaggedChar(segment[cursor.index], prevChar)
                            } else {
                                xorResult[cursor.index] = KernelUiActionOption.decodePlainChar(segment[cursor.index], prevChar)
                            }
                            prevChar = xorResult[cursor.index]
                            VasKt.advanceCursor(cursor, cursor)
                        }
                        segment = xorResult
                    }
                    
                    // Rotates left by offset. For example, "abcde" with offset 2 gives rotation 3:
                    // "ab" is copied to positions 3 to 4 and "cde" to positions 0 to 2, so the
                    // result is "cdeab".
                    if (offset > 0) {
                        val rotatedBuffer = CharArray(len)
                        System.arraycopy(segment, 0, rotatedBuffer, 0, len)
                        val rotation = len - offset
                        System.arraycopy(rotatedBuffer, 0, segment, rotation, offset)
                        System.arraycopy(rotatedBuffer, offset, segment, 0, rotation)
                    }
                    
                    // Reverses the slice, so "abc" becomes "cba".
                    if (reverse) {
                        val reversedResult = CharArray(len)
                        cursor.index = 0
                        while (cursor.index < len) {
                            reversedResult[cursor.index] = segment[len - cursor.index - 1]
                            cursor.index++
                        }
                        segment = reversedResult
                    }
                    
                    // With a positive type, each character is decreased by cardInfo[2]. On an odd
                    // shiftFlow, the current character is instead increased by cardInfo[3] and the
                    // pass starts again from index 0.
                    if (type > 0) {
                        restart@ while (true) {
                            cursor.index = 0
                            while (cursor.index < len) {
                                val shiftFlow = stateIndexB + 123
                                stateIndexA = shiftFlow % 128
                                if (shiftFlow % 2 != 0) {
                                    segment[cursor.index] = segment[cursor.index] + cardInfo[3]
                                    continue@restart
                                }
                                segment[cursor.index] = segment[cursor.index] - cardInfo[2]
                                cursor.index++
                            }
                            break
                        }
                    }
                    
                    // Callers cast output[0] to String and intern it.
                    output[0] = String(segment)
                }
            })
        } catch (e: RemoteException) {
            // After the stack trace is printed, the caller gets -536674302, which is different
            // from the code used for an unavailable service.
            e.printStackTrace()
            callback.onError(-536674302)
        }
    }

    /**
     * Key values read by decryptString; they must be set before its first call.
     */
    private fun initKeys() {
        xorKeyLong = 7544799953797883127L
        xorKeyInt = 2072093943
        xorKeyChar = '\u5eac'
    }

    // Decodes an obfuscated string literal into output[0]
    private fun decryptString(
        xorByte: Char,
        encryptedA: String,
        encryptedB: String,
        numKey: Int,
        encryptedC: String,
        output: Array<Any?>
    ) {
        // The argument names cross over: keyStateA is copied from encryptedB, keyStateB from
        // encryptedA, and the characters to decode come from encryptedC, so the output has the
        // same length as encryptedC.
        val entryFlow = sequenceStateA + 89
        sequenceStateB = entryFlow % 128
        val cArr = encryptedC.toCharArray()
        val decryptedA = encryptedB.toCharArray()
        val decryptedB = encryptedA.toCharArray()
        // The container holds the loop index mappingInt, and also the mappingChar that becomes the
        // next keyStateA entry.
        val intContainer = EmvKtWhenMappings()
        
        val keyStateA = CharArray(decryptedA.size) { decryptedA[it] }
        val keyStateB = CharArray(decryptedB.size) { decryptedB[it] }
        
        // Seeding assumes keyStateA has an index 0 and keyStateB has an index 2.
        keyStateA[0] = (xorByte.code xor keyStateA[0].code).toChar()
        keyStateB[2] = (numKey + keyStateB[2].code).toChar()
        
        val result = CharArray(cArr.size)
        intContainer.mappingInt = 0
        val loopFlow = sequenceStateA + 29
        sequenceStateB = loopFlow % 128
        while (intContainer.mappingInt < cArr.size) {
            val indexB = KernelError.cipherKeyIndex(intContainer)
            val indexA = KernelState.cipherStateIndex(intContainer)
            // Multiplier 32718 is applied to keyStateA at index mappingInt % 4, which cycles
            // through the first four key characters.
            val multiplier = keyStateA[intContainer.mappingInt % 4].code * 32718
            KernelConfigResult.cipherMix(intContainer, multiplier, keyStateB[indexB])
            keyStateB[indexA] = ReaderException.cipherStep(keyStateA[indexA].code * 32718, keyStateB[indexB])
            keyStateA[indexA] = intContainer.mappingChar
            
            val position = intContainer.mappingInt
            val decrypted = cArr[intContainer.mappingInt].code.toLong()
            // The long key is used as 64 bits. The int key is cut to its low 32 bits after its
            // xor, and the char key to its low 16 bits.
            val keyA = keyStateA[indexA].code.toLong() xor decrypted xor
                (xorKeyLong xor 0x68b483957b81a4f7L) xor
                (xorKeyInt.toLong() xor 0x68b483957b81a4f7L).toInt().toLong() xor
                (xorKeyChar.code.toLong() xor 0x68b483957b81a4f7L).toInt().toChar().code.toLong()
            
            // Only the low 16 bits of the combined value survive as the output character.
            result[position] = keyA.toInt().toChar()
            intContainer.mappingInt++
        }
        output[0] = String(result)
    }
}
