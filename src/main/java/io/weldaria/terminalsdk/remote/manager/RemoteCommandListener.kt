package io.weldaria.terminalsdk.remote.manager

import io.weldaria.terminalsdk.remote.connection.ProxyConnectionStatus
import io.weldaria.terminalsdk.remote.protocol.ProxyJobCommand

/**
 * Listener interface for remote command events
 */
public interface RemoteCommandListener {
    /**
     * Called when a remote job completes
     * @param command The type of command that was processed
     * @param jobId The job ID
     * @param success Whether the job completed successfully
     */
    public fun onRemoteJobCompleted(command: ProxyJobCommand, jobId: String, success: Boolean)

    /**
     * Called when a remote job starts
     * @param command The type of command that is being processed
     * @param jobId The job ID
     */
    public fun onRemoteJobStarted(command: ProxyJobCommand, jobId: String)

    /**
     * Called when a remote error occurs
     * @param error The error that occurred
     */
    public fun onError(error: Throwable)

    /**
     * Called when a remote event is received
     * @param eventType The type of event
     * @param data The event data
     */
    public fun onEventReceived(eventType: String, data: Any?)

    /**
     * Called when the connection status changes
     * @param status The new connection status
     */
    public fun onStatusChanged(status: ProxyConnectionStatus)
}
