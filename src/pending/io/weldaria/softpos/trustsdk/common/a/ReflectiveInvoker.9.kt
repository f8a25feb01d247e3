/*
 * Runs a key-creation callback through a table-driven step walk. It builds its class, method and
 * field names through decode and a shared byte table, then uses reflection to split a built source
 * string into parts and turn each part into an integer code. A helper made from this instance and
 * the callback then receives the codes one at a time. Each result either jumps to another code,
 * pushes a constant, callback value or reflective result back into the helper, or ends the run.
 * The companion's key, table and two cached integers are shared by every run. Failures are either
 * resumed at a position chosen by range or unwrapped and passed to rethrow.
 */
package io.weldaria.softpos.trustsdk.common.a

/**
 * Implements TrustCallbacks.onFailure by walking a list of integer codes against the callback it
 * is given. All per-run state sits in locals of execute and in the helper execute creates; only
 * the companion fields outlive a call.
 */
internal class ReflectiveInvoker(
    private val name: String,
    private val stringSupplier: () -> String,
) : TrustCallbacks.onFailure {

    /**
     * Builds the code list, then walks it. The method returns normally only when a step yields
     * -41. Every other exit is a throw, whether it starts in setup or in an unhandled step, and
     * each one passes through rethrow at the bottom.
     */
    override fun execute(back: TrustCallbacks.CreateKeyCallBack) {
        try {
            // The helper carries the register traffic for the whole run: handlers write inputs to
            // intRegister or objectRegister, call step with a selector, and read intResult or
            // objectResult afterwards.
            val lambda = checkGCMLocationSettingLambda(this, back)
            // Setup reads the key and table once into locals, while the conversion loop and the
            // handlers read the companion fields again each time.
            val key = baseKey
            val table = codeTable
            // Table entries are Bytes, so every seed taken from the table lies in -128..127 before
            // it is widened to Short.
            val sourceSeed = table[5]
            val sourceOut = arrayOfNulls<Any>(1)
            // `key or 0x260` sets those bits on top of whatever the key holds, and toShort keeps
            // only the low 16 bits of the result.
            decode(4785.toShort(), (key or 0x260).toShort(), sourceSeed.toShort(), sourceOut)
            // decode leaves its result in the single slot of the out array; casting to String?
            // lets a null slot through here, while the later casts to plain String throw on null.
            val source = sourceOut[0] as String?
            val typeKey: Short = 4897
            val argumentSeed = table[36].toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // argumentSeed came from a Byte, so toByte().toShort() hands back the same value, and
            // the second and third arguments here are equal.
            decode(typeKey, argumentSeed, argumentSeed.toByte().toShort(), argumentOut)
            val argument = argumentOut[0] as String?
            lateinit var failure: Throwable
            // The labeled do-while(false) runs exactly once and gives break@resolve a block to
            // leave, so a failure while splitting the source goes straight to the cause unwrapping
            // after the loop.
            resolve@ do {
                val parts: Array<*>
                try {
                    val partsClassOut = arrayOfNulls<Any>(1)
                    decode(typeKey, table[982].toShort(), table[3834].toShort(), partsClassOut)
                    // An unknown name makes Class.forName throw ClassNotFoundException, which
                    // lands in the catch below and ends the run through failure.
                    val partsClass = Class.forName(partsClassOut[0] as String)
                    val keyShort = key.toShort()
                    val partsNameOut = arrayOfNulls<Any>(1)
                    // The or with 0x43 is cut to one byte: for a key short of 0x1280 it gives
                    // 0x12C3, and toByte keeps 0xC3, which is -61.
                    decode(4882.toShort(), keyShort, (keyShort.toInt() or 0x43).toByte().toShort(), partsNameOut)
                    val partsName = partsNameOut[0] as String
                    val partsTypes = arrayOfNulls<Class<*>>(1)
                    val partsTypeOut = arrayOfNulls<Any>(1)
                    decode(typeKey, table[982].toShort(), table[3834].toShort(), partsTypeOut)
                    partsTypes[0] = Class.forName(partsTypeOut[0] as String)
                    // Calls the resolved one-parameter method on source with argument. A result
                    // that is not an array fails the cast and is handled like any other failure in
                    // this block.
                    parts = partsClass.getMethod(partsName, *partsTypes).invoke(source, argument) as Array<*>
                } catch (e2: Throwable) {
                    // Stores the failure and leaves the labeled block; no step codes exist yet, so
                    // nothing is walked.
                    failure = e2
                    break@resolve
                }
                // Each decoded part is converted into one step code.
                val codes = IntArray(parts.size)
                var index = 0
                // This loop first converts parts. Once index reaches parts.size, control falls
                // into the step walk and never comes back here, because the walk leaves only by
                // return or throw.
                while (true) {
                    if (index < parts.size) {
                        val part = parts[index]
                        val code: Int
                        try {
                            // Read inside the loop, so each part uses the current companion
                            // values.
                            val loopKey = baseKey
                            val loopTable = codeTable
                            val convertClassOut = arrayOfNulls<Any>(1)
                            decode(
                                (loopKey or 0x130a).toShort(),
                                (-loopTable[47]).toShort(),
                                loopTable[3834].toShort(),
                                convertClassOut,
                            )
                            val convertClass = Class.forName(convertClassOut[0] as String)
                            val convertNameOut = arrayOfNulls<Any>(1)
                            decode(
                                (loopKey or 0x12fa).toShort(),
                                loopTable[20].toShort(),
                                loopTable[4718].toShort(),
                                convertNameOut,
                            )
                            val convertName = convertNameOut[0] as String
                            val convertTypes = arrayOfNulls<Class<*>>(1)
                            val convertTypeOut = arrayOfNulls<Any>(1)
                            decode(typeKey, loopTable[982].toShort(), loopTable[3834].toShort(), convertTypeOut)
                            convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                            // invoke with a null receiver treats the converter as a static method
                            // and passes the part as its single argument.
                            val converted = convertClass.getMethod(convertName, *convertTypes).invoke(null, part)
                            val valueClassOut = arrayOfNulls<Any>(1)
                            decode(
                                (loopKey or 0x130a).toShort(),
                                (-loopTable[47]).toShort(),
                                loopTable[3834].toShort(),
                                valueClassOut,
                            )
                            val valueClass = Class.forName(valueClassOut[0] as String)
                            val valueNameOut = arrayOfNulls<Any>(1)
                            decode(4856.toShort(), loopTable[25].toShort(), loopTable[2].toShort(), valueNameOut)
                            // The converted object's no-argument method must return an Int. invoke
                            // boxes it and the cast unboxes it, so any other return type throws
                            // ClassCastException into the catch below.
                            code = valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                        } catch (e2: Throwable) {
                            failure = e2
                            // break leaves the conversion loop, which also ends the labeled block,
                            // so control reaches the cause unwrapping with failure set.
                            break
                        }
                        // The code is stored only after the try succeeds. A failed part leaves its
                        // slot at zero, but that slot is never read because the run is over.
                        codes[index] = code
                        index++
                        continue
                    }
                    // Each step result either selects the next position or acts on the step state.
                    var position = 0
                    // Each pass hands codes[position] to step and acts on the result. Results that
                    // set position and continue are jumps. Results that drop out of the when,
                    // including any value the when does not list, advance to next.
                    while (true) {
                        // next is fixed before the step runs, so it names the slot after the one
                        // being run, and the catch below matches handler ranges against it. A
                        // failure while running codes[20] is therefore checked with next = 21.
                        val next = position + 1
                        try {
                            // Jump targets up to 184 index straight into codes. A target past the
                            // end throws ArrayIndexOutOfBoundsException inside this try and goes
                            // through the same range matching as any other failure.
                            val op = lambda.step(codes[position])
                            when (op) {
                                -65 -> {
                                    // Plain jump: the next pass runs codes[181]. Every other
                                    // jump-only result below works the same way with its own
                                    // target.
                                    position = 181
                                    continue
                                }
                                -64 -> {
                                    // Two-way branch: step(21) sets intResult, a nonzero value
                                    // continues at 102 and zero continues at 160.
                                    lambda.step(21)
                                    if (lambda.intResult != 0) {
                                        position = 102
                                        continue
                                    }
                                    position = 160
                                    continue
                                }
                                -63 -> {
                                    position = 176
                                    continue
                                }
                                -62 -> {
                                    lambda.step(21)
                                    // Unlike the other branches, this one compares with 53 instead
                                    // of zero: any other value goes to 23 and exactly 53 goes to
                                    // 30.
                                    if (lambda.intResult != 53) {
                                        position = 23
                                        continue
                                    }
                                    position = 30
                                    continue
                                }
                                -61 -> {
                                    position = 95
                                    continue
                                }
                                -60 -> {
                                    position = 175
                                    continue
                                }
                                -59 -> {
                                    // step(13) decides the branch: zero jumps to 174, while a
                                    // nonzero value leaves the when without continue and the walk
                                    // moves on to next. Results -56, -53 and -47 follow the same
                                    // pattern.
                                    lambda.step(13)
                                    if (lambda.intResult == 0) {
                                        position = 174
                                        continue
                                    }
                                }
                                -58 -> {
                                    position = 182
                                    continue
                                }
                                -57 -> {
                                    position = 184
                                    continue
                                }
                                -56 -> {
                                    // Same test as -53, using step(18), but a zero result resumes
                                    // at 159 instead of 135.
                                    lambda.step(18)
                                    if (lambda.intResult == 0) {
                                        position = 159
                                        continue
                                    }
                                }
                                -55 -> {
                                    position = 53
                                    continue
                                }
                                -54 -> {
                                    position = 137
                                    continue
                                }
                                -53 -> {
                                    lambda.step(18)
                                    if (lambda.intResult == 0) {
                                        position = 135
                                        continue
                                    }
                                }
                                -52 -> {
                                    // Operand pattern: intRegister = 1 followed by step(3)
                                    // prepares one operand, and step(12) turns it into intResult.
                                    // That value goes into cachedStatus, a companion field, so it
                                    // survives this run and is what -45 loads again.
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(12)
                                    cachedStatus = lambda.intResult
                                }
                                -51 -> {
                                    // Loads the value that -46 stored, in this run or an earlier
                                    // one, and hands it to the helper through intRegister and
                                    // step(8).
                                    lambda.intRegister = cachedResult
                                    lambda.step(8)
                                }
                                -50 -> {
                                    // step(19) leaves an object in objectResult, which is thrown.
                                    // A non-Throwable there throws ClassCastException instead;
                                    // either way the catch below handles it as a failure at this
                                    // position.
                                    lambda.step(19)
                                    throw lambda.objectResult as Throwable
                                }
                                -49 -> {
                                    position = 38
                                    continue
                                }
                                -48 -> {
                                    position = 118
                                    continue
                                }
                                -47 -> {
                                    lambda.step(13)
                                    if (lambda.intResult == 0) {
                                        position = 116
                                        continue
                                    }
                                }
                                -46 -> {
                                    // Same as -52, but the integer produced by step(12) goes into
                                    // cachedResult, which -51 loads.
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(12)
                                    cachedResult = lambda.intResult
                                }
                                -45 -> {
                                    lambda.intRegister = cachedStatus
                                    lambda.step(8)
                                }
                                -44 -> {
                                    position = 47
                                    continue
                                }
                                -43 -> {
                                    position = 1
                                    continue
                                }
                                -42 -> {
                                    // intRegister = 1 and step(3), then one step(4), make
                                    // objectResult the single operand. The reflective result goes
                                    // back through objectRegister and step(1), the usual way a
                                    // handler pushes an object.
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    val value = lambda.objectResult
                                    val result: Any?
                                    try {
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(4026.toShort(), callTable[916].toShort(), callTable[3825].toShort(), classOut)
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameKey = (baseKey or 0xfa8).toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            nameKey,
                                            callTable[168].toShort(),
                                            (-callTable[934]).toByte().toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(1)
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decode(4000.toShort(), callTable[169].toShort(), callTable[3834].toShort(), typeOut)
                                        callTypes[0] = Class.forName(typeOut[0] as String)
                                        // A null receiver makes this a static call with the
                                        // operand as its only argument.
                                        result = callClass.getMethod(callName, *callTypes).invoke(null, value)
                                    } catch (e3: Throwable) {
                                        // Reflection wraps an exception thrown by the target in
                                        // InvocationTargetException. Throwing its cause instead
                                        // lets the handler ranges test the target's own exception.
                                        // Every reflective handler below repeats this unwrap.
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    // A null return is stored as it is; step(1) takes it like any
                                    // other value.
                                    lambda.objectRegister = result
                                    lambda.step(1)
                                }
                                -41 -> {
                                    // The only normal exit from execute; the walk, the loops and
                                    // the try around them all end here.
                                    return
                                }
                                -40 -> {
                                    // Same shape as -42: one operand, one static call, result
                                    // pushed. Only the lookup keys differ.
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    val value = lambda.objectResult
                                    val result: Any?
                                    try {
                                        // This key expression and table entries 168 and 3825 also
                                        // serve as the class lookup in -4.
                                        val classKey = (baseKey or 0x1049).toShort()
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(classKey, callTable[168].toShort(), callTable[3825].toShort(), classOut)
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            4041.toShort(),
                                            callTable[982].toShort(),
                                            (-callTable[934]).toByte().toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(1)
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decode(4800.toShort(), callTable[982].toShort(), callTable[3834].toShort(), typeOut)
                                        callTypes[0] = Class.forName(typeOut[0] as String)
                                        result = callClass.getMethod(callName, *callTypes).invoke(null, value)
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    lambda.objectRegister = result
                                    lambda.step(1)
                                }
                                -39 -> {
                                    // Reads a static field and pushes its value. get(null) works
                                    // only for static fields, so an instance field would throw
                                    // into the handler.
                                    val fieldTable = codeTable
                                    val classOut = arrayOfNulls<Any>(1)
                                    decode(4058.toShort(), fieldTable[921].toShort(), fieldTable[3825].toShort(), classOut)
                                    val fieldClass = Class.forName(classOut[0] as String)
                                    val fieldOut = arrayOfNulls<Any>(1)
                                    decode(4048.toShort(), fieldTable[25].toShort(), fieldTable[4025].toShort(), fieldOut)
                                    lambda.objectRegister = fieldClass.getField(fieldOut[0] as String).get(null)
                                    lambda.step(1)
                                }
                                -38 -> {
                                    // Two operands arrive in the order step(4) returns them: the
                                    // call target first, then its argument.
                                    lambda.intRegister = 2
                                    lambda.step(3)
                                    lambda.step(4)
                                    val target = lambda.objectResult
                                    lambda.step(4)
                                    val value = lambda.objectResult
                                    val booleanValue: Int
                                    try {
                                        val callKey = baseKey
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(
                                            (callKey or 0xfeb).toShort(),
                                            (-callTable[224]).toShort(),
                                            callTable[3834].toShort(),
                                            classOut,
                                        )
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            (callKey or 0xfd8).toShort(),
                                            callTable[7].toShort(),
                                            callTable[138].toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(1)
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decode(4800.toShort(), callTable[982].toShort(), callTable[3834].toShort(), typeOut)
                                        callTypes[0] = Class.forName(typeOut[0] as String)
                                        // The Boolean is mapped to 1 or 0 because it goes back
                                        // through intRegister and step(8) instead of
                                        // objectRegister.
                                        booleanValue =
                                            if (callClass.getMethod(callName, *callTypes).invoke(target, value) as Boolean) 1 else 0
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    lambda.intRegister = booleanValue
                                    lambda.step(8)
                                }
                                -37 -> {
                                    // Pushes its one operand back unchanged.
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    lambda.objectRegister = lambda.objectResult
                                    lambda.step(1)
                                }
                                -36 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    // Casts the operand to ReflectiveInvoker and pushes its
                                    // payload; any other type throws ClassCastException into the
                                    // handler.
                                    lambda.objectRegister = (lambda.objectResult as ReflectiveInvoker).payload
                                    lambda.step(1)
                                }
                                -35 -> {
                                    // Results -35, -34, -28, -21, -14, -7 and -2 push only a
                                    // literal string through step(1), with no lookup.
                                    lambda.objectRegister = "default"
                                    lambda.step(1)
                                }
                                -34 -> {
                                    lambda.objectRegister = "type"
                                    lambda.step(1)
                                }
                                -33 -> {
                                    position = 66
                                    continue
                                }
                                -32 -> {
                                    position = 92
                                    continue
                                }
                                -31 -> {
                                    // Two operands go to a static two-argument call whose return
                                    // value is dropped, so nothing is pushed back into the helper.
                                    lambda.intRegister = 2
                                    lambda.step(3)
                                    lambda.step(4)
                                    val first = lambda.objectResult
                                    lambda.step(4)
                                    val second = lambda.objectResult
                                    try {
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(4849.toShort(), callTable[4025].toShort(), callTable[3825].toShort(), classOut)
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            4105.toShort(),
                                            callTable[173].toShort(),
                                            (-callTable[934]).toByte().toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        // The two parameter types are resolved separately, the
                                        // first with key 4800 and the second with typeKey, and
                                        // their order must match the first and second operands.
                                        val callTypes = arrayOfNulls<Class<*>>(2)
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        decode(4800.toShort(), callTable[982].toShort(), callTable[3834].toShort(), firstTypeOut)
                                        callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        decode(typeKey, callTable[982].toShort(), callTable[3834].toShort(), secondTypeOut)
                                        callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                        callClass.getMethod(callName, *callTypes).invoke(null, first, second)
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                }
                                -30 -> {
                                    // Two operands: the first is the receiver and the second the
                                    // single argument of an instance call, whose result is pushed.
                                    lambda.intRegister = 2
                                    lambda.step(3)
                                    lambda.step(4)
                                    val target = lambda.objectResult
                                    lambda.step(4)
                                    val value = lambda.objectResult
                                    val result: Any?
                                    try {
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(typeKey, callTable[982].toShort(), callTable[3834].toShort(), classOut)
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(4115.toShort(), callTable[921].toShort(), callTable[2661].toShort(), nameOut)
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(1)
                                        // The same key expression and table entries appear in -29
                                        // for its field class.
                                        val typeClassKey = (baseKey or 0x1021).toShort()
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decode(typeClassKey, callTable[982].toShort(), callTable[3834].toShort(), typeOut)
                                        callTypes[0] = Class.forName(typeOut[0] as String)
                                        result = callClass.getMethod(callName, *callTypes).invoke(target, value)
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    lambda.objectRegister = result
                                    lambda.step(1)
                                }
                                -29 -> {
                                    // Same static field read as -39, but the class and field names
                                    // come from other keys and table entries.
                                    val fieldKey = baseKey
                                    val fieldTable = codeTable
                                    val classOut = arrayOfNulls<Any>(1)
                                    decode(
                                        (fieldKey or 0x1021).toShort(),
                                        fieldTable[982].toShort(),
                                        fieldTable[3834].toShort(),
                                        classOut,
                                    )
                                    val fieldClass = Class.forName(classOut[0] as String)
                                    val fieldOut = arrayOfNulls<Any>(1)
                                    decode(
                                        (fieldKey or 0x1012).toShort(),
                                        fieldTable[13].toShort(),
                                        (-fieldTable[3987]).toByte().toShort(),
                                        fieldOut,
                                    )
                                    lambda.objectRegister = fieldClass.getField(fieldOut[0] as String).get(null)
                                    lambda.step(1)
                                }
                                -28 -> {
                                    lambda.objectRegister = "level"
                                    lambda.step(1)
                                }
                                -27 -> {
                                    position = 64
                                    continue
                                }
                                -26 -> {
                                    position = 126
                                    continue
                                }
                                -25 -> {
                                    // Results -25, -18 and -11 branch on step(32): zero jumps to
                                    // their target, and anything else moves on to next explicitly,
                                    // which has the same effect as falling out of the when.
                                    lambda.step(32)
                                    if (lambda.intResult == 0) {
                                        position = 52
                                        continue
                                    }
                                    position = next
                                    continue
                                }
                                -24 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    // Casts the operand to the callback type and pushes result();
                                    // -17 and -10 do the same with status() and details().
                                    lambda.objectRegister =
                                        (lambda.objectResult as TrustCallbacks.CreateKeyCallBack).result()
                                    lambda.step(1)
                                }
                                -23 -> {
                                    position = 151
                                    continue
                                }
                                -22 -> {
                                    position = 99
                                    continue
                                }
                                -21 -> {
                                    lambda.objectRegister = "message"
                                    lambda.step(1)
                                }
                                -20 -> {
                                    position = 45
                                    continue
                                }
                                -19 -> {
                                    position = 105
                                    continue
                                }
                                -18 -> {
                                    lambda.step(32)
                                    if (lambda.intResult == 0) {
                                        position = 37
                                        continue
                                    }
                                    position = next
                                    continue
                                }
                                -17 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    lambda.objectRegister =
                                        (lambda.objectResult as TrustCallbacks.CreateKeyCallBack).status()
                                    lambda.step(1)
                                }
                                -16 -> {
                                    position = 32
                                    continue
                                }
                                -15 -> {
                                    position = 164
                                    continue
                                }
                                -14 -> {
                                    lambda.objectRegister = "category"
                                    lambda.step(1)
                                }
                                -13 -> {
                                    position = 177
                                    continue
                                }
                                -12 -> {
                                    position = 179
                                    continue
                                }
                                -11 -> {
                                    lambda.step(32)
                                    if (lambda.intResult == 0) {
                                        position = 22
                                        continue
                                    }
                                    position = next
                                    continue
                                }
                                -10 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    lambda.objectRegister =
                                        (lambda.objectResult as TrustCallbacks.CreateKeyCallBack).details()
                                    lambda.step(1)
                                }
                                -9 -> {
                                    // Three operands arrive in order: the receiver, then the first
                                    // and second arguments of a two-parameter instance call.
                                    lambda.intRegister = 3
                                    lambda.step(3)
                                    lambda.step(4)
                                    val target = lambda.objectResult
                                    lambda.step(4)
                                    val first = lambda.objectResult
                                    lambda.step(4)
                                    val second = lambda.objectResult
                                    val result: Any?
                                    try {
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(
                                            4153.toShort(),
                                            callTable[169].toShort(),
                                            (callTable[2527] + 1).toByte().toShort(),
                                            classOut,
                                        )
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameKey = (baseKey or 0x1023).toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            nameKey,
                                            callTable[7].toShort(),
                                            (-callTable[2544]).toByte().toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(2)
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        decode(typeKey, callTable[982].toShort(), callTable[3834].toShort(), firstTypeOut)
                                        callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        decode(4800.toShort(), callTable[982].toShort(), callTable[3834].toShort(), secondTypeOut)
                                        callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                        result = callClass.getMethod(callName, *callTypes).invoke(target, first, second)
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    lambda.objectRegister = result
                                    lambda.step(1)
                                }
                                -8 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    // Pushes describe() from the operand after casting it to
                                    // ReflectiveInvoker.
                                    lambda.objectRegister = (lambda.objectResult as ReflectiveInvoker).describe()
                                    lambda.step(1)
                                }
                                -7 -> {
                                    lambda.objectRegister = "timestamp"
                                    lambda.step(1)
                                }
                                -6 -> {
                                    val instanceKey: Short = 4153
                                    val created: Any?
                                    try {
                                        val instanceTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(
                                            instanceKey,
                                            instanceTable[169].toShort(),
                                            (instanceTable[2527] + 1).toByte().toShort(),
                                            classOut,
                                        )
                                        // getDeclaredConstructor finds a declared no-argument
                                        // constructor of any visibility, but newInstance still
                                        // needs access to it, so a non-public one fails with
                                        // IllegalAccessException into the unwrap below.
                                        created = Class.forName(classOut[0] as String)
                                            .getDeclaredConstructor()
                                            .newInstance()
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                    lambda.objectRegister = created
                                    lambda.step(1)
                                }
                                -5 -> {
                                    lambda.intRegister = 1
                                    lambda.step(3)
                                    lambda.step(4)
                                    // The nullable cast lets a null operand through unchanged, but
                                    // any non-null value that is not a ReflectiveInvoker throws
                                    // ClassCastException.
                                    lambda.objectRegister = lambda.objectResult as ReflectiveInvoker?
                                    lambda.step(1)
                                }
                                -4 -> {
                                    // Static field read that uses the same class lookup as -40 but
                                    // reads a different field name.
                                    val classKey = (baseKey or 0x1049).toShort()
                                    val fieldTable = codeTable
                                    val classOut = arrayOfNulls<Any>(1)
                                    decode(classKey, fieldTable[168].toShort(), fieldTable[3825].toShort(), classOut)
                                    val fieldClass = Class.forName(classOut[0] as String)
                                    val fieldOut = arrayOfNulls<Any>(1)
                                    decode(4161.toShort(), fieldTable[42].toShort(), fieldTable[3918].toShort(), fieldOut)
                                    lambda.objectRegister = fieldClass.getField(fieldOut[0] as String).get(null)
                                    lambda.step(1)
                                }
                                -3 -> {
                                    // Same shape as -31, with two operands and a static call whose
                                    // result is dropped; only the method name lookup differs.
                                    lambda.intRegister = 2
                                    lambda.step(3)
                                    lambda.step(4)
                                    val first = lambda.objectResult
                                    lambda.step(4)
                                    val second = lambda.objectResult
                                    try {
                                        val callTable = codeTable
                                        val classOut = arrayOfNulls<Any>(1)
                                        decode(4849.toShort(), callTable[4025].toShort(), callTable[3825].toShort(), classOut)
                                        val callClass = Class.forName(classOut[0] as String)
                                        val nameKey = (baseKey or 0x12d0).toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decode(
                                            nameKey,
                                            callTable[943].toShort(),
                                            (-callTable[934]).toByte().toShort(),
                                            nameOut,
                                        )
                                        val callName = nameOut[0] as String
                                        val callTypes = arrayOfNulls<Class<*>>(2)
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        decode(4800.toShort(), callTable[982].toShort(), callTable[3834].toShort(), firstTypeOut)
                                        callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        decode(typeKey, callTable[982].toShort(), callTable[3834].toShort(), secondTypeOut)
                                        callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                        callClass.getMethod(callName, *callTypes).invoke(null, first, second)
                                    } catch (e3: Throwable) {
                                        val cause = e3.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e3
                                    }
                                }
                                -2 -> {
                                    // Pushes an empty string.
                                    lambda.objectRegister = ""
                                    lambda.step(1)
                                }
                                -1 -> {
                                    // Jumps to position 88.
                                    position = 88
                                    continue
                                }
                                else -> {}
                            }
                        } catch (e2: Throwable) {
                            // A failure resumes at the handler that covers its position, otherwise it is rethrown.
                            val handlerKey: Short = 4000
                            // Every level of the chain below resolves its class with the same
                            // decode arguments.
                            val handlerTable = codeTable
                            val out6 = arrayOfNulls<Any>(1)
                            decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out6)
                            // isInstance is false for a class the exception does not extend, so
                            // such failures skip the range and fall to the next level.
                            val instance = Class.forName(out6[0] as String).isInstance(e2)
                            // The default resume position is 80. Every range check that matches
                            // leaves it there, and only the 123..126 and 147..151 fallbacks
                            // replace it.
                            position = 80
                            // Each level tests whether e2 is an instance of the resolved class and
                            // whether next lies in one range, and a match skips all deeper levels.
                            // Ranges 6..23 through 66..80 share their boundaries, so next = 23
                            // already matches the first range. A matching failure while running
                            // codes[40] gives next = 41, which falls in 38..45 and resumes at 80.
                            if (!instance || next < 6 || next > 23) {
                                val out23 = arrayOfNulls<Any>(1)
                                decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out23)
                                if (!Class.forName(out23[0] as String).isInstance(e2) || next < 23 || next > 30) {
                                    val out30 = arrayOfNulls<Any>(1)
                                    decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out30)
                                    if (!Class.forName(out30[0] as String).isInstance(e2) || next < 30 || next > 32) {
                                        val out32 = arrayOfNulls<Any>(1)
                                        decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out32)
                                        if (!Class.forName(out32[0] as String).isInstance(e2) || next < 32 || next > 38) {
                                            val out38 = arrayOfNulls<Any>(1)
                                            decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out38)
                                            if (!Class.forName(out38[0] as String).isInstance(e2) || next < 38 || next > 45) {
                                                val out45 = arrayOfNulls<Any>(1)
                                                decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out45)
                                                if (!Class.forName(out45[0] as String).isInstance(e2) || next < 45 || next > 47) {
                                                    val out47 = arrayOfNulls<Any>(1)
                                                    decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out47)
                                                    if (!Class.forName(out47[0] as String).isInstance(e2) || next < 47 ||
                                                        next > 53
                                                    ) {
                                                        val out53 = arrayOfNulls<Any>(1)
                                                        decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out53)
                                                        if (!Class.forName(out53[0] as String).isInstance(e2) || next < 53 ||
                                                            next > 64
                                                        ) {
                                                            val out64 = arrayOfNulls<Any>(1)
                                                            decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out64)
                                                            if (!Class.forName(out64[0] as String).isInstance(e2) ||
                                                                next < 64 || next > 66
                                                            ) {
                                                                val out66 = arrayOfNulls<Any>(1)
                                                                decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out66)
                                                                if (!Class.forName(out66[0] as String).isInstance(e2) ||
                                                                    next < 66 || next > 80
                                                                ) {
                                                                    val out118 = arrayOfNulls<Any>(1)
                                                                    decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out118)
                                                                    // The chain jumps from 66..80 to 118..126, so a
                                                                    // failure with next between 81 and 117 can resume
                                                                    // only through the later fallbacks or be rethrown.
                                                                    if (!Class.forName(out118[0] as String).isInstance(e2) ||
                                                                        next < 118 || next > 126
                                                                    ) {
                                                                        // This check has no type test. An exception that is
                                                                        // not an instance but has next in 123..126 resumes
                                                                        // at 117: a failure at codes[124] gives next = 125,
                                                                        // which leads to 117, while a matching one has
                                                                        // already taken 80 through the 118..126 check.
                                                                        if (next >= 123 && next <= 126) {
                                                                            position = 117
                                                                        } else {
                                                                            val out137 = arrayOfNulls<Any>(1)
                                                                            decode(handlerKey, handlerTable[169].toShort(), handlerTable[3834].toShort(), out137)
                                                                            // A matching exception with next in 137..151 keeps
                                                                            // the default position 80.
                                                                            if (!Class.forName(out137[0] as String)
                                                                                    .isInstance(e2) || next < 137 || next > 151
                                                                            ) {
                                                                                // A non-matching failure with next in 147..151
                                                                                // resumes at 136, so next = 149 goes to 136. Any
                                                                                // other failure leaves the walk here and reaches
                                                                                // rethrow through the outer catch; next = 152 is one
                                                                                // such case.
                                                                                if (next < 147 || next > 151) {
                                                                                    throw e2
                                                                                }
                                                                                position = 136
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Before resuming, the exception is handed to the helper through
                            // objectRegister and step(24), so the code at the resume position can
                            // work with it.
                            lambda.objectRegister = e2
                            lambda.step(24)
                            // continue skips the advance to next, so the walk resumes exactly at
                            // the position the chain chose.
                            continue
                        }
                        // Reached after any result that neither jumped nor exited, and after -31
                        // or -3, which push nothing.
                        position = next
                    }
                }
            } while (false)
            // Reached only through break@resolve or the conversion break, both of which set
            // failure. A reflective failure carries the target's exception as its cause, and that
            // cause is thrown in its place.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (undeclared: Throwable) {
            // Every throwable that leaves the body is passed to rethrow, and the Throwable it
            // returns is what the caller sees, including the failures thrown on purpose above.
            throw rethrow(undeclared)
        }
    }

    /**
     * Companion state is shared by every instance and every call of execute.
     */
    companion object {
        /**
         * Read at each lookup and combined with constants through or, as in `baseKey or 0x1049`,
         * so its set bits appear in every key built that way.
         */
        private var baseKey: Int = 0
        /**
         * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
         * Lookups index it at up to 4718, and a table with 4718 or fewer entries throws
         * ArrayIndexOutOfBoundsException at the first such index.
         */
        private lateinit var codeTable: ByteArray
        /**
         * Written by -46 and read by -51; it keeps its value from one run to the next.
         */
        private var cachedResult: Int = 0
        /**
         * Written by -52 and read by -45; like cachedResult, it carries a value from one call of
         * execute into later calls.
         */
        private var cachedStatus: Int = 0
    }
}
