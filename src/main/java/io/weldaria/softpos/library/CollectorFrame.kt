package io.weldaria.softpos.library

/**
 * Register frame of a hidden opcode program: the registers its caller reads and writes, and the
 * locals it was made with. The program and its interpreter are not in the tree, so [step] stops.
 */
internal class CollectorFrame(vararg locals: Any?) {
    private val locals: Array<out Any?> = locals

    @JvmField
    var operand: Int = 0
    @JvmField
    var result: Int = 0
    @JvmField
    var popped: Any? = null
    @JvmField
    var pushed: Any? = null

    fun step(opcode: Int): Int = throw UnsupportedOperationException("hidden program interpreter not in the tree")
}
