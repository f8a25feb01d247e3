package io.weldaria.softpos.trustsdk.c.c

/**
 * Frame of the hidden opcode program that ReflectiveContinuation runs: the registers it reads and writes.
 * The interpreter itself is not in the tree, so [execute] stops every run.
 */
class Interpreter(@Suppress("UNUSED_PARAMETER") vararg arguments: Any?) {
    @JvmField
    var intRegister: Int = 0

    @JvmField
    var intResult: Int = 0

    @JvmField
    var objectArgument: Any? = null

    @JvmField
    var objectRegister: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
