@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package io.weldaria.softpos.library

import android.graphics.Color
import android.widget.ExpandableListView
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body whose steps come from an opcode list decoded at run time;
 * every opcode is executed by [readCard], which keeps the interpreter state.
 */
internal class CardReaderCoroutine(argument: Any?, continuation: Continuation<in CardReaderCoroutine>?) :
	SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

	// fields
	private var state:		Int = 0

	private var argument:		Any? = null

	init {
		this.argument=argument
	}


	// functions
	override fun invoke(p1: Any?, p2: Any?): Any? {
		val card = readCard(this, p1, p2)
		val data = encodedStrings!!
		val receiverText = decodeRaw((-data[1]).toByte().toInt(), (seed and 0x17c).toShort().toInt(), data[8].toInt())
		val argumentText = decodeRaw((seed and 0x14e).toByte().toInt(), data[8].toInt(), (data[8].toInt() or 0x230).toShort().toInt())

		// the opcode list is produced from the two decoded strings via reflection
		val elements = try {
			val targetClass = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			val methodName = decodeRaw(data[184].toInt(), data[102].toInt(), 545)
			val parameterType = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			targetClass.getMethod(methodName, parameterType).invoke(receiverText, argumentText) as Array<*>
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		val codes = IntArray(elements.size)
		for (index in elements.indices) {
			codes[index] = try {
				val table = encodedStrings!!
				val converterClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				val converterName = decodeRaw(table[8].toInt(), table[55].toInt(), 525)
				val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 560))
				val converted = converterClass.getMethod(converterName, parameterType).invoke(null, elements[index])
				val valueClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				valueClass.getMethod(decodeRaw(table[17].toInt(), table[6].toInt(), (table[6].toInt() or 0x200).toShort().toInt())).invoke(converted) as Int
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}

		var pc = 0
		loop@ while (true) {
			val step = pc + 1
			try {
				val opcode = card.execute(codes[pc])
				pc = 13
				when (opcode) {
					-15 -> {
						pc = 35
						continue@loop
					}
					-14 -> {
						card.execute(7)
						if (card.flag != 0) {
							pc = 1
							continue@loop
						}
						pc = 26
						continue@loop
					}
					-13 -> {
						card.execute(13)
						throw card.lastPopped as Throwable
					}
					-12 -> {
						pc = 36
						continue@loop
					}
					-11 -> {
						pc = 38
						continue@loop
					}
					-10 -> {
						card.execute(25)
						if (card.flag == 0) {
							pc = 24
							continue@loop
						}
					}
					-9 -> {
						card.offset = 1
						card.execute(3)
						card.execute(10)
						savedValue = card.flag
					}
					-8 -> {
						card.offset = stateToken
						card.execute(5)
					}
					-7 -> {
						card.execute(13)
						return card.lastPopped
					}
					-6 -> {
						pc = 15
						continue@loop
					}
					-5 -> continue@loop
					-4 -> {
						card.offset = 3
						card.execute(3)
						card.execute(4)
						val instance = card.lastPopped as CardReaderCoroutine?
						card.execute(4)
						val coroutineScope = card.lastPopped as CoroutineScope?
						card.execute(4)
						card.current = instance!!.invokeScoped(coroutineScope, card.lastPopped as Continuation<Unit>?)
						card.execute(1)
					}
					-3 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = card.lastPopped
						card.execute(1)
					}
					-2 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = card.lastPopped
						card.execute(1)
					}
					-1 -> {
						pc = 8
						continue@loop
					}
					else -> {}
				}
				pc = step
			} catch (e: Throwable) {
				if (step < 32 || step > 35) {
					throw e
				}
				card.current = e
				card.execute(30)
				pc = 25
			}
		}
	}

	fun invokeScoped(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
		val card = readCard(this, scope, continuation)
		val data = encodedStrings!!
		val receiverText = decodeRaw((-data[1]).toByte().toInt(), (seed and 0x39f).toShort().toInt(), 172)
		val argumentText = decodeRaw((seed and 0x14e).toByte().toInt(), data[8].toInt(), (data[8].toInt() or 0x230).toShort().toInt())

		val elements = try {
			val targetClass = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			val methodName = decodeRaw(data[184].toInt(), data[102].toInt(), 545)
			val parameterType = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			targetClass.getMethod(methodName, parameterType).invoke(receiverText, argumentText) as Array<*>
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		val codes = IntArray(elements.size)
		for (index in elements.indices) {
			codes[index] = try {
				val table = encodedStrings!!
				val converterClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				val converterName = decodeRaw(table[8].toInt(), table[55].toInt(), 525)
				val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 560))
				val converted = converterClass.getMethod(converterName, parameterType).invoke(null, elements[index])
				val valueClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				valueClass.getMethod(decodeRaw(table[17].toInt(), table[6].toInt(), (table[6].toInt() or 0x200).toShort().toInt())).invoke(converted) as Int
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}

		var pc = 0
		loop@ while (true) {
			val step = pc + 1
			try {
				when (card.execute(codes[pc])) {
					-19 -> {
						pc = 44
						continue@loop
					}
					-18 -> {
						card.execute(7)
						if (card.flag != 16) {
							pc = 1
							continue@loop
						}
						pc = 34
						continue@loop
					}
					-17 -> {
						card.execute(13)
						throw card.lastPopped as Throwable
					}
					-16 -> {
						pc = 45
						continue@loop
					}
					-15 -> {
						pc = 47
						continue@loop
					}
					-14 -> {
						card.execute(25)
						if (card.flag == 0) {
							pc = 32
							continue@loop
						}
					}
					-13 -> {
						pc = 12
						continue@loop
					}
					-12 -> {
						pc = 22
						continue@loop
					}
					-11 -> {
						card.execute(25)
						if (card.flag == 0) {
							pc = 21
							continue@loop
						}
					}
					-10 -> {
						card.offset = 1
						card.execute(3)
						card.execute(10)
						savedValue = card.flag
					}
					-9 -> {
						card.offset = stateToken
						card.execute(5)
					}
					-8 -> {
						card.execute(13)
						return card.lastPopped
					}
					-7 -> {
						pc = 23
						continue@loop
					}
					-6 -> {
						pc = 14
						continue@loop
					}
					-5 -> {
						card.offset = 2
						card.execute(3)
						card.execute(4)
						val instance = card.lastPopped as CardReaderCoroutine?
						card.execute(4)
						card.current = instance!!.invokeSuspend(Result.success(card.lastPopped))
						card.execute(1)
					}
					-4 -> {
						val table = encodedStrings!!
						val holderClass = Class.forName(decodeRaw(table[7].toInt(), table[4].toInt(), table[38].toInt()))
						val fieldName = decodeRaw(table[805].toInt(), table[6].toInt(), table[6].toInt())
						card.current = holderClass.getField(fieldName).get(null)
						card.execute(1)
					}
					-3 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = card.lastPopped as CardReaderCoroutine?
						card.execute(1)
					}
					-2 -> {
						card.offset = 3
						card.execute(3)
						card.execute(4)
						val instance = card.lastPopped as CardReaderCoroutine?
						card.execute(4)
						val value = card.lastPopped
						card.execute(4)
						card.current = instance!!.create(value, card.lastPopped as Continuation<*>)
						card.execute(1)
					}
					-1 -> {
						pc = 9
						continue@loop
					}
					else -> {}
				}
				pc = step
			} catch (e: Throwable) {
				if (step < 40 || step > 44) {
					throw e
				}
				card.current = e
				card.execute(30)
				pc = 33
			}
		}
	}

	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		val card = readCard(this, value, completion)
		val data = encodedStrings!!
		val first = (-data[1]).toByte()
		val receiverText = decodeRaw(first.toInt(), (first - 3).toShort().toInt(), (seed and 0x3f6).toShort().toInt())
		val argumentText = decodeRaw((seed and 0x14e).toByte().toInt(), data[8].toInt(), (data[8].toInt() or 0x230).toShort().toInt())

		val elements = try {
			val targetClass = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			val methodName = decodeRaw(data[184].toInt(), data[102].toInt(), 545)
			val parameterType = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			targetClass.getMethod(methodName, parameterType).invoke(receiverText, argumentText) as Array<*>
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		val codes = IntArray(elements.size)
		for (index in elements.indices) {
			codes[index] = try {
				val table = encodedStrings!!
				val converterClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				val converterName = decodeRaw(table[8].toInt(), table[55].toInt(), 525)
				val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 560))
				val converted = converterClass.getMethod(converterName, parameterType).invoke(null, elements[index])
				val valueClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				valueClass.getMethod(decodeRaw(table[17].toInt(), table[6].toInt(), (table[6].toInt() or 0x200).toShort().toInt())).invoke(converted) as Int
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}

		var pc = 0
		loop@ while (true) {
			var step = pc + 1
			when (card.execute(codes[pc])) {
				-12 -> {
					pc = 10
					continue@loop
				}
				-11 -> {
					pc = 22
					continue@loop
				}
				-10 -> {
					card.execute(20)
					if (card.flag == 0) {
						step = 21
					}
				}
				-9 -> {
					card.offset = 1
					card.execute(3)
					card.execute(10)
					stateToken = card.flag
				}
				-8 -> {
					card.offset = savedValue
					card.execute(5)
				}
				-7 -> {
					card.execute(13)
					return card.lastPopped as Continuation<Unit>
				}
				-6 -> {
					pc = 1
					continue@loop
				}
				-5 -> {
					pc = 12
					continue@loop
				}
				-4 -> {
					card.offset = 1
					card.execute(3)
					card.execute(4)
					card.current = card.lastPopped
					card.execute(1)
				}
				-3 -> {
					card.offset = 2
					card.execute(3)
					card.execute(4)
					val nextArgument = card.lastPopped
					card.execute(4)
					card.current = CardReaderCoroutine(nextArgument, card.lastPopped as Continuation<CardReaderCoroutine>?)
					card.execute(1)
				}
				-2 -> {
					card.offset = 1
					card.execute(3)
					card.execute(4)
					card.current = (card.lastPopped as CardReaderCoroutine).argument
					card.execute(1)
				}
				-1 -> {
					pc = 7
					continue@loop
				}
				else -> {}
			}
			pc = step
		}
	}

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		val card = readCard(this, result.value)
		val data = encodedStrings!!
		val receiverText = decodeRaw((-data[1]).toByte().toInt(), (seed + 1).toShort().toInt(), 812)
		val argumentText = decodeRaw((seed and 0x14e).toByte().toInt(), data[8].toInt(), (data[8].toInt() or 0x230).toShort().toInt())

		val elements = try {
			val targetClass = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			val methodName = decodeRaw(data[184].toInt(), data[102].toInt(), 545)
			val parameterType = Class.forName(decodeRaw(data[9].toInt(), data[27].toInt(), 560))
			targetClass.getMethod(methodName, parameterType).invoke(receiverText, argumentText) as Array<*>
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		val codes = IntArray(elements.size)
		for (index in elements.indices) {
			codes[index] = try {
				val table = encodedStrings!!
				val converterClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				val converterName = decodeRaw(table[8].toInt(), table[55].toInt(), 525)
				val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 560))
				val converted = converterClass.getMethod(converterName, parameterType).invoke(null, elements[index])
				val valueClass = Class.forName(decodeRaw(table[9].toInt(), table[11].toInt(), (table[11].toInt() or 0x20d).toShort().toInt()))
				valueClass.getMethod(decodeRaw(table[17].toInt(), table[6].toInt(), (table[6].toInt() or 0x200).toShort().toInt())).invoke(converted) as Int
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}

		var pc = 0
		loop@ while (true) {
			val step = pc + 1
			try {
				when (card.execute(codes[pc])) {
					-38 -> {
						pc = 71
						continue@loop
					}
					-37 -> {
						card.execute(7)
						if (card.flag != 34) {
							pc = 39
							continue@loop
						}
						pc = 50
						continue@loop
					}
					-36 -> {
						pc = 66
						continue@loop
					}
					-35 -> {
						card.execute(7)
						val flag = card.flag
						if (flag != 30 && flag == 94) {
							pc = 55
							continue@loop
						}
						pc = 30
						continue@loop
					}
					-34 -> {
						pc = 25
						continue@loop
					}
					-33 -> {
						pc = 65
						continue@loop
					}
					-32 -> {
						card.execute(25)
						if (card.flag == 0) {
							pc = 64
							continue@loop
						}
					}
					-31 -> {
						card.offset = 1
						card.execute(3)
						card.execute(10)
						savedValue = card.flag
					}
					-30 -> {
						card.offset = stateToken
						card.execute(5)
					}
					-29 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.offset = card.lastPopped!!.hashCode()
						card.execute(5)
					}
					-28 -> {
						pc = 72
						continue@loop
					}
					-27 -> {
						pc = 74
						continue@loop
					}
					-26 -> {
						card.execute(20)
						if (card.flag == 0) {
							pc = 48
							continue@loop
						}
					}
					-25 -> {
						card.offset = 1
						card.execute(3)
						card.execute(10)
						stateToken = card.flag
					}
					-24 -> {
						card.offset = savedValue
						card.execute(5)
					}
					-23 -> {
						card.execute(13)
						return card.lastPopped
					}
					-22 -> {
						pc = 1
						continue@loop
					}
					-21 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						val value = card.lastPopped
						val created = try {
							val table = encodedStrings!!
							val createdClass = Class.forName(decodeRaw(table[9].toInt(), table[469].toInt(), 272))
							val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 560))
							createdClass.getDeclaredConstructor(parameterType).newInstance(value)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						card.current = created
						card.execute(1)
					}
					-20 -> {
						card.current = "call to 'resume' before 'invoke' with coroutine"
						card.execute(1)
					}
					-19 -> {
						card.execute(13)
						throw card.lastPopped as Throwable
					}
					-18 -> {
						val created = try {
							val table = encodedStrings!!
							val length = table[284].toInt()
							Class.forName(decodeRaw(table[7].toInt(), length, (length or 0x110).toShort().toInt()))
								.getDeclaredConstructor().newInstance()
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						card.current = created
						card.execute(1)
					}
					-17 -> {
						pc = 30
						continue@loop
					}
					-16 -> {
						pc = 41
						continue@loop
					}
					-15 -> {
						pc = 67
						continue@loop
					}
					-14 -> {
						pc = 69
						continue@loop
					}
					-13 -> {
						card.execute(12)
						if (card.flag == 0) {
							pc = 24
							continue@loop
						}
					}
					-12 -> {
						card.offset = 3
						card.execute(3)
						card.execute(4)
						val target = card.lastPopped
						card.execute(4)
						val firstArgument = card.lastPopped
						card.execute(4)
						val secondArgument = card.lastPopped
						val returned = try {
							val table = encodedStrings!!
							val targetClass = Class.forName(decodeRaw(table[7].toInt(), table[284].toInt(), 409))
							val methodName = decodeRaw(table[51].toInt(), table[55].toInt(), 376)
							val firstType = Class.forName(decodeRaw(table[7].toInt(), (table[384] - 1).toShort().toInt(), 370))
							val secondType = Class.forName(decodeRaw(table[7].toInt(), table[296].toInt(), 334))
							targetClass.getMethod(methodName, firstType, secondType).invoke(target, firstArgument, secondArgument)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						card.current = returned
						card.execute(1)
					}
					-11 -> {
						card.offset = 2
						card.execute(3)
						card.execute(4)
						val instance = card.lastPopped as CardReaderCoroutine?
						card.execute(10)
						instance!!.state = card.flag
					}
					-10 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = card.lastPopped
						card.execute(1)
					}
					-9 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = card.lastPopped
						card.execute(1)
					}
					-8 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						val value = card.lastPopped
						card.current = Result.success<Any?>(value)
						card.execute(1)
					}
					-7 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						val target = card.lastPopped
						val returned = try {
							var lookup: Any? = MethodLookup.getCached(-1959369372)
							if (lookup == null) {
								lookup = MethodLookup.resolve(Color.rgb(0, 0, 0) + 16781907,
									(44116 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
									42 - ExpandableListView.getPackedPositionGroup(0L),
									533189679, false, "",
									arrayOf<Class<*>>())
							}
							(lookup as Method).invoke(target)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						card.current = returned
						card.execute(1)
					}
					-6 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.current = (card.lastPopped as CardReaderCoroutine).argument
						card.execute(1)
					}
					-5 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						val value = card.lastPopped
						try {
							val table = encodedStrings!!
							val targetClass = Class.forName(decodeRaw(table[7].toInt(), table[22].toInt(), 451))
							val methodName = decodeRaw(table[48].toInt(), table[17].toInt(), 437)
							val parameterType = Class.forName(decodeRaw(table[9].toInt(), table[27].toInt(), 424))
							targetClass.getMethod(methodName, parameterType).invoke(null, value)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					}
					-4 -> {
						card.execute(7)
						val flag = card.flag
						if (flag != 0) {
							if (flag != 1) {
								pc = 32
								continue@loop
							}
							pc = 27
							continue@loop
						}
						pc = 6
						continue@loop
					}
					-3 -> {
						card.offset = 1
						card.execute(3)
						card.execute(4)
						card.offset = (card.lastPopped as CardReaderCoroutine).state
						card.execute(5)
					}
					-2 -> {
						val returned = try {
							val table = encodedStrings!!
							val targetClass = Class.forName(decodeRaw(table[7].toInt(), (seed and 0x2c).toShort().toInt(), 512))
							targetClass.getMethod(decodeRaw(table[27].toInt(), table[345].toInt(), 472)).invoke(null)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						card.current = returned
						card.execute(1)
					}
					-1 -> {
						pc = 35
						continue@loop
					}
					else -> {}
				}
				pc = step
			} catch (e: Throwable) {
				if (step < 51 || step > 55) {
					throw e
				}
				card.current = e
				card.execute(30)
				pc = 49
			}
		}
	}

	companion object {

		// fields
		private var encodedStrings: ByteArray? = null

		private var seed: Int = 0

		private var savedValue: Int = 0

		private var stateToken: Int = 0

		// initializers
		init {
			seed = 0
			initEncodedStrings()
			savedValue = 0
			stateToken = 1
		}

		internal fun initEncodedStrings() {
			val field = ByteArray(936)
			System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, field, 0, 936)
			encodedStrings = field
			seed = 251
		}

		private fun decodeRaw(dataOperand1: Int, dataOperand2: Int, instructionStart: Int): String {
			val result = arrayOfNulls<Any>(1)
			decodeString(dataOperand1, dataOperand2, instructionStart, result)
			return result[0] as String
		}

		/**
		 * Rebuilds a string of [dataOperand2] + 1 characters from the deltas stored in the encoded table,
		 * starting at index 816 - [instructionStart], and stores it in out[0].
		 */
		private fun decodeString(dataOperand1: Int, dataOperand2: Int, instructionStart: Int, out: Array<Any?>) {
			var position = 816 - instructionStart
			var value = 118 - dataOperand1
			val data = encodedStrings
			val bytes = ByteArray(dataOperand2 + 1)
			var delta: Int
			var index: Int
			if (data == null) {
				delta = value
				value = dataOperand2
				index = 0
			} else {
				bytes[0] = value.toByte()
				index = 1
				if (dataOperand2 == 0) {
					out[0] = String(bytes, Charsets.ISO_8859_1)
					return
				}
				delta = data[position].toInt()
			}
			while (true) {
				position++
				value = value + delta - 6
				val slot = index
				bytes[slot] = value.toByte()
				index = slot + 1
				if (slot == dataOperand2) {
					break
				}
				delta = data!![position].toInt()
			}
			out[0] = String(bytes, Charsets.ISO_8859_1)
		}
	}

}
