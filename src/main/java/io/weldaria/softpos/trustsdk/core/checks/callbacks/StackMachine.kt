package io.weldaria.softpos.trustsdk.core.checks.callbacks

/**
 * Frame of the hidden opcode program that DeviceStatus.CreateKeyCallBack.CreateKeyCallBack runs: the registers it reads and writes.
 * The interpreter itself is not in the tree, so [execute] stops every run.
 */
class StackMachine(@Suppress("UNUSED_PARAMETER") vararg arguments: Any?) {
    @JvmField
    var intResult: Int = 0

    @JvmField
    var operand: Int = 0

    @JvmField
    var popped: Any? = null

    @JvmField
    var pushed: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
