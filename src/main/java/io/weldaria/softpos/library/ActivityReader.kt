package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [execute] stops.
 */
internal class ActivityReader(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var arity: Int = 0
    @JvmField
    var intRegister: Int = 0
    @JvmField
    var operand: Any? = null
    @JvmField
    var objectRegister: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
