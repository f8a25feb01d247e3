/*
 * Drives mock-card events for a MockReader through a table-driven loop. Each entry point builds a
 * state object and decodes two strings from the shared byte table. It then uses reflection to turn
 * those strings into an int array and feeds each int to state.execute, whose return code picks a
 * jump, a side action or a return. One invoke branch calls onMockCard with a card taken from the
 * state, and onMockCard branches reach MockReader.processCard and CardListener.onCardRemoved. The
 * companion fills the table once at class load, and its counter and marker fields are shared by
 * every instance and written by both loops.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard

/**
 * Implementing Function1 lets the handler be passed wherever a one-argument callback is taken;
 * reader is handed back to the state in onMockCard's -4 branch.
 */
internal class MockReaderCardHandler(private val reader: MockReader) : Function1<Any?, Any?> {
  companion object {
    /**
     * Every decodeString call reads this table, and several callers also read single entries from
     * it as seeds or lengths, so resizing or reordering it changes every decoded string.
     */
    private var encodedData: ByteArray? = null

    /**
     * It ends up as 95, not 0, because initEncodedBytes runs after the zero assignment in init;
     * callers mask it, for example 95 and 0x1ea gives 74.
     */
    private var xorKey: Int = 0

    /**
     * The -15 branch of onMockCard and the -9 branch of invoke store state.flag here, and the -19
     * branch reads it back as an operand; being in the companion, it is shared by all handlers.
     */
    private var counter: Int = 0

    /**
     * Starts at 1, is overwritten by the -20 branch, and is read as an operand by the -14 and -8
     * branches.
     */
    private var marker: Int = 0

    /**
     * initEncodedBytes must run here, before any decodeString call, because every decoder
     * dereferences encodedData with !!.
     */
    init {
      xorKey = 0
      initEncodedBytes()
      counter = 0
      marker = 1
    }

    // Rebuilds an obfuscated string from the encoded table.
    @JvmStatic
    private fun decodeString(offsetParam: Short, lengthParam: Short, seedParam: Byte, out: Array<Any?>) {
      // The first output byte is 118 minus the seed, and each later byte subtracts the next table
      // entry plus one; the output length is 162 minus lengthParam, so lengthParam 146 yields 16
      // chars.
      var value = 118 - seedParam
      // Reading starts one past this index, so offset 259 first reads entry 165.
      var dataIndex = 423 - offsetParam
      val data = encodedData
      val result = ByteArray(162 - lengthParam)
      val lastIndex = 161 - lengthParam
      var resultIndex: Int
      if (data == null) {
        resultIndex = -1
        value = value + -lastIndex - 1
      } else {
        resultIndex = -1
      }
      while (true) {
        dataIndex++
        resultIndex++
        result[resultIndex] = value.toByte()
        if (resultIndex == lastIndex) {
          // ISO-8859-1 maps each byte to exactly one char, so the string length equals
          // result.size.
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        // The running value stays an Int and is only narrowed to a byte when it is stored, so
        // wrap-around happens per byte.
        value = value + -data!![dataIndex] - 1
      }
    }

    // Resolves the opcode list through reflection and unboxes each entry to an int.
    @JvmStatic
    private fun parseOpcodes(receiver: String, argument: String): IntArray {
      // Calls the decoded method on receiver with argument through reflection and expects an array
      // back; each element then goes through a decoded static converter and is unboxed to an Int.
      val parts = try {
        val data = encodedData!!
        val classOut = arrayOfNulls<Any>(1)
        decodeString(259, 146, data[42], classOut)
        val ownerClass = Class.forName(classOut[0] as String)
        val methodOut = arrayOfNulls<Any>(1)
        decodeString(244, 157, data[46], methodOut)
        val methodName = methodOut[0] as String
        val paramOut = arrayOfNulls<Any>(1)
        decodeString(259, 146, data[42], paramOut)
        val paramType = Class.forName(paramOut[0] as String)
        ownerClass.getMethod(methodName, paramType).invoke(receiver, argument) as Array<*>
      } catch (e: Throwable) {
        // Rethrowing the cause unwraps reflection's InvocationTargetException, so callers see the
        // underlying exception.
        throw e.cause ?: e
      }
      // Opcodes keep the order of the returned parts, one Int per element.
      val opcodes = IntArray(parts.size)
      for (index in parts.indices) {
        val part = parts[index]
        val value = try {
          val data = encodedData!!
          val converterOut = arrayOfNulls<Any>(1)
          decodeString(240, 145, data[42], converterOut)
          val converterClass = Class.forName(converterOut[0] as String)
          val methodOut = arrayOfNulls<Any>(1)
          decodeString(224, 155, data[45], methodOut)
          val methodName = methodOut[0] as String
          val paramOut = arrayOfNulls<Any>(1)
          decodeString(259, 146, data[42], paramOut)
          val paramType = Class.forName(paramOut[0] as String)
          val boxed = converterClass.getMethod(methodName, paramType).invoke(null, part)
          val boxedOut = arrayOfNulls<Any>(1)
          decodeString(240, 145, data[42], boxedOut)
          val boxedClass = Class.forName(boxedOut[0] as String)
          val unboxOut = arrayOfNulls<Any>(1)
          // Here 218 and 0x3bf is 154, which gives an 8-char name.
          decodeString(218, (218 and 0x3bf).toShort(), (-data[41]).toByte(), unboxOut)
          boxedClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        opcodes[index] = value
      }
      return opcodes
    }

    @JvmStatic
    private fun initEncodedBytes() {
      encodedData = byteArrayOf(
        33, 94, 36, -36, -5, 4, -7, 5, -2, -6, 5, -2, -7, 6, -10, 8, -2, -8, 7, -7, 5, -2, -9,
        8, -10, 8, -2, -8, 7, -2, -10, 9, -11, 9, -2, -11, 10, -2, -12, 11, -2, -13, 12, -2, -5, 0, 3, -2, -5,
        -1, 4, -13, 11, -2, -5, -2, 5, -14, 12, -6, 0, 3, -2, -5, -3, 6, -6, -1, 4, -2, -5, -1, 4, -2, -5, -4,
        7, -6, -3, 6, -6, -4, 7, -6, -5, 8, -2, -5, -5, 8, -6, -7, 10, -6, -5, 8, -2, -5, -6, 9, -2, -5, -7, 10,
        -2, -5, -8, 11, -2, -5, -8, 11, -2, -5, -9, 12, -6, -9, 12, -6, -4, 7, -6, -5, 8, -2, -6, 1, 3, -7, 1,
        3, -2, -6, 0, 4, -2, -6, -1, 5, -2, -6, -2, 6, -2, -6, -2, 6, -2, -6, -3, 7, -7, -2, 6, -2, -6, -4, 8,
        -7, -3, 7, -2, -6, -4, 8, -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22,
        20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12,
        -12, -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8, 62, -60, -6, -7, 14, -14, 3, 12, -12, 61, -28, -38, -7,
        1, 8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34, -6, 37, -40, 8, -1, 27, -18, -18, 16, -13, 7, -16, 14,
        -14, 8, -22, 20, 50, -63, 10, -14, 6, 56, -34, -20, -9, 4, 1, -18, -5, 4, -7, -4, 8, -2, -6, 5, -2, -7,
        6, -2, -8, 7, -2, -9, 8, -6, -7, 10, -7, 1, 3, -13, 11, -2, -10, 9, -6, -1, 4, -2, -11, 10, -2, -12, 11,
        -7, -6, 10, -7, -7, 11, -7, -8, 12, -2, -13, 12, -7, 1, 3, -2, -5, 0, 3, -2, -5, -1, 4, -2, -5, -2, 5,
        -2, -5, -2, 5, -2, -12, 11, -8, 2, 3, -7, -7, 11, -8, 1, 4, -6, -5, 8, -2, -13, 12, -7, 1, 3, -2, -5,
        -3, 6, -2, -5, -4, 7, -2, -5, -5, 8, -2, -5, -6, 9, -6, -1, 4, -8, 0, 5, -2, -5, -7, 10, -13, 11, -2,
        -11, 10, -2, -5, -8, 11, -7, -2, 6, -2, -5, -9, 12, -7, -3, 7, -2, -5, -9, -5, -6, 7, 2, -6, 63, -40,
        -26, 4, -12, -6, -6, -2, 18, -14, 10, -3
      )
      // Set last, after the table exists; onMockCard and invoke mask this value into decode seeds.
      xorKey = 95
    }
  }

  /**
   * Runs the same loop shape as invoke, but over its own opcode list and its own return-code
   * meanings.
   */
  fun onMockCard(card: IMockCard) {
    val state = updateReaderState(this, card)
    val data = encodedData!!
    val offset = data[45].toShort()
    val receiverOut = arrayOfNulls<Any>(1)
    // The length and seed both derive from table entry 45; the seed is that entry with bits 0x49
    // set.
    decodeString(420, offset, (offset.toInt() or 0x49).toByte(), receiverOut)
    val receiver = receiverOut[0] as String
    val argumentOut = arrayOfNulls<Any>(1)
    // Length 161 makes this a 1-char string, decoded with seed 95 and 0x1ea = 74; invoke decodes
    // the same argument.
    decodeString(259, 161, (xorKey and 0x1ea).toByte(), argumentOut)
    val argument = argumentOut[0] as String
    val opcodes = parseOpcodes(receiver, argument)
    // Each opcode is dispatched to the state machine; the result selects the next step.
    var pc = 0
    // A branch that sets pc and continues is a jump, a branch that falls out of the when moves to
    // pc + 1, and codes with no branch also advance by one; only -11 leaves the loop.
    while (true) {
      val next = pc + 1
      when (state.execute(opcodes[pc])) {
        -25 -> { pc = 45; continue }
        -24 -> {
          state.execute(22)
          // This is a conditional jump: a nonzero flag after execute(22) goes to step 17, and zero
          // goes to step 15.
          if (state.flag != 0) {
            pc = 17
            continue
          }
          pc = 15
          continue
        }
        -23 -> { pc = 1; continue }
        -22 -> { pc = 44; continue }
        -21 -> {
          state.execute(21)
          if (state.flag == 0) {
            pc = 43
            continue
          }
        }
        -20 -> {
          // Uses the same operand-1, execute(3), execute(16) sequence as -15, but keeps the flag
          // in marker instead of counter.
          state.operand = 1
          state.execute(3)
          state.execute(16)
          marker = state.flag
        }
        -19 -> {
          state.operand = counter
          state.execute(12)
        }
        -18 -> { pc = 22; continue }
        -17 -> { pc = 34; continue }
        -16 -> {
          state.execute(18)
          if (state.flag == 0) {
            pc = 33
            continue
          }
        }
        -15 -> {
          state.operand = 1
          state.execute(3)
          state.execute(16)
          counter = state.flag
        }
        -14 -> {
          state.operand = marker
          state.execute(12)
        }
        -13 -> { pc = 35; continue }
        -12 -> { pc = 24; continue }
        -11 -> return
        -10 -> {
          // The value the state yields must be a CardListener, otherwise the cast throws
          // ClassCastException.
          state.operand = 1
          state.execute(3)
          state.execute(4)
          (state.result as CardListener).onCardRemoved()
        }
        -9 -> { pc = 46; continue }
        -8 -> { pc = 48; continue }
        -7 -> {
          state.execute(7)
          if (state.flag == 0) {
            pc = 14
            continue
          }
        }
        -6 -> {
          state.operand = 1
          state.execute(3)
          state.execute(4)
          // Asks MockReader for the listener of the reader the state holds and passes it back to
          // the state through initialValue.
          state.initialValue = MockReader.resolveCardListener(state.result as MockReader)
          state.execute(1)
        }
        -5 -> {
          // Operand 2 followed by two execute(4) calls yields two values in order; the first must
          // be the MockReader and the second the IMockCard.
          state.operand = 2
          state.execute(3)
          state.execute(4)
          val target = state.result as MockReader
          state.execute(4)
          MockReader.processCard(target, state.result as IMockCard)
        }
        -4 -> {
          state.operand = 1
          state.execute(3)
          state.execute(4)
          state.initialValue = (state.result as MockReaderCardHandler).reader
          state.execute(1)
        }
        -3 -> {
          state.operand = 2
          state.execute(3)
          state.execute(4)
          val first = state.result
          state.execute(4)
          val second = state.result
          // Forwards the two values from the state, in that order, to a static method resolved by
          // decoded class and method names with two parameter types; invoke with a null receiver
          // requires the method to be static.
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = second
            args[0] = first
            val table = encodedData!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(211, 132, table[39], classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            // With xorKey at 95, this seed is 95 and 0x33 = 19.
            decodeString(182, 141, (xorKey and 0x33).toByte(), methodOut)
            val methodName = methodOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(2)
            val firstTypeOut = arrayOfNulls<Any>(1)
            decodeString(162, 146, table[42], firstTypeOut)
            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
            val secondTypeOut = arrayOfNulls<Any>(1)
            decodeString(259, 146, table[42], secondTypeOut)
            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
            ownerClass.getMethod(methodName, *paramTypes).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        -2 -> {
          state.initialValue = ""
          state.execute(1)
        }
        -1 -> { pc = 19; continue }
      }
      pc = next
    }
  }

  /**
   * Same table-driven scheme as onMockCard, but the receiver string decodes differently, so the
   * opcode list differs.
   */
  override fun invoke(p1: Any?): Any? {
    val state = updateReaderState(this, p1)
    val data = encodedData!!
    val seed = xorKey
    val receiverOut = arrayOfNulls<Any>(1)
    // Here the seed is 95 and 0x1e9 = 73.
    decodeString(147, (-data[205]).toShort(), (seed and 0x1e9).toByte(), receiverOut)
    val receiver = receiverOut[0] as String
    val argumentOut = arrayOfNulls<Any>(1)
    decodeString(259, 161, (seed and 0x1ea).toByte(), argumentOut)
    val argument = argumentOut[0] as String
    val opcodes = parseOpcodes(receiver, argument)
    // Each opcode is dispatched to the state machine; failures in steps 34..38 are handed back to it.
    var pc = 0
    while (true) {
      val next = pc + 1
      // Failures are recovered only for steps whose next index is 34 to 38, that is pc 33 to 37;
      // for example, a throw at pc 35 resumes at step 32, while a throw at pc 38 escapes.
      try {
        when (state.execute(opcodes[pc])) {
          -19 -> { pc = 38; continue }
          -18 -> {
            state.execute(22)
            val flag = state.flag
            // Only a flag of exactly 1 jumps to step 10; any other value, including 0 or 2, goes
            // to step 33.
            if (flag != 0 && flag == 1) {
              pc = 10
              continue
            }
            pc = 33
            continue
          }
          -17 -> {
            state.operand = 1
            state.execute(3)
            state.execute(4)
            // The value's hash becomes the operand; a null result throws NullPointerException
            // here.
            state.operand = state.result!!.hashCode()
            state.execute(12)
          }
          -16 -> {
            state.execute(26)
            // If this branch runs at pc 33 to 37, the catch below receives its own throw and feeds
            // it back to the state.
            throw state.result as Throwable
          }
          -15 -> { pc = 39; continue }
          -14 -> { pc = 41; continue }
          -13 -> {
            state.execute(18)
            if (state.flag == 0) {
              pc = 31
              continue
            }
          }
          -12 -> { pc = 1; continue }
          -11 -> { pc = 21; continue }
          -10 -> {
            state.execute(18)
            if (state.flag == 0) {
              pc = 20
              continue
            }
          }
          -9 -> {
            state.operand = 1
            state.execute(3)
            state.execute(16)
            counter = state.flag
          }
          -8 -> {
            state.operand = marker
            state.execute(12)
          }
          -7 -> {
            state.execute(26)
            // This is the only normal exit; it returns whatever the state yields after
            // execute(26).
            return state.result
          }
          -6 -> { pc = 12; continue }
          -5 -> { pc = 22; continue }
          -4 -> {
            val table = encodedData!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(table[36].toShort(), 151, table[39], classOut)
            val holderClass = Class.forName(classOut[0] as String)
            val fieldOffset = table[45].toShort()
            val fieldOut = arrayOfNulls<Any>(1)
            decodeString(fieldOffset, (fieldOffset.toInt() or 0x9a).toShort(), 45, fieldOut)
            // Reads a public static field, which is why get receives null, and passes its value to
            // the state.
            state.initialValue = holderClass.getField(fieldOut[0] as String).get(null)
            state.execute(1)
          }
          -3 -> {
            state.operand = 2
            state.execute(3)
            state.execute(4)
            val handler = state.result as MockReaderCardHandler
            state.execute(4)
            // Dispatches to the onMockCard of a handler taken from the state, which need not be
            // this instance.
            handler.onMockCard(state.result as IMockCard)
          }
          -2 -> {
            state.operand = 1
            state.execute(3)
            state.execute(4)
            // The nullable cast accepts null but throws for any non-card value.
            state.initialValue = state.result as IMockCard?
            state.execute(1)
          }
          -1 -> { pc = 6; continue }
        }
        pc = next
      } catch (e: Throwable) {
        if (next < 34 || next > 38) {
          throw e
        }
        // The caught throwable is handed to the state before execute(33) runs, and the loop then
        // resumes at step 32.
        state.initialValue = e
        state.execute(33)
        pc = 32
      }
    }
  }
}
