package io.weldaria.softpos.trustsdk.common.a

/**
 * Frame of the hidden opcode program that ServerNameReader runs: the registers it reads and writes.
 * The interpreter itself is not in the tree, so [execute] stops every run.
 */
class ByteCodeExecutor(@Suppress("UNUSED_PARAMETER") vararg arguments: Any?) {
    @JvmField
    var flag: Int = 0

    @JvmField
    var input: Any? = null

    @JvmField
    var lastPopped: Any? = null

    @JvmField
    var operand: Int = 0

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
