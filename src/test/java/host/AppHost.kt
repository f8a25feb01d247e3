package host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import backend.BackendServer
import com.obvoria.kwicknfc.MainActivity
import com.obvoria.kwicknfc.SDKManager
import com.obvoria.kwicknfc.TerminalManager
import com.obvoria.kwicknfc.gateService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The device around the app, for the launcher ([KwickNFCHost]) and for tests: a device with NFC
 * switched on, the backend stand-in as the servers (`weldaria.baseUrl`), the user answering the
 * permission requests as granted, and the system starting what the app asks it to start
 * (gateService after `startForegroundService`, MainActivity and its new intents). [pump] runs the
 * main looper in step with real time, so posted work, coroutines on Dispatchers.Main and
 * Compose frames go on while background threads (sockets, OkHttp) work.
 *
 * A user's taps and typing go through what the screen shows, named by visible text: Compose
 * through the semantics tree (OnClick, SetText), classic views (AlertDialog) through the views.
 */
class AppHost private constructor(val backend: BackendServer, private val ownsBackend: Boolean) {

    val app: Application = RuntimeEnvironment.getApplication()
    /** MainActivity, once launched or started by the app (after a boot, only when the app starts it). */
    lateinit var activity: ActivityController<MainActivity>
        private set
    /** Whether MainActivity exists, so that a screen shows. */
    val hasScreen: Boolean get() = ::activity.isInitialized
    /** Services the app started, by class name, as the system started them. */
    val services = LinkedHashMap<String, ServiceController<out Service>>()
    /** Activities the app asked for that the host cannot show (another app, a settings screen). */
    val otherActivities = ArrayList<Intent>()
    /** Toasts shown so far, oldest first. */
    val toasts = ArrayList<String>()
    /** Called with each line the host has to tell (toast shown, permission answered, ...). */
    var onEvent: (String) -> Unit = {}

    private var lastPumpNanos = System.nanoTime()
    private var startIds = 0
    private val savedProperties = LinkedHashMap<String, String?>()

    val mainActivity: MainActivity get() = activity.get()

    private fun setProperty(key: String, value: String) {
        if (key !in savedProperties) savedProperties[key] = System.getProperty(key)
        System.setProperty(key, value)
    }

