/*
 * Runs five routines, and each one builds an int program by reflection and steps it through an
 * IntegrityInterpreter. Callers use verify, current or the execute overloads, which all call
 * dispatch, and dispatch picks a routine from op + key1. Each routine decodes text from the byte
 * table loaded by the static initializer, turns that text into opcodes through reflection, then
 * loops on step until an opcode returns or throws. The routines share state only through
 * rootState, cachedState, stateValue and reconciliationFlag, so what one routine reads depends on
 * which routines ran before it.
 */
package io.weldaria.terminalsdk.utils;

/**
 * Has only static members, and the private constructor stops instances from being made.
 */
public final class IntegrityState {
	/**
	 * Empty array that runBuild's opcode -5 passes to the interpreter as objectInput before
	 * step(33).
	 */
	private static final int[] table = {};
	/**
	 * Set to 10 by initData; the routines OR it with constants to get decodeString offsets, so it
	 * must be set before any decode runs.
	 */
	private static int stateSeed = 0;
	/**
	 * Byte table that every decodeString call reads from; initData fills it when the class loads.
	 */
	private static byte[] data = null;
	/**
	 * Written by runBind and runReconciliation as intResult != 0, and read by runInflate as 1 or
	 * 0.
	 */
	private static volatile boolean reconciliationFlag;
	/**
	 * Written by runBuild and runReconciliation, and read by runBuild and runRoot through intInput
	 * and step(8).
	 */
	private static volatile int stateValue;
	/**
	 * Starts at 62 from the static initializer; runBuild, runInflate, runRoot and
	 * runReconciliation overwrite it, and runBuild and runBind read it.
	 */
	private static int rootState;
	/**
	 * Starts at 1; runBuild and runBind write it, and runBuild, runInflate, runRoot and
	 * runReconciliation load it into the interpreter.
	 */
	private static int cachedState;

	private IntegrityState() {
	}

	static {
		// Must run first, because every later decode needs data and stateSeed; the field
		// initializers above run earlier in textual order and set them to null and 0.
		initData();
		rootState = 0;
		cachedState = 1;
		// 1 - -63 - 2 evaluates to 62, so rootState becomes 62 % 128 = 62.
		int seed = 1 - -63 - 2;
		rootState = seed % 128;
		int parity = seed % 2;
	}

