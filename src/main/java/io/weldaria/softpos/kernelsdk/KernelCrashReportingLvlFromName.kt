/*
 * A singleton one-argument function that rebuilds small opcode programs from an encoded byte table
 * and runs them against a KernelCrashReportingBreadcrumb frame. invoke and attemptFindByName take
 * the same path: decodeString yields a program text and a one-character argument, a reflectively
 * resolved method turns the text into an array of parts, and two more reflective calls turn each
 * part into an Int opcode. A loop then passes each opcode to breadcrumb.step and branches on
 * negative results. invoke's program can call attemptFindByName with a popped name.
 * attemptFindByName's handlers can load classes, read public fields and call methods by
 * reflection. initEncodedData must fill the table before any decode, which the init block does.
 */
package io.weldaria.softpos.kernelsdk

import kotlin.jvm.internal.Lambda

/**
 * Because this is an object, every field below is shared by all calls to invoke and
 * attemptFindByName.
 */
internal object KernelCrashReportingLvlFromName : Lambda<Any?>(1), Function1<Any?, Any?> {
  /**
   * Holds 0 until initEncodedData sets it to 10. It is ORed into many offsets and keys, so each
   * decoded string depends on it.
   */
  private var nBaseElapsedFreq: Int = 0
  /**
   * Encoded table read by decodeString and indexed directly by both entry points. The !! reads
   * throw NullPointerException if initEncodedData has not run.
   */
  private var ndscMaxStreams: ByteArray? = null

  /**
   * Property initializers and init blocks run in declaration order, so this runs after the two
   * fields above and before the two below. Moving a "= null" or "= 0" initializer below this block
   * would wipe what initEncodedData wrote.
   */
  init {
    initEncodedData()
  }

  /**
   * Read as a stack offset by handlers -7 and -11. No shown code writes it, so it stays 0.
   */
  private var nAttrCount: Int = 0
  /**
   * Overwritten with breadcrumb.result by handlers -8 and -12.
   */
  private var ngeoGetBool: Int = 1

