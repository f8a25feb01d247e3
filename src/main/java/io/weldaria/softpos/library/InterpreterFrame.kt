package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [execute] stops.
 */
internal class InterpreterFrame(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var auxInt: Int = 0
    @JvmField
    var condition: Int = 0
    @JvmField
    var flag: Int = 0
    @JvmField
    var stackOffset: Int = 0
    @JvmField
    var argument: Any? = null
    @JvmField
    var input: Any? = null
    @JvmField
    var result: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
