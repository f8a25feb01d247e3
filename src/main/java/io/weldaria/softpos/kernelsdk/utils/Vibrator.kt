package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.text.TextUtils
import android.view.ViewConfiguration
import kernel.nfc.reader.InternalReadernfcCommunicationRunner1

object Vibrator {

  private var stateIndex = 0
  private var stateCounter = 1
  private var encodedData: ByteArray? = null
  private var shift = 0
  private var decodeOffset = 0
  private var flagValue = 0
  private var tempIndex = 0
  private var loopIndex = 0
  private var currentChar = 0

  init {
    decodeOffset = 0
    loadEncodedData()
    flagValue = 0
    tempIndex = 1
    loopIndex = 0
    currentChar = 1

    initShift()

    val next = flagValue + 57
    tempIndex = next % 128
    if (next % 2 == 0) {
      val z = 90 / 0
    }
  }

  // Shifts every character, then optionally rotates and reverses the result.
  private fun decodeChars(
    encoded: String?,
    length: Int,
    rotation: Int,
    reverse: Boolean,
    offset: Int,
    out: Array<Any?>,
  ) {
    var chars: CharArray? = null
    val entry = stateIndex + 119
    var counter = entry % 128
    stateCounter = counter
    if (encoded != null) {
      counter += 81
      stateIndex = counter % 128
      if (counter % 2 != 0) {
        encoded.toCharArray()
        throw NullPointerException()
      }
      chars = encoded.toCharArray()
    }
    val runner = InternalReadernfcCommunicationRunner1()
    var result = CharArray(length)
    runner.loopIndex = 0
    while (runner.loopIndex < length) {
      stateCounter = (stateIndex + 63) % 128
      runner.currentChar = chars!![runner.loopIndex].code
      result[runner.loopIndex] = (runner.currentChar + offset).toChar()
      val index = runner.loopIndex
      result[index] = KernelBuildConfig.transformChar(result[index], shift)
      KernelError.UnSupportedTransactionTypeError.advance(runner, runner)
    }
    if (rotation > 0) {
      runner.shift = rotation
      val copy = CharArray(length)
      System.arraycopy(result, 0, copy, 0, length)
      System.arraycopy(copy, 0, result, length - runner.shift, runner.shift)
      System.arraycopy(copy, runner.shift, result, 0, length - runner.shift)
    }
    if (reverse) {
      val reversed = CharArray(length)
      runner.loopIndex = 0
      stateCounter = (stateIndex + 75) % 128
      while (runner.loopIndex < length) {
        reversed[runner.loopIndex] = result[length - runner.loopIndex - 1]
        KernelError.UnSupportedTransactionTypeError.advance(runner, runner)
      }
      result = reversed
    }
    out[0] = String(result)
  }

  // Builds a string of count + 1 characters from a running sum over the encoded table.
  private fun decodeBytes(count: Short, start: Int, base: Short, out: Array<Any?>) {
    var index = start + 4
    var value = 118 - base
    val data = encodedData
    val size = count + 1
    val bytes = ByteArray(size)
    var position = 0
    if (data == null) {
      value = index + size
    }

    while (true) {
      index++
      val nextPosition = position + 1
      bytes[position] = value.toByte()
      if (nextPosition == size) {
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      value = data!![index] + value
      position = nextPosition
    }
  }

  private fun loadEncodedData() {
    try {
      val bytes = ByteArray(835)
      System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 835)
      encodedData = bytes
      decodeOffset = 38
    } catch (th: Throwable) {
      throw th
    }
  }

  private fun initShift() {
    shift = 812701245
  }

