/*
 * A two-argument suspend lambda that holds a DspreadReader and drives all of its work through an
 * interpreter. Each of its four entry points (invoke, invokeInScope, create, invokeSuspend) wraps
 * its arguments in an InternalReaderonMessage1. It then decodes a program string and a separator
 * from the companion's byte table, splits the program by reflection and turns each token into an
 * int opcode. Finally it feeds the opcodes to message.execute and branches on the negative codes
 * that come back. invoke can call invokeInScope, which can call create and invokeSuspend. create
 * builds a new instance carrying a reader, and invokeSuspend can notify the reader's card
 * listener. The companion's seed, table and two saved ints are shared by every instance and every
 * call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Needed because the continuation and the reflective results are cast to generic types that cannot
 * be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal class DspreadReaderPowerOnNfcResultContinuation(
	reader: DspreadReader?,
	continuation: Continuation<in DspreadReaderPowerOnNfcResultContinuation>?,
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
	/**
	 * Only read, in invokeSuspend's -3 case, where it becomes the operand of execute(4).
	 */
	private var label: Int = 0
	/**
	 * Kept so that create's -2 case and invokeSuspend's -5 and -6 cases can push it, or the card
	 * listener derived from it, onto the interpreter.
	 */
	private var reader: DspreadReader? = reader

	/**
	 * Returns only through opcode code -7, which hands back the message's tempValue. If splitting
	 * or parsing fails, the recorded exception (or its cause) is thrown instead.
	 */
	override fun invoke(p1: Any?, p2: Any?): Any? {
		val message = InternalReaderonMessage1(this, p1, p2)
		// The companion's init has already run loadTable, so table is set before any instance
		// method reads it.
		val data = table!!
		val programKey = data[230].toShort()
		val programSalt = data[41]
		val programHolder = arrayOfNulls<Any>(1)
		// The OR with 0x66 forces those bits on, so for a non-negative table byte lastIndex is at
		// least 102 and the decoded program has at least 103 characters.
		decode(programKey, (programKey.toInt() or 0x66).toShort().toInt(), programSalt.toInt(), programHolder)
		val program = programHolder[0] as String
		// decode starts at position 628 - 366 = 262 and increments before each read, so the
		// separator's later bytes come from table index 263 onward.
		val separatorKey: Short = 366
		val separatorLength = data[230].toShort()
		val separatorHolder = arrayOfNulls<Any>(1)
		decode(separatorKey, separatorLength.toInt(), separatorLength.toByte().toInt(), separatorHolder)
		val separator = separatorHolder[0] as String
		// Assigned only in the catch blocks just before break@block. The interpreter loop leaves
		// only by return or throw, so the code after the block always finds it set.
		lateinit var failure: Throwable
		// A one-pass labelled loop, so any catch can jump straight to the rethrow code below with
		// break@block.
		block@ do {
			// Split the encoded program into its opcode tokens.
			val parts = try {
				val splitArguments = arrayOf<Any?>(separator)
				val splitterNameHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitterNameHolder)
				val splitterClass = Class.forName(splitterNameHolder[0] as String)
				// With seed 24, 24 or 0x147 is 0x15F (351), so decoding starts at position 628 -
				// 351 = 277.
				val splitNameKey = (seed or 0x147).toShort()
				val splitNameLength = data[13].toShort()
				val splitNameHolder = arrayOfNulls<Any>(1)
				decode(splitNameKey, splitNameLength.toInt(), (splitNameLength.toInt() or 0x43).toByte().toInt(), splitNameHolder)
				val splitName = splitNameHolder[0] as String
				val splitParameterTypes = arrayOfNulls<Class<*>>(1)
				val splitParameterHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitParameterHolder)
				splitParameterTypes[0] = Class.forName(splitParameterHolder[0] as String)
				// An instance call on the program string with the separator as its only argument.
				// A result that is not an array fails the cast and lands in the catch.
				splitterClass.getMethod(splitName, *splitParameterTypes).invoke(program, *splitArguments) as Array<Any?>
			} catch (e: Throwable) {
				failure = e
				break@block
			}
			// Convert every token into its integer opcode.
			val opcodes = IntArray(parts.size)
			var index = 0
			while (index < parts.size) {
				val part = parts[index]
				val opcode = try {
					val parseArguments = arrayOf<Any?>(part)
					val currentSeed = seed
					val currentData = table!!
					val parserKey = currentData[427].toShort()
					val parserSalt = (-currentData[328]).toByte()
					val parserNameHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), parserKey.toInt(), parserSalt.toInt(), parserNameHolder)
					val parserClass = Class.forName(parserNameHolder[0] as String)
					val parseNameLength = currentData[10].toShort()
					val parseNameHolder = arrayOfNulls<Any>(1)
					decode(331, parseNameLength.toInt(), 74, parseNameHolder)
					val parseName = parseNameHolder[0] as String
					val parseParameterTypes = arrayOfNulls<Class<*>>(1)
					val parseParameterHolder = arrayOfNulls<Any>(1)
					// Same decode as the splitter's parameter type, so the parse method takes the
					// same type the split method does.
					decode(separatorKey, (-currentData[27]).toShort().toInt(), (-currentData[328]).toByte().toInt(), parseParameterHolder)
					parseParameterTypes[0] = Class.forName(parseParameterHolder[0] as String)
					// Invoked with a null receiver, so it must be a static method that takes the
					// token.
					val parsed = parserClass.getMethod(parseName, *parseParameterTypes).invoke(null, *parseArguments)
					val valueClassKey = currentData[427].toShort()
					val valueClassSalt = (-currentData[328]).toByte()
					val valueClassHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), valueClassKey.toInt(), valueClassSalt.toInt(), valueClassHolder)
					val valueClass = Class.forName(valueClassHolder[0] as String)
					val valueNameLength = currentData[15].toShort()
					val valueNameSalt = currentData[316]
					val valueNameHolder = arrayOfNulls<Any>(1)
					decode(325, valueNameLength.toInt(), valueNameSalt.toInt(), valueNameHolder)
					// A no-argument instance method on the parsed object. A non-Int result or any
					// reflective failure is caught and ends the method through the rethrow path.
					valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
				} catch (e: Throwable) {
					failure = e
					break@block
				}
				opcodes[index] = opcode
				index++
			}
			// Run the opcodes on the message's interpreter.
			var pc = 0
			while (true) {
				var next = pc + 1
				// This loop has no catch, so an exception from execute or an index past the end of
				// opcodes leaves invoke directly.
				when (message.execute(opcodes[pc])) {
					-15 -> { pc = 1; continue }
					-14 -> { pc = 31; continue }
					-13 -> {
						// Opcode 19 sets flag. A zero flag overrides next so that execution
						// resumes at index 30; otherwise it goes on to pc + 1.
						message.execute(19)
						if (message.flag == 0) {
							next = 30
						}
					}
					-12 -> { pc = 10; continue }
					-11 -> { pc = 20; continue }
					-10 -> {
						// Falls through to pc + 1 unless opcode 19 leaves flag at 0, which jumps
						// to index 19.
						message.execute(19)
						if (message.flag == 0) {
							pc = 19
							continue
						}
					}
					-9 -> {
						// Pushes operand 1 through opcode 2, runs opcode 17, and stores the flag
						// in the companion's savedIntB. invokeInScope's -9 case reads it back, in
						// this or any other instance.
						message.operand = 1
						message.execute(2)
						message.execute(17)
						savedIntB = message.flag
					}
					-8 -> {
						// savedIntA is written only by invokeInScope's -10 case, so this value
						// depends on an earlier call on any instance.
						message.operand = savedIntA
						message.execute(4)
					}
					-7 -> {
						message.execute(11)
						// Opcode 11 leaves the return value in tempValue.
						return message.tempValue
					}
					-6 -> { pc = 21; continue }
					-5 -> { pc = 12; continue }
					-4 -> {
						// Operand 3 through opcode 2 makes three values available. Each opcode 3
						// then fills tempValue with the next one, in the order lambda, scope,
						// continuation, matching invokeInScope's parameters.
						message.operand = 3
						message.execute(2)
						message.execute(3)
						val lambda = message.tempValue as DspreadReaderPowerOnNfcResultContinuation
						message.execute(3)
						val scope = message.tempValue as CoroutineScope?
						message.execute(3)
						val result = lambda.invokeInScope(scope, message.tempValue as Continuation<Unit>?)
						message.currentArg = result
						message.execute(1)
					}
					-3, -2 -> {
						// Reads one value through opcode 3 and stores it back through opcode 1
						// without a cast.
						message.operand = 1
						message.execute(2)
						message.execute(3)
						val result = message.tempValue
						message.currentArg = result
						message.execute(1)
					}
					-1 -> { pc = 7; continue }
					else -> {}
				}
				// Codes without a jump, including any non-negative code, advance one opcode.
				pc = next
			}
		} while (false)
		// Reflective calls wrap the target's exception in an InvocationTargetException. The cause
		// is thrown first so that callers see the real failure.
		val cause = failure.cause
		if (cause != null) {
			throw cause
		}
		throw failure
	}

	/**
	 * Same pipeline as invoke, except that its interpreter loop is guarded: failures in a range of
	 * opcodes are routed to a handler instead of escaping. Returns only through code -8.
	 */
	fun invokeInScope(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
		val message = InternalReaderonMessage1(this, scope, continuation)
		val currentSeed = seed
		// seed or 0x62 is 24 | 0x62 = 0x7A (122). It serves as both offset and lastIndex, so the
		// program has 123 characters read from position 628 - 122 = 506 on.
		val programKey = (currentSeed or 0x62).toShort()
		val data = table!!
		val programSalt = data[41]
		val programHolder = arrayOfNulls<Any>(1)
		decode(programKey, programKey.toInt(), programSalt.toInt(), programHolder)
		val program = programHolder[0] as String
		val separatorKey: Short = 366
		val separatorLength = data[230].toShort()
		val separatorHolder = arrayOfNulls<Any>(1)
		decode(separatorKey, separatorLength.toInt(), separatorLength.toByte().toInt(), separatorHolder)
		val separator = separatorHolder[0] as String
		lateinit var failure: Throwable
		block@ do {
			// Split the encoded program into its opcode tokens.
			val parts = try {
				val splitArguments = arrayOf<Any?>(separator)
				val splitterNameHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitterNameHolder)
				val splitterClass = Class.forName(splitterNameHolder[0] as String)
				val splitNameLength = data[13].toShort()
				val splitNameHolder = arrayOfNulls<Any>(1)
				// The same split-name key as in the other three methods, so every method splits
				// with the same reflective call.
				decode((currentSeed or 0x147).toShort(), splitNameLength.toInt(), (splitNameLength.toInt() or 0x43).toByte().toInt(), splitNameHolder)
				val splitName = splitNameHolder[0] as String
				val splitParameterTypes = arrayOfNulls<Class<*>>(1)
				val splitParameterHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitParameterHolder)
				splitParameterTypes[0] = Class.forName(splitParameterHolder[0] as String)
				splitterClass.getMethod(splitName, *splitParameterTypes).invoke(program, *splitArguments) as Array<Any?>
			} catch (e: Throwable) {
				failure = e
				break@block
			}
			// Convert every token into its integer opcode.
			val opcodes = IntArray(parts.size)
			var index = 0
			while (index < parts.size) {
				val part = parts[index]
				val opcode = try {
					val parseArguments = arrayOf<Any?>(part)
					val loopSeed = seed
					val currentData = table!!
					val parserKey = currentData[427].toShort()
					val parserSalt = (-currentData[328]).toByte()
					val parserNameHolder = arrayOfNulls<Any>(1)
					// The same parser lookup as in invoke, so the opcode tokens are parsed
					// identically in all four methods.
					decode((loopSeed or 0x143).toShort(), parserKey.toInt(), parserSalt.toInt(), parserNameHolder)
					val parserClass = Class.forName(parserNameHolder[0] as String)
					val parseNameLength = currentData[10].toShort()
					val parseNameHolder = arrayOfNulls<Any>(1)
					decode(331, parseNameLength.toInt(), 74, parseNameHolder)
					val parseName = parseNameHolder[0] as String
					val parseParameterTypes = arrayOfNulls<Class<*>>(1)
					val parseParameterHolder = arrayOfNulls<Any>(1)
					decode(separatorKey, (-currentData[27]).toShort().toInt(), (-currentData[328]).toByte().toInt(), parseParameterHolder)
					parseParameterTypes[0] = Class.forName(parseParameterHolder[0] as String)
					val parsed = parserClass.getMethod(parseName, *parseParameterTypes).invoke(null, *parseArguments)
					val valueClassKey = currentData[427].toShort()
					val valueClassSalt = (-currentData[328]).toByte()
					val valueClassHolder = arrayOfNulls<Any>(1)
					decode((loopSeed or 0x143).toShort(), valueClassKey.toInt(), valueClassSalt.toInt(), valueClassHolder)
					val valueClass = Class.forName(valueClassHolder[0] as String)
					val valueNameLength = currentData[15].toShort()
					val valueNameSalt = currentData[316]
					val valueNameHolder = arrayOfNulls<Any>(1)
					decode(325, valueNameLength.toInt(), valueNameSalt.toInt(), valueNameHolder)
					valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
				} catch (e: Throwable) {
					failure = e
					break@block
				}
				opcodes[index] = opcode
				index++
			}
			// Run the opcodes on the message's interpreter; failures in a guarded range jump to the handler.
			var pc = 0
			// next is fixed before execution so that the catch below can test where the failure
			// happened.
			while (true) {
				val next = pc + 1
				try {
					when (message.execute(opcodes[pc])) {
						-16 -> { pc = 34; continue }
						-15 -> {
							// register != 0 && register == 1 is just register == 1, which jumps to
							// 23. Every other flag value jumps to 1.
							message.execute(26)
							val register = message.flag
							if (register != 0 && register == 1) {
								pc = 23
								continue
							}
							pc = 1
							continue
						}
						-14 -> {
							message.execute(11)
							// Opcode 11 provides the throwable. Throwing it inside the try means
							// the handler below can catch it when pc is in the guarded range.
							throw (message.tempValue as Throwable)
						}
						-13 -> { pc = 35; continue }
						-12 -> { pc = 37; continue }
						-11 -> {
							// Opcode 45 sets flag. Zero jumps to index 21, and anything else falls
							// through to pc + 1.
							message.execute(45)
							if (message.flag == 0) {
								pc = 21
								continue
							}
						}
						-10 -> {
							// The only writer of savedIntA, which invoke's and create's -8 cases
							// and invokeSuspend's -16 case read.
							message.operand = 1
							message.execute(2)
							message.execute(17)
							savedIntA = message.flag
						}
						-9 -> {
							// Reads savedIntB, last written by a -9 or -17 case of invoke, create
							// or invokeSuspend.
							message.operand = savedIntB
							message.execute(4)
						}
						-8 -> {
							message.execute(11)
							return message.tempValue
						}
						-7 -> { pc = 13; continue }
						-6 -> { pc = 11; continue }
						-5 -> {
							// Takes a lambda and a value, then resumes that lambda by passing the
							// value wrapped in Result.success to its invokeSuspend. The outcome is
							// stored through opcode 1.
							message.operand = 2
							message.execute(2)
							message.execute(3)
							val lambda = message.tempValue as DspreadReaderPowerOnNfcResultContinuation
							message.execute(3)
							message.currentArg = lambda.invokeSuspend(Result.success(message.tempValue))
							message.execute(1)
						}
						-4 -> {
							// Reads a public static field of a class named by decoded strings and
							// stores its value for the interpreter. invokeSuspend's -13 case
							// decodes the same two names.
							val currentData = table!!
							val holderKey = currentData[37].toShort()
							val holderNameHolder = arrayOfNulls<Any>(1)
							decode(215, holderKey.toInt(), (holderKey.toInt() or 0x35).toByte().toInt(), holderNameHolder)
							val holderClass = Class.forName(holderNameHolder[0] as String)
							val fieldNameLength = currentData[15].toShort()
							val fieldNameSalt = (-currentData[362]).toByte()
							val fieldNameHolder = arrayOfNulls<Any>(1)
							decode(205, fieldNameLength.toInt(), fieldNameSalt.toInt(), fieldNameHolder)
							message.currentArg = holderClass.getField(fieldNameHolder[0] as String).get(null)
							message.execute(1)
						}
						-3 -> {
							// Only checks that the value is this class or null before storing it
							// again. A wrong type throws ClassCastException.
							message.operand = 1
							message.execute(2)
							message.execute(3)
							message.currentArg = message.tempValue as DspreadReaderPowerOnNfcResultContinuation?
							message.execute(1)
						}
						-2 -> {
							// Takes three values, in the order lambda, value, completion, and
							// calls create on the lambda. This mirrors the parameter order of
							// create.
							message.operand = 3
							message.execute(2)
							message.execute(3)
							val lambda = message.tempValue as DspreadReaderPowerOnNfcResultContinuation
							message.execute(3)
							val value = message.tempValue
							message.execute(3)
							message.currentArg = lambda.create(value, message.tempValue as Continuation<*>)
							message.execute(1)
						}
						-1 -> { pc = 8; continue }
						else -> {}
					}
					pc = next
				} catch (e: Throwable) {
					// Guarded range: only a failure where next is 30 to 34 (pc 29 to 33) is
					// handled. For example, a throw at pc 31 gives next 32 and is handled, while
					// one at pc 35 is rethrown.
					if (next < 30 || next > 34) {
						throw e
					}
					message.currentArg = e
					message.execute(33)
					// The exception is handed to opcode 33 as currentArg, and execution resumes at
					// index 22.
					pc = 22
				}
			}
		} while (false)
		val cause = failure.cause
		if (cause != null) {
			throw cause
		}
		throw failure
	}

	/**
	 * Builds the continuation for a new run. It either constructs a fresh instance in case -3 or
	 * reuses values, and returns whatever opcode 11 leaves in tempValue when code -7 is reached.
	 */
	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		val message = InternalReaderonMessage1(this, value, completion)
		val data = table!!
		val programSalt = data[41]
		val programHolder = arrayOfNulls<Any>(1)
		// lastIndex 76 gives a 77-character program, read from position 628 - 198 = 430 on.
		decode(198, 76, programSalt.toInt(), programHolder)
		val program = programHolder[0] as String
		val separatorKey: Short = 366
		val separatorLength = data[230].toShort()
		val separatorHolder = arrayOfNulls<Any>(1)
		decode(separatorKey, separatorLength.toInt(), separatorLength.toByte().toInt(), separatorHolder)
		val separator = separatorHolder[0] as String
		lateinit var failure: Throwable
		block@ do {
			// Split the encoded program into its opcode tokens.
			val parts = try {
				val splitArguments = arrayOf<Any?>(separator)
				val splitterNameHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitterNameHolder)
				val splitterClass = Class.forName(splitterNameHolder[0] as String)
				val splitNameKey = (seed or 0x147).toShort()
				val splitNameLength = data[13].toShort()
				val splitNameHolder = arrayOfNulls<Any>(1)
				decode(splitNameKey, splitNameLength.toInt(), (splitNameLength.toInt() or 0x43).toByte().toInt(), splitNameHolder)
				val splitName = splitNameHolder[0] as String
				val splitParameterTypes = arrayOfNulls<Class<*>>(1)
				val splitParameterHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitParameterHolder)
				splitParameterTypes[0] = Class.forName(splitParameterHolder[0] as String)
				splitterClass.getMethod(splitName, *splitParameterTypes).invoke(program, *splitArguments) as Array<Any?>
			} catch (e: Throwable) {
				failure = e
				break@block
			}
			// Convert every token into its integer opcode.
			val opcodes = IntArray(parts.size)
			var index = 0
			while (index < parts.size) {
				val part = parts[index]
				val opcode = try {
					val parseArguments = arrayOf<Any?>(part)
					val currentSeed = seed
					val currentData = table!!
					val parserKey = currentData[427].toShort()
					val parserSalt = (-currentData[328]).toByte()
					val parserNameHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), parserKey.toInt(), parserSalt.toInt(), parserNameHolder)
					val parserClass = Class.forName(parserNameHolder[0] as String)
					val parseNameLength = currentData[10].toShort()
					val parseNameHolder = arrayOfNulls<Any>(1)
					decode(331, parseNameLength.toInt(), 74, parseNameHolder)
					val parseName = parseNameHolder[0] as String
					val parseParameterTypes = arrayOfNulls<Class<*>>(1)
					val parseParameterHolder = arrayOfNulls<Any>(1)
					decode(separatorKey, (-currentData[27]).toShort().toInt(), (-currentData[328]).toByte().toInt(), parseParameterHolder)
					parseParameterTypes[0] = Class.forName(parseParameterHolder[0] as String)
					val parsed = parserClass.getMethod(parseName, *parseParameterTypes).invoke(null, *parseArguments)
					val valueClassKey = currentData[427].toShort()
					val valueClassSalt = (-currentData[328]).toByte()
					val valueClassHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), valueClassKey.toInt(), valueClassSalt.toInt(), valueClassHolder)
					val valueClass = Class.forName(valueClassHolder[0] as String)
					val valueNameLength = currentData[15].toShort()
					val valueNameSalt = currentData[316]
					val valueNameHolder = arrayOfNulls<Any>(1)
					decode(325, valueNameLength.toInt(), valueNameSalt.toInt(), valueNameHolder)
					valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
				} catch (e: Throwable) {
					failure = e
					break@block
				}
				opcodes[index] = opcode
				index++
			}
			// Run the opcodes on the message's interpreter.
			var pc = 0
			while (true) {
				val next = pc + 1
				when (message.execute(opcodes[pc])) {
					-12 -> { pc = 10; continue }
					-11 -> { pc = 24; continue }
					-10 -> {
						// Opcode 19 sets flag. Zero jumps to index 23, and otherwise execution
						// falls through to pc + 1.
						message.execute(19)
						if (message.flag == 0) {
							pc = 23
							continue
						}
					}
					-9 -> {
						// Like invoke's -9 case, this overwrites the shared savedIntB.
						message.operand = 1
						message.execute(2)
						message.execute(17)
						savedIntB = message.flag
					}
					-8 -> {
						message.operand = savedIntA
						message.execute(4)
					}
					-7 -> {
						message.execute(11)
						// The cast fails with ClassCastException if the program leaves anything
						// other than a Continuation in tempValue.
						return message.tempValue as Continuation<Unit>
					}
					-6 -> { pc = 1; continue }
					-5 -> { pc = 12; continue }
					-4 -> {
						message.operand = 1
						message.execute(2)
						message.execute(3)
						val result = message.tempValue
						message.currentArg = result
						message.execute(1)
					}
					-3 -> {
						// Takes two values, a reader and a continuation, in the same order as the
						// constructor parameters, and stores the new instance.
						message.operand = 2
						message.execute(2)
						message.execute(3)
						val readerArgument = message.tempValue as DspreadReader?
						message.execute(3)
						val result = DspreadReaderPowerOnNfcResultContinuation(
							readerArgument,
							message.tempValue as Continuation<in DspreadReaderPowerOnNfcResultContinuation>?,
						)
						message.currentArg = result
						message.execute(1)
					}
					-2 -> {
						// Stores the reader field of an instance, which may be null.
						message.operand = 1
						message.execute(2)
						message.execute(3)
						val result = (message.tempValue as DspreadReaderPowerOnNfcResultContinuation).reader
						message.currentArg = result
						message.execute(1)
					}
					-1 -> { pc = 7; continue }
					else -> {}
				}
				pc = next
			}
		} while (false)
		val cause = failure.cause
		if (cause != null) {
			throw cause
		}
		throw failure
	}

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		// result.value is an internal member of Result. It is reachable only because of the
		// file-level suppression of INVISIBLE_MEMBER.
		val message = InternalReaderonMessage1(this, result.value)
		val data = table!!
		val programSalt = data[41]
		val programHolder = arrayOfNulls<Any>(1)
		// lastIndex 259 gives a 260-character program, read from position 628 - 625 = 3 on.
		decode(625, 259, programSalt.toInt(), programHolder)
		val program = programHolder[0] as String
		val separatorKey: Short = 366
		val separatorLength = data[230].toShort()
		val separatorHolder = arrayOfNulls<Any>(1)
		decode(separatorKey, separatorLength.toInt(), separatorLength.toByte().toInt(), separatorHolder)
		val separator = separatorHolder[0] as String
		lateinit var failure: Throwable
		block@ do {
			// Split the encoded program into its opcode tokens.
			val parts = try {
				val splitArguments = arrayOf<Any?>(separator)
				val splitterNameHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitterNameHolder)
				val splitterClass = Class.forName(splitterNameHolder[0] as String)
				val splitNameKey = (seed or 0x147).toShort()
				val splitNameLength = data[13].toShort()
				val splitNameHolder = arrayOfNulls<Any>(1)
				decode(splitNameKey, splitNameLength.toInt(), (splitNameLength.toInt() or 0x43).toByte().toInt(), splitNameHolder)
				val splitName = splitNameHolder[0] as String
				val splitParameterTypes = arrayOfNulls<Class<*>>(1)
				val splitParameterHolder = arrayOfNulls<Any>(1)
				decode(separatorKey, (-data[27]).toShort().toInt(), (-data[328]).toByte().toInt(), splitParameterHolder)
				splitParameterTypes[0] = Class.forName(splitParameterHolder[0] as String)
				splitterClass.getMethod(splitName, *splitParameterTypes).invoke(program, *splitArguments) as Array<Any?>
			} catch (e: Throwable) {
				failure = e
				break@block
			}
			// Convert every token into its integer opcode.
			val opcodes = IntArray(parts.size)
			var index = 0
			while (index < parts.size) {
				val part = parts[index]
				val opcode = try {
					val parseArguments = arrayOf<Any?>(part)
					val currentSeed = seed
					val currentData = table!!
					val parserKey = currentData[427].toShort()
					val parserSalt = (-currentData[328]).toByte()
					val parserNameHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), parserKey.toInt(), parserSalt.toInt(), parserNameHolder)
					val parserClass = Class.forName(parserNameHolder[0] as String)
					val parseNameLength = currentData[10].toShort()
					val parseNameHolder = arrayOfNulls<Any>(1)
					decode(331, parseNameLength.toInt(), 74, parseNameHolder)
					val parseName = parseNameHolder[0] as String
					val parseParameterTypes = arrayOfNulls<Class<*>>(1)
					val parseParameterHolder = arrayOfNulls<Any>(1)
					decode(separatorKey, (-currentData[27]).toShort().toInt(), (-currentData[328]).toByte().toInt(), parseParameterHolder)
					parseParameterTypes[0] = Class.forName(parseParameterHolder[0] as String)
					val parsed = parserClass.getMethod(parseName, *parseParameterTypes).invoke(null, *parseArguments)
					val valueClassKey = currentData[427].toShort()
					val valueClassSalt = (-currentData[328]).toByte()
					val valueClassHolder = arrayOfNulls<Any>(1)
					decode((currentSeed or 0x143).toShort(), valueClassKey.toInt(), valueClassSalt.toInt(), valueClassHolder)
					val valueClass = Class.forName(valueClassHolder[0] as String)
					val valueNameLength = currentData[15].toShort()
					val valueNameSalt = currentData[316]
					val valueNameHolder = arrayOfNulls<Any>(1)
					decode(325, valueNameLength.toInt(), valueNameSalt.toInt(), valueNameHolder)
					valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
				} catch (e: Throwable) {
					failure = e
					break@block
				}
				opcodes[index] = opcode
				index++
			}
			// Run the opcodes on the message's interpreter; failures in a guarded range jump to the handler.
			var pc = 0
			while (true) {
				val next = pc + 1
				try {
					when (message.execute(opcodes[pc])) {
						-33 -> { pc = 74; continue }
						-32 -> {
							// Opcode 26 sets flag. A non-zero flag jumps to 15, and zero leaves
							// the when and lands on index 13.
							message.execute(26)
							if (message.flag != 0) {
								pc = 15
								continue
							}
						}
						-31 -> { pc = 69; continue }
						-30 -> {
							message.execute(26)
							val register = message.flag
							// The condition reduces to register != 80. For example, flag 49 jumps
							// to 15, while flag 80 leaves the when and goes to index 13.
							if (!(register != 49 && register == 80)) {
								pc = 15
								continue
							}
						}
						-29 -> { pc = 64; continue }
						-28 -> {
							// Any flag except 11 jumps to 61, and exactly 11 jumps to 24.
							message.execute(26)
							if (message.flag != 11) {
								pc = 61
								continue
							}
							pc = 24
							continue
						}
						-27 -> { pc = 65; continue }
						-26 -> { pc = 67; continue }
						-25 -> {
							// Opcode 19 sets flag. Zero jumps to 60, and anything else goes to pc
							// + 1.
							message.execute(19)
							if (message.flag == 0) {
								pc = 60
								continue
							}
							pc = next
							continue
						}
						-24 -> { pc = 70; continue }
						-23 -> { pc = 72; continue }
						-22 -> {
							// Opcode 9 sets flag. Zero jumps to 51, and anything else goes to pc +
							// 1.
							message.execute(9)
							if (message.flag == 0) {
								pc = 51
								continue
							}
							pc = next
							continue
						}
						-21 -> {
							message.execute(11)
							// Thrown inside the try, so the handler catches it when next is 47 to
							// 52.
							throw (message.tempValue as Throwable)
						}
						-20 -> { pc = 1; continue }
						-19 -> { pc = 37; continue }
						-18 -> {
							message.execute(19)
							if (message.flag == 0) {
								pc = 35
								continue
							}
							pc = next
							continue
						}
						-17 -> {
							message.operand = 1
							message.execute(2)
							message.execute(17)
							// Another writer of the shared savedIntB, alongside invoke and create.
							savedIntB = message.flag
							pc = next
							continue
						}
						-16 -> {
							message.operand = savedIntA
							message.execute(4)
							pc = next
							continue
						}
						-15 -> { pc = 27; continue }
						-14 -> {
							message.execute(11)
							// The method's normal exit. Opcode 11 has just filled tempValue.
							return message.tempValue
						}
						-13 -> {
							val currentData = table!!
							val holderKey = currentData[37].toShort()
							val holderNameHolder = arrayOfNulls<Any>(1)
							// The same decode arguments as invokeInScope's -4 case, so both read
							// the same static field.
							decode(215, holderKey.toInt(), (holderKey.toInt() or 0x35).toByte().toInt(), holderNameHolder)
							val holderClass = Class.forName(holderNameHolder[0] as String)
							val fieldNameLength = currentData[15].toShort()
							val fieldNameSalt = (-currentData[362]).toByte()
							val fieldNameHolder = arrayOfNulls<Any>(1)
							decode(205, fieldNameLength.toInt(), fieldNameSalt.toInt(), fieldNameHolder)
							message.currentArg = holderClass.getField(fieldNameHolder[0] as String).get(null)
							message.execute(1)
							pc = next
							continue
						}
						-12 -> { pc = 52; continue }
						-11 -> { pc = 17; continue }
						-10 -> {
							message.operand = 1
							message.execute(2)
							message.execute(3)
							(message.tempValue as CardListener).onCardDetected()
							pc = next
							continue
						}
						-9 -> { pc = 75; continue }
						-8 -> { pc = 77; continue }
						-7 -> {
							message.execute(9)
							if (message.flag == 0) {
								pc = 12
								continue
							}
							pc = next
							continue
						}
						-6 -> {
							message.operand = 1
							message.execute(2)
							message.execute(3)
							// Stores the card listener that DspreadReader.cardListenerOf derives
							// from a possibly null reader. A later -10 case can then call
							// onCardDetected on it.
							message.currentArg = DspreadReader.cardListenerOf(message.tempValue as DspreadReader?)
							message.execute(1)
							pc = next
							continue
						}
						-5 -> {
							message.operand = 1
							message.execute(2)
							message.execute(3)
							message.currentArg = (message.tempValue as DspreadReaderPowerOnNfcResultContinuation).reader
							message.execute(1)
							pc = next
							continue
						}
						-4 -> {
							// Calls a static one-argument method found by decoded names, passing
							// it one value. Its return value is not kept.
							message.operand = 1
							message.execute(2)
							message.execute(3)
							val argument = message.tempValue
							try {
								val callArguments = arrayOf<Any?>(argument)
								val currentData = table!!
								val targetKey = (-currentData[19]).toShort()
								val targetNameHolder = arrayOfNulls<Any>(1)
								decode(257, targetKey.toInt(), (targetKey.toInt() or 0x31).toByte().toInt(), targetNameHolder)
								val targetClass = Class.forName(targetNameHolder[0] as String)
								val callNameLength = currentData[301].toShort()
								val callNameHolder = arrayOfNulls<Any>(1)
								decode(243, callNameLength.toInt(), 72, callNameHolder)
								val callName = callNameHolder[0] as String
								val callParameterTypes = arrayOfNulls<Class<*>>(1)
								val callParameterHolder = arrayOfNulls<Any>(1)
								// Uses offset 230 rather than separatorKey 366, so this parameter
								// type name is decoded from a different part of the table than the
								// split's.
								decode(230, (-currentData[27]).toShort().toInt(), (-currentData[328]).toByte().toInt(), callParameterHolder)
								callParameterTypes[0] = Class.forName(callParameterHolder[0] as String)
								targetClass.getMethod(callName, *callParameterTypes).invoke(null, *callArguments)
								pc = next
								continue
							} catch (e: Throwable) {
								// Unwraps the reflective wrapper before rethrowing. The outer
								// catch still applies, so a failure with next between 47 and 52
								// goes to the handler.
								val cause = e.cause
								if (cause != null) {
									throw cause
								}
								throw e
							}
						}
						-3 -> {
							message.operand = 1
							message.execute(2)
							message.execute(3)
							// Passes this instance's label as the operand of opcode 4.
							message.operand = (message.tempValue as DspreadReaderPowerOnNfcResultContinuation).label
							message.execute(4)
							pc = next
							continue
						}
						-2 -> {
							val staticResult = try {
								val currentSeed = seed
								val classKey = table!![0].toShort()
								val classNameHolder = arrayOfNulls<Any>(1)
								// seed or 0x126 is 24 | 0x126 = 0x13E (318), so the class name is
								// read from position 628 - 318 = 310 on.
								decode((currentSeed or 0x126).toShort(), classKey.toInt(), (classKey.toInt() or 0x17).toByte().toInt(), classNameHolder)
								val targetClass = Class.forName(classNameHolder[0] as String)
								val methodNameHolder = arrayOfNulls<Any>(1)
								// lastIndex seed - 3 = 21 gives a 22-character method name, and
								// seed or 0x23 gives start 59.
								decode(278, (currentSeed - 3).toShort().toInt(), (currentSeed or 0x23).toByte().toInt(), methodNameHolder)
								targetClass.getMethod(methodNameHolder[0] as String).invoke(null)
							} catch (e: Throwable) {
								val cause = e.cause
								if (cause != null) {
									throw cause
								}
								throw e
							}
							message.currentArg = staticResult
							message.execute(1)
							pc = next
							continue
						}
						-1 -> { pc = 19; continue }
						else -> {
							// Non-negative and unlisted codes advance one opcode.
							pc = next
							continue
						}
					}
					pc = 13
				} catch (e: Throwable) {
					// Handled only when next is 47 to 52, that is, a failure at pc 46 to 51.
					// Anything else propagates to the caller.
					if (next < 47 || next > 52) {
						throw e
					}
					message.currentArg = e
					message.execute(33)
					// The exception goes to opcode 33 as currentArg, and execution resumes at
					// index 36.
					pc = 36
				}
			}
		} while (false)
		val cause = failure.cause
		if (cause != null) {
			throw cause
		}
		throw failure
	}

	companion object {
		/**
		 * Combined with fixed constants by OR to form decode offsets and starts. Every such key
		 * above assumes loadTable has set it to 24.
		 */
		private var seed: Int = 0
		/**
		 * The byte source for every decode call. The indexes read here go up to 427, and decode
		 * reads further on from its start position.
		 */
		private var table: ByteArray? = null

		/**
		 * Property initializers and init blocks run in source order. seed and table are declared
		 * above this block, so their defaults do not overwrite loadTable's values. Moving them
		 * below it would reset them to 0 and null.
		 */
		init {
			loadTable()
		}

		/**
		 * Shared by all instances and all four methods through the interpreter's store and load
		 * cases. A call on one instance can therefore change what another reads.
		 */
		private var savedIntA: Int = 0
		private var savedIntB: Int = 1

		// Decodes a string out of the table and stores it in holder[0].
		private fun decode(offset: Short, lastIndex: Int, start: Int, holder: Array<Any?>) {
			// The first output byte is start + 44. Each later byte subtracts the next table byte
			// and 3 from the running value.
			var value = start + 44
			val data = table
			// lastIndex is inclusive, so for example lastIndex 76 yields 77 bytes.
			val length = lastIndex + 1
			// position is incremented before each read, so the first table byte used is 629 -
			// offset.
			var position = 628 - offset
			val bytes = ByteArray(length)
			var index: Int
			// With no table, the first byte is computed from position and length instead. Any
			// later byte still needs the table through data!!.
			if (data == null) {
				value = position + -length - 3
				index = 0
			} else {
				index = 0
			}
			while (true) {
				val nextIndex = index + 1
				// value is an unbounded Int, and toByte keeps only its low 8 bits. For example, a
				// running value of 300 is written as 44.
				bytes[index] = value.toByte()
				if (nextIndex == length) {
					// ISO-8859-1 maps each byte to exactly one char, so the string length equals
					// lastIndex + 1.
					holder[0] = String(bytes, Charsets.ISO_8859_1)
					return
				}
				position++
				value = value + -data!![position] - 3
				index = nextIndex
			}
		}

		/**
		 * Called from the companion's init. Calling it again replaces the shared table and resets
		 * seed.
		 */
		internal fun loadTable() {
			val bytes = ByteArray(731)
			// ISO-8859-1 turns each character of the literal into one byte. arraycopy copies
			// exactly 731 bytes and throws if the source is shorter.
			System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 731)
			table = bytes
			// Set after the table, and only here.
			seed = 24
		}
	}
}
