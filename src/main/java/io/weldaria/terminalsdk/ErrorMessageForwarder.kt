/*
 * Wraps a one-argument message handler so it can be used where a (String, WeldariaException)
 * callback is expected. invoke hands both arguments to forwardMessage, which calls action(message)
 * in each of its branches. The companion counters authorizeCompleted and authRequestAmount are
 * shared by all instances and updated around the call.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Only message reaches action. The WeldariaException argument is not forwarded.
 */
internal class ErrorMessageForwarder(private val action: (String) -> Unit) : (String, WeldariaException) -> Unit {
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var authorizeCompleted = 1
    private var authRequestAmount = 0
    }
    override fun invoke(message: String, exception: WeldariaException) {
        val base = 2 % 2
        val step = authorizeCompleted + 55
        authRequestAmount = step % 128
        val parity = step % 2
        forwardMessage(message, exception)
        // This reads the authorizeCompleted value that forwardMessage just stored. On the first
        // call that gives 107 + 41 = 148, which is even, so the block below is skipped.
        val endStep = authorizeCompleted + 41
        authRequestAmount = endStep % 128
        if (endStep % 2 != 0) {
            (null as Int?).hashCode()
            throw NullPointerException()
        }
    }
    fun forwardMessage(message: String, exception: WeldariaException) {
        val connectService = 2 % 2
        // On the first call invoke has set authRequestAmount to 1 + 55 = 56, so this gives 107.
        // That is odd, so the else branch runs.
        val purgeOldTransactions = authRequestAmount + 51
        authorizeCompleted = purgeOldTransactions % 128
        val performBackgroundCleanup = purgeOldTransactions % 2
        if (performBackgroundCleanup == 0) {
            action(message)
            val checkAuthorizationRequest = 26 / 0
        } else {
            action(message)
        }
    }
}
