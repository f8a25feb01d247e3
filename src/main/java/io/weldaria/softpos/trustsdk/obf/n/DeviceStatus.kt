/*
 * Calls a suspend method on a stored receiver through reflection and passes it the caller's
 * continuation. The method comes from onSuccess.cachedMethod by numeric key. On a miss, it is
 * resolved by a name that decodeString builds from the companion byte table, with Continuation as
 * its only parameter type. Exceptions are unwrapped to their cause before they are rethrown.
 */
package io.weldaria.softpos.trustsdk.obf.n

import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.trustsdk.obf.reflection.onSuccess
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class DeviceStatus(receiver: Any?)  {
  private val receiver: Any? = receiver
  // Decodes a string from the encoded data
  private fun decodeString(indexSeed: Short, lengthSeed: Byte, valueSeed: Short, output: Array<Any?>) {
    // The first byte is 116 - 4*valueSeed, and each later byte adds 2 plus the next table byte,
    // read from index 4 - 3*indexSeed onward, for 11 - 2*lengthSeed bytes. With seeds 0, byte k
    // equals byte k-1 plus table[3+k] plus 2.
    val idx0: Int = 4 - indexSeed * 3
    var lengthIdx: Int = 116 - valueSeed * 4
    val decoded = ByteArray(11 - lengthSeed * 2)
    val decodedLen: Int = 10 - lengthSeed*2
    val bs: ByteArray? = encodedData
    var i = 0
    if (bs == null) {
      lengthIdx = idx0 + decodedLen
    } else {
      decoded[0] = lengthIdx.toByte()
      i = 0 + 1
      // A lengthSeed of 5 gives a one-byte result, which returns before any table read.
      if (0 == decodedLen) {
        output[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
        return
      }
      lengthIdx += bs.get(idx0)
    }
    var idx0_ = idx0
    while (true) {
      lengthIdx += 1 + 1
      idx0_ += 1
      decoded[i] = lengthIdx.toByte()
      val j = i + 1
      if (i == decodedLen) break
      lengthIdx += bs!!.get(idx0_)
      i = j
    }
    output[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
  }
  // Resolves the target suspend method reflectively and calls it on the receiver with the current continuation
  suspend fun invokeSuspend(): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
    val arr = arrayOf<Any?>(continuation)
    val args = arr
    try {
      var m: Method? = (onSuccess.cachedMethod(1069583312) as Method?)
      if (m == null) {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val c = ((if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1) - 1).toChar()
        val ordinal = ExpandableListView.getPackedPositionType(0L) + 57
        // A key repeat delay below 65536 shifts to 0, which leaves 15890.
        val keyCode: Int = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 15890)
        val seed: Byte = 0
        val result1 = arrayOfNulls<Any>(1)
        this.decodeString(seed.toShort(), seed, seed.toShort(), result1)
        val mn = (result1[0] as String?)
        m = (onSuccess.resolveMethod(c, ordinal, keyCode, 434014314, false, mn!!, arrayOf<Class<*>>(Continuation::class.java)) as Method?)
      }
      ((m!!.invoke(this.receiver, *args)) )
    } catch (e: Throwable) {
      throw ((e.cause ?: e))
    }
  }
  companion object {
    private val encodedData: ByteArray = byteArrayOf()
    private val decodeSeed = 222
  }
}