	/**
	 * Selected by dispatch when op + key1 falls outside 1 to 4, for example 0 from execute(int,
	 * int); args[0] and args[1] become the interpreter's two constructor arguments.
	 */
	private final static Object runBuild(final Object[] args) {
		try {
			int pc = 0;
			// Both casts throw if args has fewer than two entries or if they are not Numbers; the
			// outer catch rethrows that failure.
			int rounds = ((Number) args[0]).intValue();
			int verification = ((Number) args[1]).intValue();
			final IntegrityInterpreter machine = new IntegrityInterpreter(rounds, verification);
			Object[] receiverOut = new Object[1];
			// The receiver text is decoded from fixed offsets; its reflected method, called with
			// argumentText, gives the opcode elements.
			decodeString((short) 184, (short) 451, (byte) 73, receiverOut);
			String receiverText = (String) receiverOut[0];
			short sharedStart = (short) 136;
			// Index 46 of the table gives the argument's end, and that value OR 0x4a is its
			// decoding key.
			byte[] bytes = data;
			short argumentEnd = (short) bytes[46];
			Object[] argumentOut = new Object[1];
			decodeString(sharedStart, argumentEnd, (byte) (argumentEnd | 0x4a), argumentOut);
			String argumentText = (String) argumentOut[0];
			Throwable failure;
			decode: {
				// Builds the opcode table through reflection, then runs it on the interpreter.
				Object[] opcodes;
				// Any failure while resolving or invoking the reflected method is saved in
				// failure, and the labeled break skips both the conversion and the run loop.
				try {
					Object[] invokeArgs = {argumentText};
					Object[] textClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], textClassName);
					Class<?> textClass = Class.forName((String) textClassName[0]);
					Object[] methodName = new Object[1];
					decodeString((short) 151, bytes[14], bytes[9], methodName);
					Object[] paramClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], paramClassName);
					Class<?>[] paramTypes = {Class.forName((String) paramClassName[0])};
					opcodes = (Object[]) textClass.getMethod((String) methodName[0], paramTypes).invoke(receiverText, invokeArgs);
				} catch (Throwable exc) {
					failure = exc;
					break decode;
				}
				// Converts each element in two reflective calls: a static factory on a decoded
				// class that takes the element, then a no-argument accessor whose Integer result
				// goes into nums.
				int[] nums = new int[opcodes.length];
				for (int i = 0; i < opcodes.length; i++) {
					Object opcode = opcodes[i];
					int value;
					try {
						Object[] valueArgs = {opcode};
						int seed = stateSeed;
						// With stateSeed at 10, 10 | 0x91 is 155 and 155 & 0x74 is 16, so the
						// class name is decoded as 17 characters starting from offset 155.
						short valueStart = (short) (seed | 0x91);
						byte[] currentData = data;
						Object[] valueClassName = new Object[1];
						decodeString(valueStart, (short) (valueStart & 0x74), currentData[0], valueClassName);
						Class<?> valueClass = Class.forName((String) valueClassName[0]);
						Object[] factoryName = new Object[1];
						decodeString((short) (seed | 0xa1), currentData[11], currentData[46], factoryName);
						Object[] factoryParamName = new Object[1];
						decodeString(sharedStart, (short) -currentData[35], currentData[0], factoryParamName);
						Class<?>[] factoryTypes = {Class.forName((String) factoryParamName[0])};
						// The factory is invoked with a null receiver, so the decoded method must
						// be static or the call fails and is saved in failure.
						Object instance = valueClass.getMethod((String) factoryName[0], factoryTypes).invoke(null, valueArgs);
						short accessorStart = (short) (seed | 0x91);
						Object[] accessorClassName = new Object[1];
						decodeString(accessorStart, (short) (accessorStart & 0x74), currentData[0], accessorClassName);
						Class<?> accessorClass = Class.forName((String) accessorClassName[0]);
						Object[] accessorName = new Object[1];
						decodeString((short) 177, currentData[19], (byte) -currentData[27], accessorName);
						// Unboxing this Integer throws if the accessor returns null; that
						// throwable also ends up in failure.
						value = (Integer) accessorClass.getMethod((String) accessorName[0], (Class<?>[]) null).invoke(instance, (Object[]) null);
					} catch (Throwable exc) {
						failure = exc;
						break decode;
					}
					nums[i] = value;
				}
				// The loop exits only by return or by throw, so the code after the decode block
				// runs only when a reflective step broke out of it.
				for (;;) {
					try {
						// pc is incremented before step runs, so a jump case sets the next index
						// directly; results that no case matches simply go on to the next opcode.
						switch (machine.step(nums[pc++])) {
							case -41: {
								pc = 134;
								break;
							}
							// The branch goes to 28 only when intResult equals 1; for example,
							// intResult 2 sends pc to 103.
							case -40: {
								machine.step(29);
								pc = machine.intResult != 0 && machine.intResult == 1 ? 28 : 103;
								break;
							}
							case -39: {
								pc = 129;
								break;
							}
							case -38: {
								machine.step(29);
								pc = machine.intResult != 0 ? 19 : 106;
								break;
							}
							case -37: {
								pc = 124;
								break;
							}
							case -36: {
								machine.step(29);
								pc = machine.intResult != 0 ? 72 : 19;
								break;
							}
							case -35: {
								pc = 11;
								break;
							}
							case -34: {
								pc = 123;
								break;
							}
							case -33: {
								// Conditional jump: the code jumps to 122 when step(60) leaves
								// intResult at zero, and otherwise goes on to the next opcode.
								machine.step(60);
								pc = machine.intResult == 0 ? 122 : pc;
								break;
							}
							case -32: {
								machine.step(67);
								// The interpreter supplies the throwable; if pc is then between
								// 104 and 106, the catch below hands it back to the interpreter.
								throw (Throwable) machine.objectResult;
							}
							case -31: {
								pc = 135;
								break;
							}
							case -30: {
								pc = 137;
								break;
							}
							case -29: {
								machine.step(60);
								pc = machine.intResult == 0 ? 101 : pc;
								break;
							}
							case -28: {
								pc = 5;
								break;
							}
							case -27: {
								pc = 91;
								break;
							}
							case -26: {
								machine.step(28);
								pc = machine.intResult == 0 ? 90 : pc;
								break;
							}
							case -25: {
								pc = 24;
								break;
							}
							case -24: {
								pc = 71;
								break;
							}
							case -23: {
								machine.step(60);
								pc = machine.intResult == 0 ? 70 : pc;
								break;
							}
							case -22: {
								// Store pattern: intInput 1, then step(1) and step(2), leave the
								// value in intResult, and that value is copied into a shared
								// static field.
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								cachedState = machine.intResult;
								break;
							}
							case -21: {
								// Load pattern: a shared static goes into intInput and step(8)
								// consumes it.
								machine.intInput = rootState;
								machine.step(8);
								break;
							}
							case -20: {
								pc = 1;
								break;
							}
							case -19: {
								pc = 44;
								break;
							}
							case -18: {
								machine.step(28);
								pc = machine.intResult == 0 ? 43 : pc;
								break;
							}
							case -17: {
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								rootState = machine.intResult;
								break;
							}
							case -16: {
								machine.intInput = cachedState;
								machine.step(8);
								break;
							}
							case -15: {
								return null;
							}
							case -14: {
								pc = 19;
								break;
							}
							case -13: {
								pc = 30;
								break;
							}
							case -12: {
								pc = 92;
								break;
							}
							case -11: {
								pc = 45;
								break;
							}
							case -10: {
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								stateValue = machine.intResult;
								break;
							}
							case -9: {
								machine.intInput = stateValue;
								machine.step(8);
								break;
							}
							case -8: {
								pc = 130;
								break;
							}
							case -7: {
								pc = 132;
								break;
							}
							case -6: {
								machine.step(34);
								pc = machine.intResult == 0 ? 10 : pc;
								break;
							}
							case -5: {
								// Passes the shared empty table to the interpreter before
								// step(33).
								machine.objectInput = table;
								machine.step(33);
								break;
							}
							case -4: {
								pc = 125;
								break;
							}
							case -3: {
								pc = 127;
								break;
							}
							case -2: {
								machine.step(32);
								pc = machine.intResult == 0 ? 4 : pc;
								break;
							}
							case -1: {
								pc = 20;
								break;
							}
						}
					} catch (Throwable exc) {
						// Since pc already points past the failing opcode, this covers opcodes at
						// indices 103 to 105; for example, a throw at index 104 leaves pc at 105,
						// which is handled.
						if (pc < 104 || pc > 106)
							throw exc;
						// The handler passes the throwable in through objectInput and step(74),
						// then resumes at index 102.
						machine.objectInput = exc;
						machine.step(74);
						pc = 102;
					}
				}
			}
			// Reflection wraps exceptions from invoked methods, so when failure has a cause, the
			// cause is what gets thrown.
			Throwable cause = failure.getCause();
			if (cause != null)
				throw cause;
			throw failure;
		} catch (Throwable thr) {
			// Every throwable, checked or not, leaves through sneakyThrow, so these routines need
			// no throws clause.
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Selected for op + key1 == 3, as in verify; it returns the Boolean that verify unboxes, and
	 * it has no handler for exceptions thrown inside the loop.
	 */
	private final static Object runInflate(final Object[] args) {
		try {
			int pc = 0;
			final IntegrityInterpreter machine = new IntegrityInterpreter();
			Object[] receiverOut = new Object[1];
			decodeString((short) 964, (short) 167, (byte) 73, receiverOut);
			String receiverText = (String) receiverOut[0];
			short sharedStart = (short) 136;
			byte[] bytes = data;
			short argumentEnd = (short) bytes[46];
			Object[] argumentOut = new Object[1];
			decodeString(sharedStart, argumentEnd, (byte) (argumentEnd | 0x4a), argumentOut);
			String argumentText = (String) argumentOut[0];
			Throwable failure;
			decode: {
				Object[] opcodes;
				try {
					Object[] invokeArgs = {argumentText};
					Object[] textClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], textClassName);
					Class<?> textClass = Class.forName((String) textClassName[0]);
					Object[] methodName = new Object[1];
					decodeString((short) 151, bytes[14], bytes[9], methodName);
					Object[] paramClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], paramClassName);
					Class<?>[] paramTypes = {Class.forName((String) paramClassName[0])};
					opcodes = (Object[]) textClass.getMethod((String) methodName[0], paramTypes).invoke(receiverText, invokeArgs);
				} catch (Throwable exc) {
					failure = exc;
					break decode;
				}
				int[] nums = new int[opcodes.length];
				for (int i = 0; i < opcodes.length; i++) {
					Object opcode = opcodes[i];
					int value;
					try {
						Object[] valueArgs = {opcode};
						int seed = stateSeed;
						short valueStart = (short) (seed | 0x91);
						byte[] currentData = data;
						Object[] valueClassName = new Object[1];
						decodeString(valueStart, (short) (valueStart & 0x74), currentData[0], valueClassName);
						Class<?> valueClass = Class.forName((String) valueClassName[0]);
						Object[] factoryName = new Object[1];
						decodeString((short) (seed | 0xa1), currentData[11], currentData[46], factoryName);
						Object[] factoryParamName = new Object[1];
						decodeString(sharedStart, (short) -currentData[35], currentData[0], factoryParamName);
						Class<?>[] factoryTypes = {Class.forName((String) factoryParamName[0])};
						Object instance = valueClass.getMethod((String) factoryName[0], factoryTypes).invoke(null, valueArgs);
						short accessorStart = (short) (seed | 0x91);
						Object[] accessorClassName = new Object[1];
						decodeString(accessorStart, (short) (accessorStart & 0x74), currentData[0], accessorClassName);
						Class<?> accessorClass = Class.forName((String) accessorClassName[0]);
						Object[] accessorName = new Object[1];
						decodeString((short) 177, currentData[19], (byte) -currentData[27], accessorName);
						value = (Integer) accessorClass.getMethod((String) accessorName[0], (Class<?>[]) null).invoke(instance, (Object[]) null);
					} catch (Throwable exc) {
						failure = exc;
						break decode;
					}
					nums[i] = value;
				}
				for (;;) {
					// Exceptions thrown by step here propagate straight to the outer catch,
					// because this loop has no per-opcode try.
					switch (machine.step(nums[pc++])) {
						case -13: {
							pc = 1;
							break;
						}
						case -12: {
							pc = 52;
							break;
						}
						case -11: {
							machine.step(28);
							pc = machine.intResult == 0 ? 51 : pc;
							break;
						}
						case -10: {
							pc = 6;
							break;
						}
						case -9: {
							pc = 23;
							break;
						}
						case -8: {
							machine.step(28);
							pc = machine.intResult == 0 ? 22 : pc;
							break;
						}
						case -7: {
							machine.intInput = 1;
							machine.step(1);
							machine.step(2);
							rootState = machine.intResult;
							break;
						}
						case -6: {
							machine.intInput = cachedState;
							machine.step(8);
							break;
						}
						case -5: {
							machine.step(91);
							// Turns the final intResult into a Boolean: any nonzero value gives
							// true.
							return machine.intResult != 0;
						}
						case -4: {
							pc = 24;
							break;
						}
						case -3: {
							pc = 8;
							break;
						}
						case -2: {
							// Feeds the volatile flag to the interpreter as 1 for true and 0 for
							// false.
							machine.intInput = reconciliationFlag ? 1 : 0;
							machine.step(8);
							break;
						}
						case -1: {
							pc = 3;
							break;
						}
					}
				}
			}
			Throwable cause = failure.getCause();
			if (cause != null)
				throw cause;
			throw failure;
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Selected for op + key1 == 1, as in execute(); it returns null and ignores args.
	 */
	private final static Object runBind(final Object[] args) {
		try {
			int pc = 0;
			final IntegrityInterpreter machine = new IntegrityInterpreter();
			int baseSeed = stateSeed;
			// With stateSeed at 10, receiverEnd is 10 | 0xc1 = 203, the start offset is 10 | 0x271
			// = 635, and the key is 203 & 0x17d = 73.
			short receiverEnd = (short) (baseSeed | 0xc1);
			Object[] receiverOut = new Object[1];
			decodeString((short) (baseSeed | 0x271), receiverEnd, (byte) (receiverEnd & 0x17d), receiverOut);
			String receiverText = (String) receiverOut[0];
			short sharedStart = (short) 136;
			byte[] bytes = data;
			short argumentEnd = (short) bytes[46];
			Object[] argumentOut = new Object[1];
			decodeString(sharedStart, argumentEnd, (byte) (argumentEnd | 0x4a), argumentOut);
			String argumentText = (String) argumentOut[0];
			Throwable failure;
			decode: {
				Object[] opcodes;
				try {
					Object[] invokeArgs = {argumentText};
					Object[] textClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], textClassName);
					Class<?> textClass = Class.forName((String) textClassName[0]);
					Object[] methodName = new Object[1];
					decodeString((short) 151, bytes[14], bytes[9], methodName);
					Object[] paramClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], paramClassName);
					Class<?>[] paramTypes = {Class.forName((String) paramClassName[0])};
					opcodes = (Object[]) textClass.getMethod((String) methodName[0], paramTypes).invoke(receiverText, invokeArgs);
				} catch (Throwable exc) {
					failure = exc;
					break decode;
				}
				int[] nums = new int[opcodes.length];
				for (int i = 0; i < opcodes.length; i++) {
					Object opcode = opcodes[i];
					int value;
					try {
						Object[] valueArgs = {opcode};
						int seed = stateSeed;
						short valueStart = (short) (seed | 0x91);
						byte[] currentData = data;
						Object[] valueClassName = new Object[1];
						decodeString(valueStart, (short) (valueStart & 0x74), currentData[0], valueClassName);
						Class<?> valueClass = Class.forName((String) valueClassName[0]);
						Object[] factoryName = new Object[1];
						decodeString((short) (seed | 0xa1), currentData[11], currentData[46], factoryName);
						Object[] factoryParamName = new Object[1];
						decodeString(sharedStart, (short) -currentData[35], currentData[0], factoryParamName);
						Class<?>[] factoryTypes = {Class.forName((String) factoryParamName[0])};
						Object instance = valueClass.getMethod((String) factoryName[0], factoryTypes).invoke(null, valueArgs);
						short accessorStart = (short) (seed | 0x91);
						Object[] accessorClassName = new Object[1];
						decodeString(accessorStart, (short) (accessorStart & 0x74), currentData[0], accessorClassName);
						Class<?> accessorClass = Class.forName((String) accessorClassName[0]);
						Object[] accessorName = new Object[1];
						decodeString((short) 177, currentData[19], (byte) -currentData[27], accessorName);
						value = (Integer) accessorClass.getMethod((String) accessorName[0], (Class<?>[]) null).invoke(instance, (Object[]) null);
					} catch (Throwable exc) {
						failure = exc;
						break decode;
					}
					nums[i] = value;
				}
				for (;;) {
					try {
						switch (machine.step(nums[pc++])) {
							case -16: {
								pc = 63;
								break;
							}
							case -15: {
								machine.step(29);
								pc = machine.intResult != 0 && machine.intResult == 1 ? 59 : 7;
								break;
							}
							case -14: {
								machine.step(67);
								throw (Throwable) machine.objectResult;
							}
							case -13: {
								pc = 64;
								break;
							}
							case -12: {
								pc = 66;
								break;
							}
							case -11: {
								machine.step(60);
								pc = machine.intResult == 0 ? 57 : pc;
								break;
							}
							case -10: {
								pc = 1;
								break;
							}
							case -9: {
								pc = 32;
								break;
							}
							case -8: {
								machine.step(60);
								pc = machine.intResult == 0 ? 31 : pc;
								break;
							}
							case -7: {
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								cachedState = machine.intResult;
								break;
							}
							case -6: {
								machine.intInput = rootState;
								machine.step(8);
								break;
							}
							case -5: {
								return null;
							}
							case -4: {
								pc = 9;
								break;
							}
							case -3: {
								pc = 33;
								break;
							}
							case -2: {
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								// Stores the interpreter result into the volatile flag that
								// runInflate later reads.
								reconciliationFlag = machine.intResult != 0;
								break;
							}
							case -1: {
								pc = 4;
								break;
							}
						}
					} catch (Throwable exc) {
						// Handles throws from the opcodes at indices 59 to 62, because pc was
						// already advanced, and resumes at 58.
						if (pc < 60 || pc > 63)
							throw exc;
						machine.objectInput = exc;
						machine.step(74);
						pc = 58;
					}
				}
			}
			Throwable cause = failure.getCause();
			if (cause != null)
				throw cause;
			throw failure;
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Selected for op + key1 == 2, as in current; it returns the boxed intResult that current
	 * casts to Integer.
	 */
	private final static Object runRoot(final Object[] args) {
		try {
			int pc = 0;
			final IntegrityInterpreter machine = new IntegrityInterpreter();
			// With stateSeed at 10, 10 | 0x74 gives an end of 126, so the receiver is decoded as
			// 127 characters from offset 838.
			short receiverEnd = (short) (stateSeed | 0x74);
			Object[] receiverOut = new Object[1];
			decodeString((short) 838, receiverEnd, (byte) 73, receiverOut);
			String receiverText = (String) receiverOut[0];
			short sharedStart = (short) 136;
			byte[] bytes = data;
			short argumentEnd = (short) bytes[46];
			Object[] argumentOut = new Object[1];
			decodeString(sharedStart, argumentEnd, (byte) (argumentEnd | 0x4a), argumentOut);
			String argumentText = (String) argumentOut[0];
			Throwable failure;
			decode: {
				Object[] opcodes;
				try {
					Object[] invokeArgs = {argumentText};
					Object[] textClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], textClassName);
					Class<?> textClass = Class.forName((String) textClassName[0]);
					Object[] methodName = new Object[1];
					decodeString((short) 151, bytes[14], bytes[9], methodName);
					Object[] paramClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], paramClassName);
					Class<?>[] paramTypes = {Class.forName((String) paramClassName[0])};
					opcodes = (Object[]) textClass.getMethod((String) methodName[0], paramTypes).invoke(receiverText, invokeArgs);
				} catch (Throwable exc) {
					failure = exc;
					break decode;
				}
				int[] nums = new int[opcodes.length];
				for (int i = 0; i < opcodes.length; i++) {
					Object opcode = opcodes[i];
					int value;
					try {
						Object[] valueArgs = {opcode};
						int seed = stateSeed;
						short valueStart = (short) (seed | 0x91);
						byte[] currentData = data;
						Object[] valueClassName = new Object[1];
						decodeString(valueStart, (short) (valueStart & 0x74), currentData[0], valueClassName);
						Class<?> valueClass = Class.forName((String) valueClassName[0]);
						Object[] factoryName = new Object[1];
						decodeString((short) (seed | 0xa1), currentData[11], currentData[46], factoryName);
						Object[] factoryParamName = new Object[1];
						decodeString(sharedStart, (short) -currentData[35], currentData[0], factoryParamName);
						Class<?>[] factoryTypes = {Class.forName((String) factoryParamName[0])};
						Object instance = valueClass.getMethod((String) factoryName[0], factoryTypes).invoke(null, valueArgs);
						short accessorStart = (short) (seed | 0x91);
						Object[] accessorClassName = new Object[1];
						decodeString(accessorStart, (short) (accessorStart & 0x74), currentData[0], accessorClassName);
						Class<?> accessorClass = Class.forName((String) accessorClassName[0]);
						Object[] accessorName = new Object[1];
						decodeString((short) 177, currentData[19], (byte) -currentData[27], accessorName);
						value = (Integer) accessorClass.getMethod((String) accessorName[0], (Class<?>[]) null).invoke(instance, (Object[]) null);
					} catch (Throwable exc) {
						failure = exc;
						break decode;
					}
					nums[i] = value;
				}
				for (;;) {
					try {
						switch (machine.step(nums[pc++])) {
							case -13: {
								pc = 37;
								break;
							}
							case -12: {
								machine.step(29);
								pc = machine.intResult != 0 && machine.intResult == 1 ? 1 : 33;
								break;
							}
							case -11: {
								machine.step(67);
								throw (Throwable) machine.objectResult;
							}
							case -10: {
								pc = 38;
								break;
							}
							case -9: {
								pc = 40;
								break;
							}
							case -8: {
								machine.step(28);
								pc = machine.intResult == 0 ? 31 : pc;
								break;
							}
							case -7: {
								machine.intInput = 1;
								machine.step(1);
								machine.step(2);
								rootState = machine.intResult;
								break;
							}
							case -6: {
								machine.intInput = cachedState;
								machine.step(8);
								break;
							}
							case -5: {
								machine.step(91);
								// Returns intResult after step(91), boxed to Integer by the Object
								// return type.
								return machine.intResult;
							}
							case -4: {
								pc = 8;
								break;
							}
							case -3: {
								pc = 6;
								break;
							}
							case -2: {
								machine.intInput = stateValue;
								machine.step(8);
								break;
							}
							case -1: {
								pc = 3;
								break;
							}
						}
					} catch (Throwable exc) {
						// Catches throws from the opcodes at indices 33 to 36 and restarts at 32
						// after step(74) has taken the exception.
						if (pc < 34 || pc > 37)
							throw exc;
						machine.objectInput = exc;
						machine.step(74);
						pc = 32;
					}
				}
			}
			Throwable cause = failure.getCause();
			if (cause != null)
				throw cause;
			throw failure;
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Selected for op + key1 == 4, as in execute(int); args[0] is the only constructor argument,
	 * and no exception handler runs inside the loop.
	 */
	private final static Object runReconciliation(final Object[] args) {
		try {
			int pc = 0;
			int rounds = ((Number) args[0]).intValue();
			final IntegrityInterpreter machine = new IntegrityInterpreter(rounds);
			byte[] bytes = data;
			// The receiver's start comes from table index 46, and its end is that value OR 0x88.
			short receiverStart = (short) bytes[46];
			Object[] receiverOut = new Object[1];
			decodeString(receiverStart, (short) (receiverStart | 0x88), (byte) 73, receiverOut);
			String receiverText = (String) receiverOut[0];
			short sharedStart = (short) 136;
			short argumentEnd = (short) bytes[46];
			Object[] argumentOut = new Object[1];
			decodeString(sharedStart, argumentEnd, (byte) (argumentEnd | 0x4a), argumentOut);
			String argumentText = (String) argumentOut[0];
			Throwable failure;
			decode: {
				Object[] opcodes;
				try {
					Object[] invokeArgs = {argumentText};
					Object[] textClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], textClassName);
					Class<?> textClass = Class.forName((String) textClassName[0]);
					Object[] methodName = new Object[1];
					decodeString((short) 151, bytes[14], bytes[9], methodName);
					Object[] paramClassName = new Object[1];
					decodeString(sharedStart, (short) -bytes[35], bytes[0], paramClassName);
					Class<?>[] paramTypes = {Class.forName((String) paramClassName[0])};
					opcodes = (Object[]) textClass.getMethod((String) methodName[0], paramTypes).invoke(receiverText, invokeArgs);
				} catch (Throwable exc) {
					failure = exc;
					break decode;
				}
				int[] nums = new int[opcodes.length];
				for (int i = 0; i < opcodes.length; i++) {
					Object opcode = opcodes[i];
					int value;
					try {
						Object[] valueArgs = {opcode};
						int seed = stateSeed;
						short valueStart = (short) (seed | 0x91);
						byte[] currentData = data;
						Object[] valueClassName = new Object[1];
						decodeString(valueStart, (short) (valueStart & 0x74), currentData[0], valueClassName);
						Class<?> valueClass = Class.forName((String) valueClassName[0]);
						Object[] factoryName = new Object[1];
						decodeString((short) (seed | 0xa1), currentData[11], currentData[46], factoryName);
						Object[] factoryParamName = new Object[1];
						decodeString(sharedStart, (short) -currentData[35], currentData[0], factoryParamName);
						Class<?>[] factoryTypes = {Class.forName((String) factoryParamName[0])};
						Object instance = valueClass.getMethod((String) factoryName[0], factoryTypes).invoke(null, valueArgs);
						short accessorStart = (short) (seed | 0x91);
						Object[] accessorClassName = new Object[1];
						decodeString(accessorStart, (short) (accessorStart & 0x74), currentData[0], accessorClassName);
						Class<?> accessorClass = Class.forName((String) accessorClassName[0]);
						Object[] accessorName = new Object[1];
						decodeString((short) 177, currentData[19], (byte) -currentData[27], accessorName);
						value = (Integer) accessorClass.getMethod((String) accessorName[0], (Class<?>[]) null).invoke(instance, (Object[]) null);
					} catch (Throwable exc) {
						failure = exc;
						break decode;
					}
					nums[i] = value;
				}
				for (;;) {
					switch (machine.step(nums[pc++])) {
						case -13: {
							pc = 42;
							break;
						}
						case -12: {
							machine.step(29);
							// Unlike the other comparisons, this one checks against 47: any other
							// result jumps to 37, and exactly 47 goes to 1.
							pc = machine.intResult != 47 ? 37 : 1;
							break;
						}
						case -11: {
							pc = 43;
							break;
						}
						case -10: {
							pc = 45;
							break;
						}
						case -9: {
							machine.step(28);
							pc = machine.intResult == 0 ? 36 : pc;
							break;
						}
						case -8: {
							machine.intInput = 1;
							machine.step(1);
							machine.step(2);
							rootState = machine.intResult;
							break;
						}
						case -7: {
							machine.intInput = cachedState;
							machine.step(8);
							break;
						}
						case -6: {
							return null;
						}
						case -5: {
							pc = 11;
							break;
						}
						case -4: {
							pc = 9;
							break;
						}
						case -3: {
							machine.intInput = 1;
							machine.step(1);
							machine.step(2);
							// Writes the same volatile flag as runBind, so the later runInflate
							// call sees the last writer's value.
							reconciliationFlag = machine.intResult != 0;
							break;
						}
						case -2: {
							machine.intInput = 1;
							machine.step(1);
							machine.step(2);
							stateValue = machine.intResult;
							break;
						}
						case -1: {
							pc = 6;
							break;
						}
					}
				}
			}
			Throwable cause = failure.getCause();
			if (cause != null)
				throw cause;
			throw failure;
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Runs from the static initializer; it fills a 1135-byte buffer, publishes it as data, then
	 * sets stateSeed.
	 */
	static void initData() {
		try {
			byte[] buf = new byte[1135];
			// arraycopy throws if the source holds fewer than 1135 bytes, and sneakyThrow then
			// rethrows that error during class initialization.
			System.arraycopy("".getBytes("ISO-8859-1"), 0, buf, 0, 1135);
			data = buf;
			stateSeed = 10;
		} catch (Throwable exp) {
			throw sneakyThrow(exp);
		}
	}

	// Decodes end + 1 characters from the embedded byte table into args[0].
	private static void decodeString(short st, short end, int v, Object[] args) {
		// Output length is end + 1; for example, end 16 yields 17 bytes.
		int ept = end + 1;
		byte[] bd = data;
		// When the table is present, the first output byte is 118 - v, and each later byte adds
		// the next table byte plus 2 to the previous one.
		int k = 118 - v;
		// Reading starts four bytes past st, so st 136 with end 3 reads table indices 140, 141 and
		// 142.
		int stu = st + 4;
		byte[] ds = new byte[ept];
		int i;
		// The null branch only shifts k and stu; the loop below still reads bd once the output
		// needs more than one byte.
		if (bd == null) {
			int shifted = k + stu;
			stu++;
			k = shifted + 2;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			ds[i] = (byte) k;
			if (++i == ept) {
				// The two-argument String constructor with high byte 0 maps each byte to the char
				// of its unsigned value.
				args[0] = new String(ds, 0);
				return;
			}
			byte b = bd[stu];
			stu++;
			// Additions wrap within byte range when cast on the next store, so the sum may
			// overflow int bounds without effect.
			k = k + b + 2;
		}
	}

	/**
	 * 2000639033 + -2000639030 is 3, so dispatch runs runInflate; the time value is key2, which
	 * does not change the choice.
	 */
	static boolean verify() {
		return (Boolean) dispatch(new Object[0], 2000639033, -2000639030, (int) System.currentTimeMillis());
	}

	/**
	 * The keys sum to 2, so this runs runRoot and unboxes its Integer result.
	 */
	static int current() {
		return ((Integer) dispatch(new Object[0], 145478062, -145478060, (int) System.currentTimeMillis())).intValue();
	}

	/**
	 * The keys sum to 1, so this runs runBind with no arguments.
	 */
	static void execute() {
		dispatch(new Object[0], 939598298, -939598297, (int) System.currentTimeMillis());
	}

	/**
	 * The keys sum to 4, so great becomes args[0], the round count for runReconciliation.
	 */
	static void execute(int great) {
		dispatch(new Object[] { Integer.valueOf(great) }, -1487466683, 1487466687, great);
	}

	/**
	 * The keys sum to 0, which falls to the default case, runBuild, with amount and great as its
	 * two arguments.
	 */
	static void execute(int amount, int great) {
		dispatch(new Object[] { Integer.valueOf(amount), Integer.valueOf(great) }, 258290039, -258290039, amount);
	}

	// Selects the routine from a mixed bitwise combination of the three keys.
	public static Object dispatch(Object[] args, int op, int key1, int key2) {
		int a = op * 217;
		int b = key1 * -215;
		int c = ~key2;
		int d = ~(op | key2) * 216;
		int e = ~key1 | op | c;
		e = e * -216;
		int f = (~(op | c) | key1) * 216;
		// Checked bit by bit for all eight combinations of op, key1 and key2, the sum always
		// equals op + key1 modulo 2^32, so key2 has no effect on the result.
		int sum = a + b + d + e + f;
		// Any sum other than 1 to 4 selects runBuild, so a mismatched key pair still runs that
		// routine instead of failing.
		switch (sum) {
			case 1:
				return runBind(args);
			case 2:
				return runRoot(args);
			case 3:
				return runInflate(args);
			case 4:
				return runReconciliation(args);
			default:
				return runBuild(args);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to an erased type lets any Throwable escape as if unchecked; the
		// RuntimeException return type exists only so callers can write throw sneakyThrow(x).
		throw (T) thrown;
	}
}
