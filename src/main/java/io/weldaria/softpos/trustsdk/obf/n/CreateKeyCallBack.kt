/*
 * Passes a stored argument to a static method that it finds through reflection. invokeSuspend
 * first asks onSuccess.cachedMethod for the method by a numeric key. On a miss, decodeString
 * builds the method name from the companion byte table, and onSuccess.resolveMethod resolves the
 * method with a parameter type taken from onSuccess.resolveClass. Failures are rethrown as their
 * cause when one exists.
 */
package io.weldaria.softpos.trustsdk.obf.n

import android.graphics.Color
import android.graphics.ImageFormat
import android.view.KeyEvent
import android.widget.ExpandableListView
import io.weldaria.softpos.trustsdk.obf.reflection.onSuccess
import java.lang.reflect.Method
import kotlin.math.sign

class CreateKeyCallBack(argument: Any?)  {
  private val argument: Any? = argument
  // Decodes a string from the encoded data
  private fun decodeString(valueSeed: Byte, indexSeed: Byte, lengthSeed: Short, output: Array<Any?>) {
    // The first byte is 116 - 3*valueSeed, and each later byte adds the next table byte, read from
    // index 4 - 4*indexSeed onward, for 11 - 4*lengthSeed bytes. With all seeds 0, 11 bytes are
    // written and reading starts at index 4.
    var idx0: Int = 3 - indexSeed * 4
    val idx1: Int = lengthSeed * 4
    var lengthIdx: Int = 116 - valueSeed * 3
    val decoded = ByteArray(11 - idx1)
    val decodedLen: Int = 10 - idx1
    val bs: ByteArray? = encodedData
    var i = 0
    if (bs == null) {
      lengthIdx = idx0 + decodedLen
    }
    while (true) {
      idx0 += 1
      decoded[i] = lengthIdx.toByte()
      if (i == decodedLen) break
      lengthIdx += bs!!.get(idx0)
      i += 1
    }
    // Each byte is widened as unsigned, so every byte becomes one char with the same code, 0 to
    // 255.
    output[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
  }
  // Resolves the target method reflectively and calls it with the argument
  fun invokeSuspend() {
    val arr = arrayOf<Any?>(this.argument)
    val args = arr
    try {
      var m: Method? = (onSuccess.cachedMethod(-1202626034) as Method?)
      if (m == null) {
        val c = Color.red(0).toChar()
        val ordinal = ExpandableListView.getPackedPositionForGroup(0).sign + 57
        val keyCode: Int = 15890 - KeyEvent.keyCodeFromString("")
        val seed = (encodedData[4] + 1).toByte()
        val result1 = arrayOfNulls<Any>(1)
        this.decodeString(seed, seed, seed.toShort(), result1)
        val mn = (result1[0] as String?)
        m = (onSuccess.resolveMethod(c, ordinal, keyCode, -1638964812, false, mn!!, arrayOf((onSuccess.resolveClass((-1 - ImageFormat.getBitsPerPixel(0)).toChar(), KeyEvent.getModifierMetaStateMask().toByte() + 58, 15890 - KeyEvent.keyCodeFromString("")) as Class<*>))) as Method?)
      }
      (m!!.invoke(null, *args))
    } catch (e: Throwable) {
      // Unwrapping the reflection wrapper lets callers see the target method's own exception.
      throw ((e.cause ?: e))
    }
  }
  companion object {
    private val encodedData: ByteArray = byteArrayOf()
    private val decodeSeed = 13
  }
}
