/*
 * Runs one background relink of a terminal under its relink mutex. It marks the terminal not
 * ready, drops its cached state, provisions the device and links it with the returned token. Each
 * stage leaves crash-reporting breadcrumbs with timings. total_ms counts from the startMs given at
 * construction, so it includes any wait for the mutex. Exceptions are logged, recorded and
 * captured, then absorbed.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.InitializationRegistry
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

internal class SlotAgeMs  (    private val terminal: Terminal,private val startMs:Long,private val surface:String,private val extras: Map<String, Any>){suspend fun run(){try{
                try{
                // Holding relinkMutex means two relinks that share this mutex never interleave
                // their provisioning and linking.
                terminal.relinkMutex.withLock {
                        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").w("Reader profile is missing; attempting background relink recovery")

                        CrashReportingHelper.addBreadcrumb("sdk.relink", "recovery start", data = mapOf(
                            "surface" to surface,
                            "terminal_uuid" to terminal.terminalUUID
                        ))

                        // Readiness is cleared and the cached state removed before provisioning,
                        // so a failure partway through leaves the terminal not ready rather than
                        // holding stale state.
                        terminal.isReady = false
                        Terminal.terminalStates.remove(terminal.terminalUUID)

                        val provisionStart = System.currentTimeMillis()
                        // The token returned here is the only input to linkDevice below, so
                        // provisioning must finish first.
                        val surfaceToken = terminal.provisionDevice()
                        val provisionDuration = System.currentTimeMillis() - provisionStart

                        CrashReportingHelper.addBreadcrumb("sdk.relink", "recovery provisioned", data = mapOf(
                            "surface" to surface,
                            "duration_ms" to provisionDuration
                        ))

                        val linkStart = System.currentTimeMillis()
                        terminal.linkDevice(surfaceToken)
                        val linkDuration = System.currentTimeMillis() - linkStart

                        val totalDuration = System.currentTimeMillis() - startMs
                        CrashReportingHelper.addBreadcrumb("sdk.relink", "recovery success", data = mapOf(
                            "surface" to surface,
                            "provision_ms" to provisionDuration,
                            "link_ms" to linkDuration,
                            "total_ms" to totalDuration
                        ))

                        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").i("Background relink recovery completed successfully")
                }
                    }catch (e:Exception){
                        val durationMs = System.currentTimeMillis() - startMs
                        if (LoggerEnabler.enableLogs) {
                            Timber.tag("Terminal").e(e, "Background relink recovery failed")
                        }
                        CrashReportingHelper.addBreadcrumb("sdk.relink", "recovery failed", "error", data = mapOf(
                            "surface" to surface,
                            "duration_ms" to durationMs,
                            "exception" to e::class.java.simpleName,
                            "exception_message" to (e.message ?: "")
                        ))
                        // The caller's extras go on the left of the plus, so where and duration_ms
                        // override any keys of the same name in extras.
                        CrashReportingHelper.captureException(e, extras + mapOf(
                            "where" to "Terminal.recoverReaderLinkInBackgroundIfNeeded",
                            "duration_ms" to durationMs
                        ))
                        // failure is reported but not rethrown
                    }
            }finally {
                // Throwables that are not Exception subclasses skip the inner catch but still
                // reach this cleanup before they propagate.
                terminal.relinkInProgress = false
                InitializationRegistry.shared.end(terminal.terminalUUID)
            }}
}
