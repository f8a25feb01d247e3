package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [runCode] stops.
 */
internal class OpcodeRunner(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var intOperand: Int = 0
    @JvmField
    var intResult: Int = 0
    @JvmField
    var inputObject: Any? = null
    @JvmField
    var objectResult: Any? = null

    fun runCode(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