  /**
   * Decodes a program, parses it into opcodes and interprets them. It returns only through handler
   * -6. Every other exit is a throw.
   */
  override fun invoke(p1: Any?): Any? {
    // The frame starts from this object and the caller's argument. Every handler below reads and
    // writes it only through step, seed, stackOffset, result and lastPopped.
    val breadcrumb = KernelCrashReportingBreadcrumb(this, p1)
    val table = ndscMaxStreams!!
    // table[43] serves as the index key and, ORed with 0x49, as the value key. Length key 23 gives
    // 131 - 23 = 108 decoded characters.
    val programKey = table[43].toShort()
    val programHolder = arrayOfNulls<Any>(1)
    decodeString(programKey.toInt(), (programKey.toInt() or 0x49).toByte(), 23, programHolder)
    var index = 0
    val programText = programHolder[0] as String
    val classOffset: Short = 136
    val keyBase = nBaseElapsedFreq
    val argumentHolder = arrayOfNulls<Any>(1)
    // Length key 130 yields a single character, 131 - 130 = 1. It is the one argument passed to
    // the reflective call on programText.
    decodeString(classOffset.toInt(), (keyBase or 0x40).toByte(), 130, argumentHolder)
    val argumentText = argumentHolder[0] as String
    lateinit var failure: Throwable
    // A do-while(false) used as a labelled block: break@parse skips the interpreter and lands on
    // the cause-unwrapping throw at the end.
    parse@ do {
      val classLengthKey: Short = 115
      val parts = try {
        val arguments = arrayOf<Any?>(argumentText)
        val typeSeed = table[41]
        val typeName = arrayOfNulls<Any>(1)
        // The receiver type and the parameter type are decoded with identical keys (offset 136,
        // table[41], length key 115, giving 16 characters), so the method takes an argument of its
        // own receiver's type.
        decodeString(classOffset.toInt(), typeSeed, classLengthKey, typeName)
        val type = Class.forName(typeName[0] as String)
        val nameSeed = table[44]
        val methodNameHolder = arrayOfNulls<Any>(1)
        decodeString(121, nameSeed, (keyBase or 0x74).toShort(), methodNameHolder)
        val methodName = methodNameHolder[0] as String
        val parameterTypes = arrayOfNulls<Class<*>>(1)
        val parameterSeed = table[41]
        val parameterTypeName = arrayOfNulls<Any>(1)
        decodeString(classOffset.toInt(), parameterSeed, classLengthKey, parameterTypeName)
        parameterTypes[0] = Class.forName(parameterTypeName[0] as String)
        // The call must return an array, and any other result throws ClassCastException.
        // Exceptions raised inside the reflective call arrive wrapped in InvocationTargetException
        // and are unwrapped after the loop.
        type.getMethod(methodName, *parameterTypes).invoke(programText, *arguments) as Array<*>
      } catch (caught: Throwable) {
        failure = caught
        break@parse
      }
      // Each part of the program text becomes one opcode.
      val opcodes = IntArray(parts.size)
      var position = 0
      while (position < parts.size) {
        val part = parts[position]
        val intValue = try {
          val arguments = arrayOf<Any?>(part)
          val parserOffset: Short = 117
          val parseTable = ndscMaxStreams!!
          val typeSeed = parseTable[41]
          val parserLengthKey: Short = 114
          val typeName = arrayOfNulls<Any>(1)
          // The class name uses length key 114, giving 17 characters. Its method is invoked with a
          // null receiver, so it must be static, or the call throws and parsing stops.
          decodeString(parserOffset.toInt(), typeSeed, parserLengthKey, typeName)
          val type = Class.forName(typeName[0] as String)
          val nameSeed = parseTable[43]
          val methodNameHolder = arrayOfNulls<Any>(1)
          decodeString(101, nameSeed, (nameSeed.toInt() or 0x7c).toShort(), methodNameHolder)
          val methodName = methodNameHolder[0] as String
          val parameterTypes = arrayOfNulls<Class<*>>(1)
          val parameterSeed = parseTable[41]
          val parameterTypeName = arrayOfNulls<Any>(1)
          decodeString(classOffset.toInt(), parameterSeed, classLengthKey, parameterTypeName)
          parameterTypes[0] = Class.forName(parameterTypeName[0] as String)
          // The boxed result is turned into a primitive by a no-argument accessor whose name has
          // 131 - (10 or 0x71) = 131 - 123 = 8 characters once the base is 10.
          val boxed = type.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
          val valueTypeSeed = parseTable[41]
          val valueTypeName = arrayOfNulls<Any>(1)
          decodeString(parserOffset.toInt(), valueTypeSeed, parserLengthKey, valueTypeName)
          val valueType = Class.forName(valueTypeName[0] as String)
          val base = nBaseElapsedFreq
          val accessorSeed = (-parseTable[37]).toByte()
          val accessorName = arrayOfNulls<Any>(1)
          decodeString((base or 0x55).toShort().toInt(), accessorSeed, (base or 0x71).toShort(), accessorName)
          // A part that the static method rejects throws here and ends the whole call through
          // break@parse, leaving opcodes partly filled.
          valueType.getMethod(accessorName[0] as String).invoke(boxed) as Int
        } catch (caught: Throwable) {
          failure = caught
          break@parse
        }
        opcodes[position] = intValue
        position++
        index = 0
      }
      // Runs the opcode program on the breadcrumb frame.
      while (true) {
        // Computed before the step so that the catch block can tell which opcode position failed.
        val nextIndex = index + 1
        try {
          // Values that match no branch, and the non-jumping branches, fall through to index =
          // nextIndex, which advances one opcode.
          when (breadcrumb.step(opcodes[index])) {
            -14 -> {
              index = 32
              continue
            }
            -13 -> {
              // Runs step 17 and branches on its result: a nonzero result jumps to 24, and zero
              // jumps back to 1.
              breadcrumb.step(17)
              if (breadcrumb.result != 0) {
                index = 24
                continue
              }
              index = 1
              continue
            }
            -12 -> {
              // Pops a value and throws it. A non-Throwable value instead raises
              // ClassCastException, which goes through the same catch.
              breadcrumb.step(9)
              throw breadcrumb.lastPopped as Throwable
            }
            -11 -> {
              index = 33
              continue
            }
            -10 -> {
              index = 35
              continue
            }
            -9 -> {
              breadcrumb.step(16)
              // Jumps to 22 only when step 16 leaves a result of 0. Otherwise execution continues
              // at the next opcode.
              if (breadcrumb.result == 0) {
                index = 22
                continue
              }
            }
            -8 -> {
              // The stack offset must be set before step 3. Handlers -3 and -2 use the same order
              // with counts 2 and 1.
              breadcrumb.stackOffset = 1
              breadcrumb.step(3)
              breadcrumb.step(14)
              ngeoGetBool = breadcrumb.result
            }
            -7 -> {
              breadcrumb.stackOffset = nAttrCount
              breadcrumb.step(11)
            }
            -6 -> {
              // The only normal exit: the value popped by step 9 is the function's result.
              breadcrumb.step(9)
              return breadcrumb.lastPopped
            }
            -5 -> {
              index = 12
              continue
            }
            -4 -> {
              index = 10
              continue
            }
            -3 -> {
              // Pops two values, a receiver of this object's type and then a name string, and
              // pushes the result of attemptFindByName through seed followed by step 1.
              breadcrumb.stackOffset = 2
              breadcrumb.step(3)
              breadcrumb.step(4)
              val target = breadcrumb.lastPopped as KernelCrashReportingLvlFromName
              breadcrumb.step(4)
              breadcrumb.seed = target.attemptFindByName(breadcrumb.lastPopped as String?)
              breadcrumb.step(1)
            }
            -2 -> {
              // Pops one value and pushes it straight back through seed and step 1.
              breadcrumb.stackOffset = 1
              breadcrumb.step(3)
              breadcrumb.step(4)
              breadcrumb.seed = breadcrumb.lastPopped
              breadcrumb.step(1)
            }
            -1 -> {
              index = 6
              continue
            }
          }
          index = nextIndex
        } catch (caught: Throwable) {
          // Only faults at opcode positions 27 to 31 (nextIndex 28 to 32) are handled. For
          // example, a throw at position 29 gives nextIndex 30, stores the exception as seed, runs
          // step 20 and resumes at 23. Faults anywhere else propagate unchanged.
          if (nextIndex < 28 || nextIndex > 32) {
            throw caught
          }
          breadcrumb.seed = caught
          breadcrumb.step(20)
          index = 23
        }
      }
    } while (false)
    // Reached only through break@parse. Reflective failures carry the real error as their cause,
    // so that cause is thrown when present.
    val cause = failure.cause
    if (cause != null) {
      throw cause
    }
    throw failure
  }