  fun Context.createOneShotVibrator(
    milliseconds: Long,
    amplitude: Int,
  ) {
    val vibrator =
      InternalReaderonMessageSet1(this@Vibrator, this, milliseconds, amplitude)
    val data = encodedData!!
    val decoded = arrayOfNulls<Any>(1)
    decodeBytes(478, data[41].toInt(), (-data[803]).toByte().toShort(), decoded)
    val source = decoded[0] as String
    decodeBytes(data[44].toShort(), data[44].toInt() or 0x1dd, 74, decoded)
    val key = decoded[0] as String
    val paramTypeStart = 477

    val entries = try {
      decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
      val cls = Class.forName(decoded[0] as String)
      decodeBytes(data[4].toShort(), data[4].toInt() or 0x1e8, data[54].toShort(), decoded)
      val methodName = decoded[0] as String
      decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
      val paramType = Class.forName(decoded[0] as String)
      cls.getMethod(methodName, paramType).invoke(source, key) as Array<*>
    } catch (e: Throwable) {
      throw e.cause ?: e
    }

    // Converts every entry into an instruction code.
    val program = IntArray(entries.size)
    var i = 0
    while (i < entries.size) {
      val entry = entries[i]
      val value = try {
        decodeBytes(data[558].toShort(), data[558].toInt() or 0x1e0, data[33].toShort(), decoded)
        val cls = Class.forName(decoded[0] as String)
        decodeBytes(data[12].toShort(), 512, data[44].toShort(), decoded)
        val methodName = decoded[0] as String
        decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
        val paramType = Class.forName(decoded[0] as String)
        val converted = cls.getMethod(methodName, paramType).invoke(null, entry)
        decodeBytes(data[558].toShort(), data[558].toInt() or 0x1e0, data[33].toShort(), decoded)
        val valueClass = Class.forName(decoded[0] as String)
        decodeBytes(data[15].toShort(), 518, data[38].toShort(), decoded)
        valueClass.getMethod(decoded[0] as String).invoke(converted) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      program[i] = value
      i++
    }

    // Executes the instruction list; failures at positions 94..98 are stored and resume at 90.
    var pc = 0
    run@ while (true) {
      val nextPc = pc + 1
      try {
        when (vibrator.execute(program[pc])) {
          -54 -> {
            pc = 135
            continue@run
          }
          -53 -> {
            vibrator.execute(46)
            val operand = vibrator.intResult
            if (operand != 0 && operand == 1) {
              pc = 45
              continue@run
            }
            pc = 98
            continue@run
          }
          -52 -> {
            pc = 130
            continue@run
          }
          -51 -> {
            vibrator.execute(46)
            if (vibrator.intResult != 0) {
              pc = 43
              continue@run
            }
            pc = 119
            continue@run
          }
          -50 -> {
            pc = 33
            continue@run
          }
          -49 -> {
            pc = 129
            continue@run
          }
          -48 -> {
            vibrator.execute(36)
            if (vibrator.intResult == 0) {
              pc = 128
              continue@run
            }
          }
          -47 -> {
            pc = 1
            continue@run
          }
          -46 -> {
            pc = 118
            continue@run
          }
          -45 -> {
            vibrator.execute(36)
            if (vibrator.intResult == 0) {
              pc = 117
              continue@run
            }
          }
          -44 -> {
            pc = 9
            continue@run
          }
          -43 -> {
            pc = 108
            continue@run
          }
          -42 -> {
            vibrator.execute(36)
            if (vibrator.intResult == 0) {
              pc = 107
              continue@run
            }
          }
          -41 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(4)
            vibrator.intOperand = vibrator.objectResult!!.hashCode()
            vibrator.execute(5)
          }
          -40 -> {
            vibrator.execute(37)
            throw vibrator.objectResult as Throwable
          }
          -39 -> {
            pc = 38
            continue@run
          }
          -38 -> {
            pc = 91
            continue@run
          }
          -37 -> {
            vibrator.execute(36)
            if (vibrator.intResult == 0) {
              pc = 89
              continue@run
            }
          }
          -36 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(12)
            currentChar = vibrator.intResult
          }
          -35 -> {
            vibrator.intOperand = loopIndex
            vibrator.execute(5)
          }
          -34 -> {
            pc = 109
            continue@run
          }
          -33 -> return
          -32 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(4)
            vibrator.operand = vibrator.objectResult
            vibrator.execute(2)
          }
          -31 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(4)
            val first = vibrator.objectResult
            vibrator.execute(4)
            val second = vibrator.objectResult
            try {
              decodeBytes(data[804].toShort(), 525, data[31].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[31].toShort(), 819, data[589].toShort(), decoded)
              val methodName = decoded[0] as String
              decodeBytes(
                data[576].toShort(),
                (decodeOffset or 0x218).toShort().toInt(),
                data[33].toShort(),
                decoded
              )
              val firstType = Class.forName(decoded[0] as String)
              decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
              val secondType = Class.forName(decoded[0] as String)
              cls.getMethod(methodName, firstType, secondType).invoke(null, first, second)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          -30 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(12)
            val argument = vibrator.intResult
            vibrator.intOperand = try {
              decodeBytes(data[483].toShort(), 618, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[47].toShort(), 817, data[4].toShort(), decoded)
              cls.getMethod(decoded[0] as String, Int::class.javaPrimitiveType)
                .invoke(null, argument) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(5)
          }
          -29 -> {
            vibrator.floatOperand = ViewConfiguration.getScrollFriction()
            vibrator.execute(24)
          }
          -28 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(12)
            val first = vibrator.intResult
            vibrator.execute(12)
            val second = vibrator.intResult
            vibrator.intOperand = try {
              decodeBytes(data[604].toShort(), 787, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(
                data[17].toShort(),
                (decodeOffset or 0x301).toShort().toInt(),
                data[576].toShort(),
                decoded
              )
              cls.getMethod(
                decoded[0] as String,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
              ).invoke(null, first, second) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(5)
          }
          -27 -> {
            vibrator.operand = ""
            vibrator.execute(2)
          }
          -26 -> {
            pc = 74
            continue@run
          }
          -25 -> {
            pc = 76
            continue@run
          }
          -24 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(4)
            val target = vibrator.objectResult
            vibrator.execute(4)
            val argument = vibrator.objectResult
            try {
              decodeBytes(data[683].toShort(), data[683].toInt() or 0x2e9, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[12].toShort(), 781, data[44].toShort(), decoded)
              val methodName = decoded[0] as String
              decodeBytes((data[805] - 1).toShort(), 726, data[483].toShort(), decoded)
              val paramType = Class.forName(decoded[0] as String)
              cls.getMethod(methodName, paramType).invoke(target, argument)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          -23 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(20)
            val longValue = vibrator.longResult
            vibrator.execute(12)
            val intValue = vibrator.intResult
            vibrator.operand = try {
              decodeBytes((data[805] - 1).toShort(), 726, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[33].toShort(), data[33].toInt() or 0x2e3, data[589].toShort(), decoded)
              cls.getMethod(
                decoded[0] as String,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
              ).invoke(null, longValue, intValue)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(2)
          }
          -22 -> {
            pc = 43
            continue@run
          }
          -21 -> {
            pc = 78
            continue@run
          }
          -20 -> {
            vibrator.execute(17)
            if (vibrator.intResult == 0) {
              pc = 37
              continue@run
            }
          }
          -19 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(4)
            val target = vibrator.objectResult
            vibrator.operand = try {
              decodeBytes((data[805] - 1).toShort(), 684, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[571].toShort(), 709, data[576].toShort(), decoded)
              cls.getMethod(decoded[0] as String).invoke(target)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(2)
          }
          -18 -> {
            pc = 131
            continue@run
          }
          -17 -> {
            pc = 133
            continue@run
          }
          -16 -> {
            vibrator.execute(17)
            if (vibrator.intResult == 0) {
              pc = 32
              continue@run
            }
          }
          -15 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(4)
            vibrator.operand = vibrator.objectResult
            vibrator.execute(2)
          }
          -14 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(4)
            val target = vibrator.objectResult
            vibrator.execute(4)
            val argument = vibrator.objectResult
            vibrator.operand = try {
              decodeBytes((-data[521]).toShort(), 647, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[576].toShort(), 669, data[576].toShort(), decoded)
              val methodName = decoded[0] as String
              decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
              val paramType = Class.forName(decoded[0] as String)
              cls.getMethod(methodName, paramType).invoke(target, argument)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(2)
          }
          -13 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(4)
            val target = vibrator.objectResult
            vibrator.operand = try {
              decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[6].toShort(), 642, data[38].toShort(), decoded)
              cls.getMethod(decoded[0] as String).invoke(target)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(2)
          }
          -12 -> {
            vibrator.intOperand = 5
            vibrator.execute(3)
            vibrator.execute(4)
            val encoded = vibrator.objectResult as String?
            vibrator.execute(12)
            val length = vibrator.intResult
            vibrator.execute(12)
            val rotation = vibrator.intResult
            vibrator.execute(12)
            val reverse = vibrator.intResult != 0
            vibrator.execute(12)
            val offset = vibrator.intResult
            val chars = arrayOfNulls<Any>(1)
            decodeChars(encoded, length, rotation, reverse, offset, chars)
            vibrator.operand = chars[0] as String
            vibrator.execute(2)
          }
          -11 -> {
            vibrator.intOperand = 4
            vibrator.execute(3)
            vibrator.execute(4)
            val text = vibrator.objectResult as CharSequence?
            vibrator.execute(4)
            val pattern = vibrator.objectResult as CharSequence?
            vibrator.execute(12)
            val start = vibrator.intResult
            vibrator.execute(12)
            vibrator.intOperand = TextUtils.indexOf(text, pattern, start, vibrator.intResult)
            vibrator.execute(5)
          }
          -10 -> {
            vibrator.intOperand = 1
            vibrator.execute(3)
            vibrator.execute(12)
            val argument = vibrator.intResult
            vibrator.intOperand = try {
              decodeBytes(data[483].toShort(), 618, data[483].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[54].toShort(), data[54].toInt() or 0x27c, data[604].toShort(), decoded)
              cls.getMethod(decoded[0] as String, Int::class.javaPrimitiveType)
                .invoke(null, argument) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            vibrator.execute(5)
          }
          -9 -> {
            vibrator.intOperand = ViewConfiguration.getLongPressTimeout()
            vibrator.execute(5)
          }
          -8 -> {
            vibrator.operand = ""
            vibrator.execute(2)
          }
          -7 -> {
            pc = 136
            continue@run
          }
          -6 -> {
            pc = 138
            continue@run
          }
          -5 -> {
            vibrator.execute(7)
            if (vibrator.intResult == 0) {
              pc = 8
              continue@run
            }
          }
          -4 -> {
            decodeBytes(data[522].toShort(), 589, data[483].toShort(), decoded)
            val cls = Class.forName(decoded[0] as String)
            decodeBytes(data[12].toShort(), 612, (decodeOffset - 3).toByte().toShort(), decoded)
            vibrator.intOperand = cls.getField(decoded[0] as String).getInt(null)
            vibrator.execute(5)
          }
          -3 -> {
            vibrator.intOperand = 2
            vibrator.execute(3)
            vibrator.execute(4)
            val first = vibrator.objectResult
            vibrator.execute(4)
            val second = vibrator.objectResult
            try {
              decodeBytes(data[804].toShort(), 525, data[31].toShort(), decoded)
              val cls = Class.forName(decoded[0] as String)
              decodeBytes(data[604].toShort(), 554, data[589].toShort(), decoded)
              val methodName = decoded[0] as String
              decodeBytes(
                data[576].toShort(),
                (decodeOffset or 0x218).toShort().toInt(),
                data[33].toShort(),
                decoded
              )
              val firstType = Class.forName(decoded[0] as String)
              decodeBytes(data[576].toShort(), paramTypeStart, data[33].toShort(), decoded)
              val secondType = Class.forName(decoded[0] as String)
              cls.getMethod(methodName, firstType, secondType).invoke(null, first, second)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          -2 -> {
            vibrator.operand = ""
            vibrator.execute(2)
          }
          -1 -> {
            pc = 70
            continue@run
          }
          else -> {}
        }
      } catch (error: Throwable) {
        if (nextPc < 94 || nextPc > 98) {
          throw error
        }
        vibrator.operand = error
        vibrator.execute(48)
        pc = 90
        continue@run
      }
      pc = nextPc
    }
  }
}
