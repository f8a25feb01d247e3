/*
 * Holds the suspended state of a runTieredStuckWatchdog call on a Terminal: when resumed, it
 * records the value it was resumed with, sets the top bit of flags, and calls that method again,
 * passing itself.
 */
package io.weldaria.terminalsdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReadCardParamsUI(
    private val terminal: Terminal,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    
    /**
     * The fields slotA through slotI are neither read nor written inside this class.
     */
    @Suppress("UNCHECKED_CAST")
    var slotA: Any? = null
    
    @Suppress("UNCHECKED_CAST")
    var slotB: Any? = null
    
    @Suppress("UNCHECKED_CAST")
    var slotC: Any? = null
    
    var slotD: Long = 0
    
    var slotE: Long = 0

    var result: Any? = null

    var slotF: Long = 0
    
    var flags: Int = 0
    













    @Suppress("UNCHECKED_CAST")
    var slotG: Any? = null
    
    @Suppress("UNCHECKED_CAST")
    var slotH: Any? = null
    
    @Suppress("UNCHECKED_CAST")
    var slotI: Any? = null

    override fun invokeSuspend(p0: Any?): Any? {
        this.result = p0
        // OR with Int.MIN_VALUE sets only the top bit and leaves the lower bits unchanged, so
        // flags of 2 become -2147483646.
        this.flags = this.flags or Int.MIN_VALUE
        // Only the last argument comes from this object; the others are null or zero.
        return terminal.runTieredStuckWatchdog(null, 0, 0, 0, null, null, null, null, null, this)
    }
}
