package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [execute] stops.
 */
internal class ReaderJobContext(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var argCount: Int = 0
    @JvmField
    var compareResult: Int = 0
    @JvmField
    var inputValue: Any? = null
    @JvmField
    var resultValue: Any? = null

    fun execute(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
