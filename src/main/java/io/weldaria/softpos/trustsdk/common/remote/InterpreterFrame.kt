package io.weldaria.softpos.trustsdk.common.remote

/**
 * Frame of the hidden opcode program that RemoteSuspendLambda runs: the registers it reads and writes.
 * The interpreter itself is not in the tree, so [execute] stops every run.
 */
class InterpreterFrame(@Suppress("UNUSED_PARAMETER") vararg arguments: Any?) {
    @JvmField
    var intOperand: Int = 0

    @JvmField
    var poppedInt: Int = 0

    @JvmField
    var poppedLong: Long = 0L

    @JvmField
    var poppedObject: Any? = null

    @JvmField
    var pushedLong: Long = 0L

    @JvmField
    var pushedObject: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
