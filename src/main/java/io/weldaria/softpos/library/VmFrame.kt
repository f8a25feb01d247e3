package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [execute] stops.
 */
internal class VmFrame(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var intArgument: Int = 0
    @JvmField
    var intOperand: Int = 0
    @JvmField
    var intRegister: Int = 0
    @JvmField
    var intResult: Int = 0
    @JvmField
    var longRegister: Long = 0L
    @JvmField
    var objectOperand: Any? = null
    @JvmField
    var objectRegister: Any? = null
    @JvmField
    var objectArgument: Any? = null
    @JvmField
    var popped: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