    /** Runs the main looper for the real time passed since the last pump, then answers the app. */
    fun pump() {
        val now = System.nanoTime()
        val ms = ((now - lastPumpNanos) / 1_000_000).coerceIn(1, 2_000)
        lastPumpNanos = now
        answerCommittedSessions(app, onEvent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        startRequestedServices()
        deliverStartedActivities()
        collectToasts()
    }

    /** Pumps for [ms] of real time. */
    fun run(ms: Long) {
        val end = System.nanoTime() + ms * 1_000_000
        do {
            pump()
            Thread.sleep(10)
        } while (System.nanoTime() < end)
    }

    /** Pumps until [done] holds or [ms] pass; returns whether it holds. */
    fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + ms * 1_000_000
        while (System.nanoTime() < end) {
            pump()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /**
     * Sends [raw] (request line, headers, body) to gateService's port 10009 from the local
     * address [source], as a POS does, and keeps the main looper going until the service closes
     * the connection. Returns the whole reply.
     */
    fun request(raw: String, source: String = "127.0.0.1", timeoutMs: Long = 30_000): String {
        val reply = CompletableFuture<String>()
        Thread {
            try {
                val end = System.nanoTime() + 5_000_000_000L
                var socket: Socket
                while (true) {
                    socket = Socket()
                    socket.bind(InetSocketAddress(source, 0))
                    try {
                        socket.connect(InetSocketAddress("127.0.0.1", POS_PORT), 5_000)
                        break
                    } catch (e: ConnectException) {
                        // The service opens the port on its own thread just after it starts.
                        socket.close()
                        if (System.nanoTime() > end) throw e
                        Thread.sleep(50)
                    }
                }
                socket.use { s ->
                    s.soTimeout = timeoutMs.toInt()
                    s.getOutputStream().write(raw.toByteArray())
                    reply.complete(s.getInputStream().readBytes().toString(Charsets.UTF_8))
                }
            } catch (e: Throwable) {
                reply.completeExceptionally(e)
            }
        }.start()
        runUntil(timeoutMs + 5_000) { reply.isDone }
        return reply.get(1, TimeUnit.SECONDS)
    }

    /** A GET of [path] to port 10009 from [source]. */
    fun get(path: String, source: String = "127.0.0.1"): String =
        request("GET $path HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n", source)

    /**
     * The user logs in on the login screen: types [email], taps Send Code, reads the code from
     * the mail (the backend stand-in's mailbox), types it and taps Verify.
     */
    fun logIn(email: String) {
        check(type("Email", email).startsWith("typed")) { dump() }
        run(100)
        check(tap("Send Code").startsWith("tapped")) { dump() }
        check(runUntil(15_000) { backend.lastOtp(email) != null && dump().contains("Code from the email") }) { dump() }
        type("Code from the email", backend.lastOtp(email)!!)
        run(100)
        check(tap("Verify").startsWith("tapped")) { dump() }
        runUntil(15_000) { !dump().contains("Log in to WeldaRia") }
    }

    /** Destroys what the host started (services, activity) and stops a backend it started. */
    fun stop() {
        for (s in services.values.reversed()) runCatching { s.destroy() }
        services.clear()
        runCatching { activity.pause().stop().destroy() }
        runCatching { shadowOf(Looper.getMainLooper()).idle() }
        for ((k, v) in savedProperties) if (v == null) System.clearProperty(k) else System.setProperty(k, v)
        if (ownsBackend) backend.stop()
    }

    // ---- the user's permission answers and the system's starts ----------------------------

    /**
     * The permission dialog: the app's request comes as a started activity for result; the user
     * grants what it asks and the result goes back the way the system sends it.
     */
    private fun answerPermissions(request: Intent) {
        val names = request.getStringArrayExtra(EXTRA_PERMISSION_NAMES) ?: emptyArray()
        shadowOf(app).grantPermissions(*names)
        onEvent("permission asked: ${names.joinToString()} -> granted")
        val result = Intent()
            .putExtra(EXTRA_PERMISSION_NAMES, names)
            .putExtra(EXTRA_PERMISSION_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(activity.get()).receiveResult(request, Activity.RESULT_OK, result)
    }

    @Suppress("UNCHECKED_CAST")
    private fun startRequestedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component?.className ?: continue
            val cls = Class.forName(name, true, app.classLoader) as Class<Service>
            val controller = services.getOrPut(name) {
                onEvent("service started: ${name.substringAfterLast('.')}")
                Robolectric.buildService(cls, intent).create()
            }
            controller.withIntent(intent).startCommand(0, ++startIds)
        }
    }

    private fun deliverStartedActivities() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            if (intent.action == ACTION_REQUEST_PERMISSIONS) {
                answerPermissions(intent)
            } else if (intent.component?.className == MainActivity::class.java.name) {
                if (hasScreen) activity.newIntent(intent) else {
                    onEvent("activity started: MainActivity")
                    activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
                }
            } else {
                otherActivities.add(intent)
                onEvent("activity asked for: ${describe(intent)}")
            }
        }
    }

    /** An intent as a user would see it asked for (the share sheet and what it shares). */
    private fun describe(intent: Intent): String {
        describeConfirm(intent)?.let { return it }
        @Suppress("DEPRECATION")
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        if (intent.action != Intent.ACTION_CHOOSER || inner == null) return intent.toString()
        @Suppress("DEPRECATION")
        val stream = inner.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)
        return "share sheet \"${intent.getCharSequenceExtra(Intent.EXTRA_TITLE)}\": ${inner.type} " +
            "\"${inner.getStringExtra(Intent.EXTRA_SUBJECT)}\" ${stream ?: inner.getStringExtra(Intent.EXTRA_TEXT)}"
    }

    private fun collectToasts() {
        val shown = shadowOf(app).shownToasts
        while (toasts.size < shown.size) {
            val text = toastText(shown[toasts.size])
            toasts.add(text)
            onEvent("toast: $text")
        }
    }

    private fun toastText(t: Toast): String = runCatching {
        ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
            .get(Shadow.extract<ShadowToast>(t))?.toString()
    }.getOrNull() ?: "?"

    // ---- what the screen shows -------------------------------------------------------------

    /** The windows on the screen, bottom first (activity, then dialogs and popups). */
    fun windows(): List<View> {
        val wmg = WindowManagerGlobal.getInstance()
        return wmg.viewRootNames.mapNotNull { wmg.getRootView(it) }.filter { it.isShown }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> {
        val out = ArrayList<ViewRootForTest>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is ViewRootForTest) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    private fun nodes(root: ViewRootForTest): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach(::walk)
        }
        walk(root.semanticsOwner.rootSemanticsNode)
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    private fun SemanticsNode.editable(): String? = config.getOrNull(SemanticsProperties.EditableText)?.text

    private fun matches(texts: List<String>, wanted: String, exact: Boolean) =
        texts.any { if (exact) it == wanted else it.contains(wanted, ignoreCase = true) }

    /** Taps the element showing [text] in the topmost window that has one. */
    fun tap(text: String): String {
        for (exact in listOf(true, false)) {
            for (window in windows().reversed()) {
                for (root in composeRoots(window).reversed()) {
                    val node = nodes(root).lastOrNull { matches(it.texts(), text, exact) } ?: continue
                    var n: SemanticsNode? = node
                    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
                    if (n == null) return "\"$text\" is shown but cannot be tapped"
                    if (n.config.getOrNull(SemanticsProperties.Disabled) != null) return "\"$text\" is disabled"
                    n.config[SemanticsActions.OnClick].action?.invoke()
                    return "tapped \"$text\""
                }
                val view = findView(window) { it is TextView && (if (exact) it.text.toString() == text else it.text.toString().contains(text, true)) }
                if (view != null) {
                    var v: View? = view
                    while (v != null && !v.isClickable) v = v.parent as? View
                    if (v == null) return "\"$text\" is shown but cannot be tapped"
                    if (!v.isEnabled) return "\"$text\" is disabled"
                    v.performClick()
                    return "tapped \"$text\""
                }
            }
        }
        return "nothing on the screen shows \"$text\""
    }

    /**
     * Types [text] into the field labelled [label] (or, without one, the focused field, else the
     * first editable field of the topmost window).
     */
    fun type(label: String?, text: String, replace: Boolean = false): String {
        for (window in windows().reversed()) {
            for (root in composeRoots(window).reversed()) {
                val fields = nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
                val field = when {
                    label != null -> fields.firstOrNull { matches(it.texts(), label, true) }
                        ?: fields.firstOrNull { matches(it.texts(), label, false) }
                    else -> fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
                        ?: fields.firstOrNull()
                } ?: continue
                if (field.config.getOrNull(SemanticsProperties.Disabled) != null) return "the field is disabled"
                val now = if (replace) text else (field.editable() ?: "") + text
                field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
                field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(now))
                return "typed into ${label ?: field.texts().firstOrNull() ?: "the field"}"
            }
            val edit = findView(window) {
                it is EditText && (label == null || it.hint?.toString() == label)
            } as? EditText
            if (edit != null) {
                if (replace) edit.setText(text) else edit.append(text)
                return "typed into ${label ?: edit.hint ?: "the field"}"
            }
        }
        return if (label != null) "no field \"$label\" on the screen" else "no field to type into"
    }

    private fun findView(root: View, pred: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (pred(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), pred)?.let { return it }
        return null
    }

    /** The text of the screen: each window's views and Compose semantics tree, and the toasts. */
    fun dump(): String = buildString {
        windows().forEachIndexed { i, window ->
            val title = (window.layoutParams as? android.view.WindowManager.LayoutParams)?.title ?: ""
            append("== window ${i + 1}: ${window.javaClass.simpleName} $title\n")
            dumpView(window, 1, this)
        }
        if (toasts.isNotEmpty()) {
            append("== toasts (newest last)\n")
            toasts.takeLast(5).forEach { append("  toast \"").append(it).append("\"\n") }
        }
    }

    private fun dumpView(v: View, depth: Int, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        if (v is ViewRootForTest) {
            dumpNode(v.semanticsOwner.rootSemanticsNode, depth, out)
            return
        }
        var d = depth
        val line = when (v) {
            is EditText -> "field \"${v.text}\"" + (v.hint?.let { " hint \"$it\"" } ?: "")
            is TextView -> if (v.text.isNullOrEmpty()) null else
                (if (v.isClickable) "button" else "text") + " \"${v.text}\"" + (if (v.isEnabled) "" else " (disabled)")
            else -> null
        }
        if (line != null) {
            out.append("  ".repeat(depth)).append(line).append('\n')
            d++
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dumpView(v.getChildAt(i), d, out)
    }

    private fun dumpNode(n: SemanticsNode, depth: Int, out: StringBuilder) {
        val c = n.config
        val parts = ArrayList<String>()
        c.getOrNull(SemanticsProperties.Role)?.let { parts.add(it.toString().lowercase()) }
        c.getOrNull(SemanticsProperties.EditableText)?.let { parts.add("field \"${it.text}\"") }
        c.getOrNull(SemanticsProperties.Text)?.forEach { parts.add("\"${it.text}\"") }
        c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { parts.add("[$it]") }
        c.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let { parts.add("(progress)") }
        if (c.getOrNull(SemanticsProperties.Disabled) != null) parts.add("(disabled)")
        if (c.getOrNull(SemanticsProperties.Focused) == true) parts.add("(focused)")
        var d = depth
        if (parts.isNotEmpty()) {
            if (c.getOrNull(SemanticsActions.OnClick) != null && c.getOrNull(SemanticsProperties.Role) == null) parts.add(0, "clickable")
            out.append("  ".repeat(depth)).append(parts.joinToString(" ")).append('\n')
            d++
        }
        n.children.forEach { dumpNode(it, d, out) }
    }

    companion object {
        /** gateService's port for the POS (fixed in the app). */
        const val POS_PORT = 10009

        /** A local port nothing listens on: one the system just handed out and took back. */
        private val CLOSED_PORT = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        private const val ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        private const val EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

        /**
         * The app's process-wide objects as a new process has them: a JVM runs every test in one
         * process, and the app keeps its SDK, terminal and transaction mappings in objects.
         */
        private fun freshProcess() {
            SDKManager::class.java.getDeclaredField("sdkInstance").apply { isAccessible = true }.set(SDKManager, null)
            TerminalManager.clear()
            gateService.transactionToIntentMap.clear()
        }

        /**
         * Starts the app as a device does: NFC on, [backend] (a new stand-in if none is given) as
         * the servers, MainActivity created, started and resumed; then pumps until the app has
         * asked for its permissions and started gateService.
         *
         * With [boot], the device starts up instead and nobody opens the app: its process is
         * created and the boot broadcast goes to the receivers the manifest registers for it
         * (Robolectric registers them on the application), as the system sends it (ordered, to
         * holders of RECEIVE_BOOT_COMPLETED); no activity is launched. Then it pumps until a
         * receiver has started a service.
         *
         * [updateDir] (the build's `target/update`, from `host.updateDir`) is the release that the
         * home host stand-in's update feed serves (`kwicknfc.homeUrl`).
         */
        fun start(
            backend: BackendServer? = null,
            onEvent: (String) -> Unit = {},
            boot: Boolean = false,
            updateDir: File? = System.getProperty("host.updateDir")?.let(::File)
        ): AppHost {
            // gateService's port must be free: held, it belongs to another process or to a
            // gateService an earlier test in this JVM did not destroy, and requests would go there.
            try {
                ServerSocket(POS_PORT).close()
            } catch (e: java.io.IOException) {
                throw IllegalStateException("port $POS_PORT is already in use", e)
            }
            freshProcess()
            val server = backend ?: BackendServer.start()
            val host = AppHost(server, backend == null)
            host.setProperty("weldaria.baseUrl", server.baseUrl)
            // The home host stand-in takes the log pushes and echoes the address; its update feed
            // serves the release in [updateDir], signed with the key whose certificate the
            // installed app has.
            server.home ?: server.serveHome(updateDir)
            host.setProperty("kwicknfc.homeUrl", "${server.baseUrl}home/")
            if (updateDir != null) giveInstalledSigner(host.app, File(updateDir, "release.pem"))
            host.onEvent = onEvent
            val app = host.app
            // The device's network reaches the backend stand-in and nothing outside this machine:
            // other hosts go through a proxy at a closed local port and fail at once, unresolved
            // (CallHome names such a host).
            for (scheme in listOf("http", "https")) {
                host.setProperty("$scheme.proxyHost", "127.0.0.1")
                host.setProperty("$scheme.proxyPort", CLOSED_PORT.toString())
            }
            host.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]")
            // The device: online over a validated WiFi network, NFC present and switched on.
            val cm = app.getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            for (c in listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_VPN)) shadowOf(caps).addCapability(c)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            ShadowNfcAdapter.setNfcHardwareExists(true)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            NfcAdapter.getDefaultAdapter(app)?.let { shadowOf(it).setEnabled(true) }
            // The display draws a frame every 16 ms of the clock, as a screen does.
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            if (boot) {
                app.sendOrderedBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED), Manifest.permission.RECEIVE_BOOT_COMPLETED)
            } else {
                host.activity = Robolectric.buildActivity(MainActivity::class.java).setup()
            }
            host.runUntil(10_000) { host.services.isNotEmpty() }
            return host
        }
    }
}
