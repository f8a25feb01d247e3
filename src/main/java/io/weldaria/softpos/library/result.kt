package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [executeOpcode] stops.
 */
@Suppress("ClassName")
internal class result(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var intOperand: Int = 0
    @JvmField
    var intResult: Int = 0
    @JvmField
    var objectOperand: Any? = null
    @JvmField
    var objectResult: Any? = null

    fun executeOpcode(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
