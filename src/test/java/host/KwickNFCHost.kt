package host

import backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * Runs KwickNFC in its Robolectric host until `quit` (or the process is stopped): the backend
 * stand-in as the servers, the real KwickNFCApplication, MainActivity and gateService, which
 * serves the POS on port 10009. Commands on standard input, one a line:
 *
 *     tap <visible text>          taps what shows that text (button, menu item, dialog button)
 *     type <text>                 types into the focused (else the first) field
 *     type <label>=<text>         types into the field labelled <label>
 *     clear [<label>]             empties that field
 *     dump [<file>]               writes the text of the screen (views and Compose semantics)
 *     wait <ms>                   lets the app run
 *     quit
 *
 * Standard output tells what the host does as the device: permission answers, services started,
 * toasts, the mail with the login code (the backend stand-in's mailbox) and each log push that
 * reaches the home host stand-in.
 *
 * With `-Dhost.boot=true` the device boots instead of a user opening the app: the boot broadcast
 * reaches the app's receivers, which start gateService; no screen shows (tap, type, clear and dump
 * say so) until the app itself starts MainActivity.
 */
object KwickNFCHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(KwickNFCSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.out.flush()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The one Robolectric session of [KwickNFCHost] (not a test: its name does not end in Test). */
@RunWith(RobolectricTestRunner::class)
class KwickNFCSession {

    @Test
    fun run() {
        if (System.getProperty("host.logcat") == "true") ShadowLog.stream = System.err
        val say: (String) -> Unit = { println("[host] $it"); System.out.flush() }
        val backend = BackendServer.start()
        backend.onOtp = { to, code -> say("mail to $to: your KwickNFC login code is $code") }
        say("backend stand-in at ${backend.baseUrl}")

        val commands = LinkedBlockingQueue<String>()
        Thread({
            // End of input leaves the app running (serving port 10009) until it is stopped.
            System.`in`.bufferedReader().lineSequence().forEach { commands.put(it) }
        }, "host-stdin").apply { isDaemon = true }.start()

        val boot = System.getProperty("host.boot") == "true"
        val host = AppHost.start(backend, say, boot)
        backend.home?.onLogPush = { say("log push to the home host from ${it.sn}: reason ${it.reason}, ${it.text.toByteArray().size} bytes") }
        say(
            (if (boot) "the device booted; KwickNFC was not opened" else "KwickNFC is running") +
                "; gateService listens on port 10009. Commands: tap, type, clear, dump, wait, quit"
        )
        try {
            while (true) {
                val line = commands.poll(15, TimeUnit.MILLISECONDS)
                host.pump()
                // The app ended its own process (/kwicknfc/test/kill): the device ends it.
                if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                    say("the app killed its own process")
                    break
                }
                if (line == null || line.isBlank()) continue
                val cmd = line.trim().substringBefore(' ')
                val arg = line.trim().substringAfter(' ', "")
                if (cmd in listOf("tap", "type", "clear", "dump") && !host.hasScreen) {
                    say("no screen shows: the device booted and KwickNFC was not opened")
                    continue
                }
                when (cmd) {
                    "quit", "exit" -> break
                    "tap" -> say(host.whenShown { host.tap(arg) })
                    "type" -> {
                        val eq = arg.indexOf('=')
                        say(host.whenShown { if (eq > 0) host.type(arg.substring(0, eq), arg.substring(eq + 1)) else host.type(null, arg) })
                    }
                    "clear" -> say(host.whenShown { host.type(arg.ifEmpty { null }, "", replace = true) })
                    "dump" -> {
                        val text = host.dump()
                        if (arg.isEmpty()) print(text) else {
                            File(arg).writeText(text)
                            say("screen written to $arg")
                        }
                    }
                    "wait" -> host.run(arg.toLongOrNull() ?: 1000)
                    else -> say("unknown command \"$cmd\" (tap, type, clear, dump, wait, quit)")
                }
                // A user's next input comes after the screen has answered this one.
                if (cmd == "tap" || cmd == "type" || cmd == "clear") host.run(400)
                System.out.flush()
            }
        } finally {
            say("stopping")
            host.stop()
            backend.stop()
        }
    }
}

/**
 * Does [input] once the screen shows what it names, as a user who looks before tapping: tries
 * again while the app runs, up to 5 seconds, then tells what the screen lacks.
 */
private fun AppHost.whenShown(input: () -> String): String {
    val end = System.nanoTime() + 5_000_000_000L
    var result = input()
    while (!(result.startsWith("tapped") || result.startsWith("typed")) && System.nanoTime() < end) {
        run(100)
        result = input()
    }
    return result
}
