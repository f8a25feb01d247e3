package io.weldaria.terminalsdk.utils

object ReaderStageWedgeRecovery {
    private val recoverableStages = setOf(
        "job-started",
        "reader-waiting",
        "reader-reading",
        "reader-retry",
        "reader-finished"
    )

    /**
     * A null or unlisted stage is never recoverable.
     */
    fun isRecoverableStage(stage: String?): Boolean = stage in recoverableStages

    /**
     * If the reader is still wedged at [stage], cancels the reader read, delivers
     * the terminal timeout and reports the recovery through [hooks].
     */
    fun recover(stage: String, wedgedMs: Long, hooks: Hooks): Boolean {
        // Checked again because the reader may have moved on; in that case nothing is cancelled.
        if (!hooks.isStillWedged(stage)) return false
        hooks.cancelReaderRead()
        val callbackDelivered = hooks.deliverTerminalTimeout(stage, wedgedMs)
        // Runs even if the timeout callback was not delivered; returning true only means recovery
        // ran.
        hooks.onRecovered(stage, wedgedMs, callbackDelivered)
        return true
    }

    interface Hooks {
        fun isStillWedged(stage: String): Boolean
        fun cancelReaderRead()
        fun deliverTerminalTimeout(stage: String, wedgedMs: Long): Boolean
        fun onRecovered(stage: String, wedgedMs: Long, callbackDelivered: Boolean)
    }
}
