/*
 * A deferred callback that, when invoked, passes the stored result to onComplete.
 */
package io.weldaria.terminalsdk

internal class CompletionNotifier(private val binding: Terminal.CompletionCallbacks, private val result: Boolean) : () -> Unit {
    override fun invoke() = complete()

    fun complete() = binding.onComplete(result)

}