  /**
   * Same decode, parse and dispatch scheme as invoke, with its own program and handler numbering.
   */
  fun attemptFindByName(value: String?): Any? {
    val breadcrumb = KernelCrashReportingBreadcrumb(this, value)
    val keyBase = nBaseElapsedFreq
    val table = ndscMaxStreams!!
    val programLengthKey = table[43].toShort()
    val programHolder = arrayOfNulls<Any>(1)
    // With base 10, the index key is 10 or 0x100 = 266, so reading starts at table index 269 - 266
    // = 3. The length comes from table[43].
    decodeString((keyBase or 0x100).toShort().toInt(), 73, programLengthKey, programHolder)
    val programText = programHolder[0] as String
    val classOffset: Short = 136
    val argumentHolder = arrayOfNulls<Any>(1)
    decodeString(classOffset.toInt(), (keyBase or 0x40).toByte(), 130, argumentHolder)
    val argumentText = argumentHolder[0] as String
    lateinit var failure: Throwable
    parse@ do {
      val classLengthKey: Short = 115
      val parts = try {
        val arguments = arrayOf<Any?>(argumentText)
        val typeSeed = table[41]
        val typeName = arrayOfNulls<Any>(1)
        decodeString(classOffset.toInt(), typeSeed, classLengthKey, typeName)
        val type = Class.forName(typeName[0] as String)
        val nameSeed = table[44]
        val methodNameHolder = arrayOfNulls<Any>(1)
        decodeString(121, nameSeed, (keyBase or 0x74).toShort(), methodNameHolder)
        val methodName = methodNameHolder[0] as String
        val parameterTypes = arrayOfNulls<Class<*>>(1)
        val parameterSeed = table[41]
        val parameterTypeName = arrayOfNulls<Any>(1)
        decodeString(classOffset.toInt(), parameterSeed, classLengthKey, parameterTypeName)
        parameterTypes[0] = Class.forName(parameterTypeName[0] as String)
        type.getMethod(methodName, *parameterTypes).invoke(programText, *arguments) as Array<*>
      } catch (caught: Throwable) {
        failure = caught
        break@parse
      }
      // Each part of the program text becomes one opcode.
      val opcodes = IntArray(parts.size)
      var position = 0
      while (position < parts.size) {
        val part = parts[position]
        val intValue = try {
          val arguments = arrayOf<Any?>(part)
          val parserOffset: Short = 117
          val parseTable = ndscMaxStreams!!
          val typeSeed = parseTable[41]
          val parserLengthKey: Short = 114
          val typeName = arrayOfNulls<Any>(1)
          decodeString(parserOffset.toInt(), typeSeed, parserLengthKey, typeName)
          val type = Class.forName(typeName[0] as String)
          val nameSeed = parseTable[43]
          val methodNameHolder = arrayOfNulls<Any>(1)
          decodeString(101, nameSeed, (nameSeed.toInt() or 0x7c).toShort(), methodNameHolder)
          val methodName = methodNameHolder[0] as String
          val parameterTypes = arrayOfNulls<Class<*>>(1)
          val parameterSeed = parseTable[41]
          val parameterTypeName = arrayOfNulls<Any>(1)
          decodeString(classOffset.toInt(), parameterSeed, classLengthKey, parameterTypeName)
          parameterTypes[0] = Class.forName(parameterTypeName[0] as String)
          val boxed = type.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
          val valueTypeSeed = parseTable[41]
          val valueTypeName = arrayOfNulls<Any>(1)
          decodeString(parserOffset.toInt(), valueTypeSeed, parserLengthKey, valueTypeName)
          val valueType = Class.forName(valueTypeName[0] as String)
          val base = nBaseElapsedFreq
          val accessorSeed = (-parseTable[37]).toByte()
          val accessorName = arrayOfNulls<Any>(1)
          decodeString((base or 0x55).toShort().toInt(), accessorSeed, (base or 0x71).toShort(), accessorName)
          valueType.getMethod(accessorName[0] as String).invoke(boxed) as Int
        } catch (caught: Throwable) {
          failure = caught
          break@parse
        }
        opcodes[position] = intValue
        position++
      }
      // Runs the opcode program on the breadcrumb frame.
      var index = 0
      while (true) {
        val nextIndex = index + 1
        try {
          when (breadcrumb.step(opcodes[index])) {
            -19 -> {
              index = 39
              continue
            }
            -18 -> {
              breadcrumb.step(17)
              // Jumps to 26 unless step 17 leaves exactly 39. A result of 39 jumps back to 1.
              if (breadcrumb.result != 39) {
                index = 26
                continue
              }
              index = 1
              continue
            }
            -17 -> {
              breadcrumb.stackOffset = 1
              breadcrumb.step(3)
              breadcrumb.step(4)
              // The popped value's hash code becomes the stack offset that step 11 then uses.
              breadcrumb.stackOffset = breadcrumb.lastPopped.hashCode()
              breadcrumb.step(11)
            }
            -16 -> {
              breadcrumb.step(9)
              throw breadcrumb.lastPopped as Throwable
            }
            -15 -> {
              index = 40
              continue
            }
            -14 -> {
              index = 42
              continue
            }
            -13 -> {
              breadcrumb.step(16)
              if (breadcrumb.result == 0) {
                index = 24
                continue
              }
            }
            -12 -> {
              breadcrumb.stackOffset = 1
              breadcrumb.step(3)
              breadcrumb.step(14)
              ngeoGetBool = breadcrumb.result
            }
            -11 -> {
              breadcrumb.stackOffset = nAttrCount
              breadcrumb.step(11)
            }
            -10 -> {
              breadcrumb.step(9)
              return breadcrumb.lastPopped
            }
            -9 -> {
              index = 17
              continue
            }
            -8 -> {
              index = 15
              continue
            }
            -7 -> {
              // Pops a receiver and then one argument, and calls a one-parameter instance method
              // on the receiver, resolved from table-derived keys. The result is pushed.
              breadcrumb.stackOffset = 2
              breadcrumb.step(3)
              breadcrumb.step(4)
              val target = breadcrumb.lastPopped
              breadcrumb.step(4)
              val argument = breadcrumb.lastPopped
              val invoked = try {
                val arguments = arrayOf<Any?>(argument)
                val callTable = ndscMaxStreams!!
                // The offset and length keys here come from negated table bytes, so changing
                // table[174], table[149] or table[2] changes which class and method resolve.
                val typeOffset = (-callTable[174]).toShort()
                val typeSeed = callTable[41]
                val typeName = arrayOfNulls<Any>(1)
                decodeString(typeOffset.toInt(), typeSeed, (typeSeed.toInt() or 0x60).toShort(), typeName)
                val type = Class.forName(typeName[0] as String)
                val nameOffset = callTable[149].toShort()
                val nameSeed = callTable[0]
                val nameLengthKey = (-callTable[2]).toShort()
                val methodNameHolder = arrayOfNulls<Any>(1)
                decodeString(nameOffset.toInt(), nameSeed, nameLengthKey, methodNameHolder)
                val methodName = methodNameHolder[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterSeed = callTable[41]
                val parameterTypeName = arrayOfNulls<Any>(1)
                decodeString(39, parameterSeed, classLengthKey, parameterTypeName)
                parameterTypes[0] = Class.forName(parameterTypeName[0] as String)
                type.getMethod(methodName, *parameterTypes).invoke(target, *arguments)
              } catch (caught: Throwable) {
                val cause = caught.cause
                if (cause != null) {
                  throw cause
                }
                throw caught
              }
              breadcrumb.seed = invoked
              breadcrumb.step(1)
            }
            -6 -> {
              // Pops a Class and then a field name, and pushes the matching public Field. getField
              // throws NoSuchFieldException when no such field exists.
              breadcrumb.stackOffset = 2
              breadcrumb.step(3)
              breadcrumb.step(4)
              val type = breadcrumb.lastPopped as Class<*>
              breadcrumb.step(4)
              breadcrumb.seed = type.getField(breadcrumb.lastPopped as String?)
              breadcrumb.step(1)
            }
            -5 -> {
              // Pops a class name and pushes the loaded Class. Class.forName throws
              // ClassNotFoundException when that class is not on the classpath.
              breadcrumb.stackOffset = 1
              breadcrumb.step(3)
              breadcrumb.step(4)
              breadcrumb.seed = Class.forName(breadcrumb.lastPopped as String?)
              breadcrumb.step(1)
            }
            -4 -> {
              // Pushes this literal class name, which handlers -5 and -6 can turn into a Class and
              // then one of its public fields.
              breadcrumb.seed = "io.sentry.SentryLevel"
              breadcrumb.step(1)
            }
            -3 -> {
              // Pops two values and calls a static two-parameter method with them in popped order.
              // Its return value is discarded, so nothing is pushed.
              breadcrumb.stackOffset = 2
              breadcrumb.step(3)
              breadcrumb.step(4)
              val first = breadcrumb.lastPopped
              breadcrumb.step(4)
              val second = breadcrumb.lastPopped
              try {
                val arguments = arrayOfNulls<Any>(2)
                arguments[1] = second
                arguments[0] = first
                val callTable = ndscMaxStreams!!
                val typeSeed = callTable[32]
                val typeName = arrayOfNulls<Any>(1)
                decodeString(88, typeSeed, 101, typeName)
                val type = Class.forName(typeName[0] as String)
                val base = nBaseElapsedFreq
                val nameOffset = (base or 0x31).toShort()
                val methodNameHolder = arrayOfNulls<Any>(1)
                decodeString(nameOffset.toInt(), (nameOffset.toInt() and 0x57).toByte(), (base or 0x64).toShort(), methodNameHolder)
                val methodName = methodNameHolder[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(2)
                val firstSeed = callTable[41]
                val firstTypeName = arrayOfNulls<Any>(1)
                decodeString(39, firstSeed, classLengthKey, firstTypeName)
                parameterTypes[0] = Class.forName(firstTypeName[0] as String)
                val secondSeed = callTable[41]
                val secondTypeName = arrayOfNulls<Any>(1)
                decodeString(classOffset.toInt(), secondSeed, classLengthKey, secondTypeName)
                parameterTypes[1] = Class.forName(secondTypeName[0] as String)
                type.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
              } catch (caught: Throwable) {
                val cause = caught.cause
                if (cause != null) {
                  throw cause
                }
                throw caught
              }
            }
            -2 -> {
              breadcrumb.seed = ""
              breadcrumb.step(1)
            }
            -1 -> {
              index = 11
              continue
            }
          }
          index = nextIndex
        } catch (caught: Throwable) {
          // Handles faults only at positions 34 to 38, and resumes at 25 after step 20 consumes
          // the exception.
          if (nextIndex < 35 || nextIndex > 39) {
            throw caught
          }
          breadcrumb.seed = caught
          breadcrumb.step(20)
          index = 25
        }
      }
    } while (false)
    val cause = failure.cause
    if (cause != null) {
      throw cause
    }
    throw failure
  }

  // Decodes one entry of the encoded table into result[0].
  private fun decodeString(indexKey: Int, valueKey: Byte, lengthKey: Short, result: Array<Any?>) {
    // The index starts at 269 - indexKey, for example 269 - 136 = 133. Because it is incremented
    // before each read, the first table byte read is table[134].
    var index = 269 - indexKey
    // Length is 131 - lengthKey, so key 115 gives 16 bytes. A key of 131 gives 0 and fails at
    // bytes[0], and larger keys give a negative size and throw NegativeArraySizeException.
    val length = 131 - lengthKey
    val table = ndscMaxStreams
    var value = 118 - valueKey
    val bytes = ByteArray(length)
    var position: Int
    // With no table only a one-byte result can be produced, because any longer length reaches
    // table!! and throws NullPointerException.
    if (table == null) {
      value = value + -length - 1
      position = 0
    } else {
      position = 0
    }
    while (true) {
      val next = position + 1
      // Only the low eight bits of the running value are kept in each byte.
      bytes[position] = value.toByte()
      // The check comes after the store, so exactly length bytes are written before the String is
      // built.
      if (next == length) {
        // Each byte becomes one char with a zero high byte.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        result[0] = java.lang.String(bytes, 0).toString()
        return
      }
      // Each later byte is the previous value minus the next table byte minus one. For example, a
      // value of 10 and a table byte of -5 give 10 + 5 - 1 = 14.
      index++
      value = value + -table!![index] - 1
      position = next
    }
  }

  /**
   * Replaces the table and base with the same fixed values, so calling it again leaves decoding
   * unchanged.
   */
  internal fun initEncodedData() {
    // Both entry points index this table directly at positions 0, 2, 32, 37, 41, 43, 44, 149 and
    // 174, so reordering or shortening it changes every decoded name.
    ndscMaxStreams = byteArrayOf(15, 7, -128, -1, -5, 4, -7, 5, -2, -6, 5, -2, -7, 6, -2, -8, 7, -2, -9, 8, -7, 5, -2,
      -10, 9, -10, 8, -2, -11, 10, -2, -12, 11, -11, 9, -12, 10, -13, 11, -2, -13, 12, -6, 0, 3, -2, -5, 0, 3,
      -2, -5, -1, 4, -6, -2, 5, -6, -3, 6, -2, -5, -2, 5, -6, -5, 8, -2, -5, -3, 6, -2, -5, -4, 7, -2, -5, -5,
      8, -2, -5, -6, 9, -7, 5, -2, -6, 5, -2, -7, 6, -2, -8, 7, -2, -9, 8, -7, 5, -2, -10, 9, -10, 8, -2, -11,
      10, -10, 8, -2, -5, -7, 10, -13, 11, -2, -12, 11, -2, -5, -8, 11, -6, -8, 11, -2, -5, -9, 12, -6, -9,
      12, -2, -5, -9, 8, -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22, 20,
      50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12, -12,
      -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8, 62, -60, -6, -7, 14, -14, 3, 12, -12, 61, -28, -38, -7, 1,
      8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34, -6, 37, -40, 8, -1, 27, -18, -18, 16, -13, 7, -16, 14, -14,
      8, -22, 20, 50, -63, 10, -14, 6, 56, -34, -20, -9, 4, 1, -18, 8, -22, 20, 50, -63, 10, -14, 6, 56, -69,
      12, -2, -7, 6, 1, -18, 69, -25, -36, 3, -8, 7, 1, -16, -5, 4, -7, 0, 4, -7, 5, -2, -6, 5, -2, -7, 6, -2,
      -8, 7, -11, 9, -12, 10, -13, 11, -2, -9, 8, -6, 0, 3, -2, -10, 9, -2, -11, 10, -7, -1, 5, -7, -2, 6, -7,
      -3, 7, -12, 10, -2, -12, 11, -7, -4, 8, -12, 10, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -2, -5, -2,
      5, -7, 0, 4, -7, 5, -2, -6, 5, -2, -7, 6, -7, -5, 9, -7, -6, 10, -13, 11, -2, -8, 7, -2, -5, -3, 6, -7,
      -7, 11, -2, -5, -4, 7, -7, -8, 12, -2, -5, -4)
    // Sets the base used in ORed keys, giving for example 10 or 0x40 = 74, 10 or 0x74 = 126, 10 or
    // 0x55 = 95 and 10 or 0x31 = 59.
    nBaseElapsedFreq = 10
  }
}
