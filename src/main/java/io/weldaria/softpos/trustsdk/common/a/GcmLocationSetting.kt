package io.weldaria.softpos.trustsdk.common.a

/**
 * Frame of the hidden opcode program that ServerNameSupplier runs: the registers it reads and writes.
 * The interpreter itself is not in the tree, so [execute] stops every run.
 */
class GcmLocationSetting(@Suppress("UNUSED_PARAMETER") vararg arguments: Any?) {
    @JvmField
    var operand: Int = 0

    @JvmField
    var result: Int = 0

    @JvmField
    var objectResult: Any? = null

    @JvmField
    var floatOperand: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
