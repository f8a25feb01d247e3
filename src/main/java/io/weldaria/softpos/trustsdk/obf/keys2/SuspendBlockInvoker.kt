package io.weldaria.softpos.trustsdk.obf.keys2

import kotlinx.coroutines.CoroutineScope

class SuspendBlockInvoker(block: suspend () -> Any?)  {
    private val block: suspend () -> Any? = block
    // Runs the wrapped block; the scope it is started in is not used
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return block()
    }
}
