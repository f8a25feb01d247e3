/*
 * Sends SDK breadcrumbs, log lines, messages and exceptions to Sentry, reaching the library only
 * through reflection by class and method name. init must run first. It builds SentryOptions, then
 * either a SentryClient (when io.sentry.Scopes exists) or a Hub, and builds FallbackSdkSentry only
 * when neither was set. The fallback posts hand-built JSON envelopes over HttpURLConnection. Every
 * capture method uses the first of hub7, client8 and fallback that is set and swallows reflective
 * failures. User fields and tags read at init are shared across paths through cachedUserV8,
 * cachedTagsV8 and extraTags, and init also installs a global uncaught-exception handler.
 */
package io.weldaria.terminalsdk.utils

import android.os.Build
import android.os.Process
import android.os.SystemClock
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.utils.LoggerEnabler.enableLogs
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

object CrashReportingHelper {

    /**
     * io.sentry.Hub instance, set by initV7 and reset to null when that setup throws; when
     * non-null it takes precedence over every other path.
     */
    private var hub7: Any? = null
    /**
     * io.sentry.SentryClient instance, set by initV8; used only while hub7 is null.
     */
    private var client8: Any? = null
    /**
     * Built by init only when neither hub7 nor client8 could be created; last in the dispatch
     * order.
     */
    private var fallback: FallbackSdkSentry? = null

    /**
     * Trimmed "environment" entry from the init tags. It is used as the options server name, on
     * each client8 event and in fallback events.
     */
    private var serverNameOverride: String? = null
    private var optionsObj: Any? = null

    /**
     * User fields as plain strings so client8 events and the fallback can rebuild a user without
     * reading preferences again; insertion order is fixed by the three keys here.
     */
    private val cachedUserV8 = linkedMapOf<String, String?>(
        "username" to null,
        "email" to null,
        "id" to null
    )
    /**
     * Tags computed once in initV8 and copied onto every client8 event by attachUserAndTagsV8.
     */
    private val cachedTagsV8 = LinkedHashMap<String, String>()


    /**
     * Tags passed to [init], attached to every reported event.
     */
    val extraTags: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * Breadcrumbs kept for the fallback sender, oldest first, at most [MAX_BREADCRUMBS]. Writers
     * and readers lock the buffer itself.
     */
    internal val crumbBufferFallback = ArrayDeque<JSONObject>()

    private const val MAX_BREADCRUMBS = 100

    /** The caller tags given to [init], copied. */
    internal fun tagsSnapshot(): Map<String, String> = LinkedHashMap(extraTags)

    /** The user fields read at [init]; null values are left out. */
    internal fun userSnapshot(): Map<String, String> =
        cachedUserV8.filterValues { it != null }.mapValues { it.value.orEmpty() }

    /**
     * Records a breadcrumb: through the Sentry hub when one was set up, otherwise in
     * [crumbBufferFallback] for the next fallback event. Failures are ignored.
     */
    fun addBreadcrumb(
        category: String,
        message: String,
        level: String = "info",
        type: String = "default",
        data: Map<String, Any?>? = null,
    ) {
        // Any failure, including in JSON building, is dropped so logging never throws into the
        // caller.
        runCatching {
            val crumb = JSONObject().apply {
                // Seconds since the epoch with a fractional part, e.g. 1500 ms after a whole
                // second gives x.5.
                put("timestamp", System.currentTimeMillis() / 1000.0)
                put("category", category)
                put("message", message)
                put("level", level.lowercase())
                put("type", type)
                if (!data.isNullOrEmpty()) {
                    // Values are stringified, so a null value becomes JSON null and numbers become
                    // strings.
                    put("data", JSONObject().apply { for ((k, v) in data) put(k, v?.toString()) })
                }
            }
            (hub7)?.let { hub ->
                runCatching {
                    // Only message and category reach the hub; level, type and data are used only
                    // on the buffer path.
                    hub.javaClass.getMethod("addBreadcrumb", String::class.java, String::class.java)
                        .invoke(hub, message, category)
                }
                // Non-local return out of addBreadcrumb (let and runCatching are inline), so hub
                // breadcrumbs are never also buffered.
                return
            }
            // Drops the oldest entries past the cap: the 101st crumb evicts the first one added.
            synchronized(crumbBufferFallback) {
                crumbBufferFallback.addLast(crumb)
                while (crumbBufferFallback.size > MAX_BREADCRUMBS) crumbBufferFallback.removeFirst()
            }
        }
    }

    /**
     * Sends a message event at [level] ("info", "warning", "error" ...) with [tags] attached.
     * Exactly one path is used, in the order hub7, client8, fallback.
     */
    fun captureMessage(message: String, level: String, tags: Map<String, Any?> = emptyMap()) {
        (hub7)?.let { hub ->
            runCatching {
                // Tags are set on the hub itself, not on a single event, before the message is
                // captured.
                for ((k, v) in tags) {
                    hub.javaClass.getMethod("setTag", String::class.java, String::class.java)
                        .invoke(hub, k, v?.toString() ?: "")
                }
                // The level argument is not passed on this path or the client8 path; only the
                // fallback receives it.
                hub.javaClass.getMethod("captureMessage", String::class.java).invoke(hub, message)
            }
            return
        }
        (client8)?.let { client ->
            runCatching {
                // Builds a SentryEvent whose Message carries the text as its formatted string,
                // then adds the cached user and tags before the per-call tags.
                val eventCls = Class.forName("io.sentry.SentryEvent")
                val event = eventCls.getConstructor().newInstance()
                val messageCls = Class.forName("io.sentry.protocol.Message")
                val sentryMessage = messageCls.getConstructor().newInstance()
                messageCls.getMethod("setFormatted", String::class.java).invoke(sentryMessage, message)
                eventCls.getMethod("setMessage", messageCls).invoke(event, sentryMessage)
                attachUserAndTagsV8(event)
                // Per-call tags are applied after the cached ones, so a same-named key here wins.
                for ((k, v) in tags) tagEvent(event, k, v?.toString())
                client.javaClass.getMethod("captureEvent", eventCls).invoke(client, event)
            }
            return
        }
        // Level is lowercased here, so "ERROR" is sent as "error".
        fallback?.captureMessage(message, level.lowercase(), tags)
    }

    /**
     * Log line from [TerminalLogger]: kept as a breadcrumb, and sent as an event as well from
     * [android.util.Log.ERROR] up.
     */
    fun log(message: String, level: Int, tag: String) {
        // Maps Log priorities to Sentry level names: ERROR and ASSERT become "error", WARN
        // "warning", INFO "info", and VERBOSE or DEBUG "debug".
        val levelName = when {
            level >= android.util.Log.ERROR -> "error"
            level == android.util.Log.WARN -> "warning"
            level == android.util.Log.INFO -> "info"
            else -> "debug"
        }
        // Every line is recorded as a breadcrumb, with the logger tag as its category.
        addBreadcrumb(tag, message, levelName)
        // Only ERROR and above become events, tagged with the logger tag under "tag".
        if (level >= android.util.Log.ERROR) captureMessage(message, levelName, mapOf("tag" to tag))
    }

    /**
     * Sets up the reporting path and the crash handler. It must run before capture calls can send
     * anything; before that, only breadcrumbs are buffered.
     */
    internal fun init(
        prefs: TerminalSharedPreferences,
        tagsForLog: Map<String, String?>,
    ) {
        // Read before any setup, so the new crash handler can delegate to it. A second init call
        // reads the handler installed by the first and so chains to it.
        val previousDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        try {

            // Rebuilt on every init; empty keys are skipped and null values stored as "Unknown".
            extraTags.clear()
            for ((key, value) in tagsForLog) {
                if (key.isEmpty()) continue
                extraTags[key] = value ?: "Unknown"
            }
            // Stays null when no "environment" tag is given. Whitespace is trimmed, so "  prod "
            // becomes "prod".
            serverNameOverride = tagsForLog["environment"]?.trim()

            val options = Class.forName("io.sentry.SentryOptions")
                .getConstructor()
                .newInstance()
            optionsObj = options

            callSetterString(
                options,
                "setDsn",
                "https://YOUR_SENTRY_PUBLIC_KEY@o0.ingest.us.sentry.io/0"
            )
            // Debug is turned on and Sentry's own crash handler is turned off. Crashes go only
            // through the handler installed below.
            callSetterBoolean(options, "setDebug", true)
            callSetterBoolean(options, "setEnableUncaughtExceptionHandler", false)
            runCatching {
                tagsForLog["terminal_version"]?.trim()?.takeIf { it.isNotEmpty() }?.let { version ->
                    callSetterString(options, "setRelease", "ANDROID-TERMINAL-SDK@$version")
                }
            }
            runCatching {
                serverNameOverride?.takeIf { it.isNotEmpty() }?.let {
                    callSetterString(options, "setServerName", it)
                }
            }
            // Must run before the client or hub is built from these options, so the callback is in
            // place for them.
            setBeforeSend(options)


            // The presence of io.sentry.Scopes selects the client-based setup; otherwise the
            // Hub-based one is used.
            val hasV8 = classExists("io.sentry.Scopes")
            if (hasV8) initV8(options, prefs) else initV7(options, prefs)

            // Reached when both setups failed or produced nothing, e.g. when Sentry classes are
            // absent.
            if (hub7 == null && client8 == null) {
                // The fallback reads the user through cachedUserV8, so it is filled here as initV8
                // would.
                cachedUserV8["username"] = prefs.activeUserName
                cachedUserV8["email"] = prefs.activeUserEmail
                cachedUserV8["id"] = prefs.activeUserMobile
                val releaseForFallback =
                    tagsForLog["terminal_version"]?.trim()?.let { "ANDROID-TERMINAL-SDK@$it" }
                fallback =
                    FallbackSdkSentry(
                        dsn = "https://YOUR_SENTRY_PUBLIC_KEY@o0.ingest.us.sentry.io/0",
                        release = releaseForFallback,
                        serverName = serverNameOverride,
                        baseTagsProvider = { LinkedHashMap(extraTags) },
                        userProvider = UserSnapshot(this),
                        breadcrumbsProvider = CrumbBufferSnapshot,
                    )
            }
            // Installed whichever path was chosen, but only if nothing above threw.
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                if(enableLogs) Timber.d("Global UncaughtExceptionHandler on '${thread.name}': ${throwable.message}")
                try {
                    // Only crashes with an SDK frame are reported; flush waits up to 5000 ms on
                    // the Sentry paths so the event can be sent before the process dies.
                    if (isExceptionFromSDK(throwable)) {
                        if(enableLogs) Timber.d("Caught SDK exception: ${throwable.message}")
                        captureException(throwable)
                        flush(5000)
                    } else {
                        if(enableLogs) Timber.d("Non-SDK exception; delegating.")
                    }
                } catch (_: Throwable) {
                    // Reporting failures must not prevent delegation to the previous handler
                } finally {
                    // Runs in finally so the previous handler always gets the crash, even when
                    // reporting throws.
                    previousDefaultHandler?.uncaughtException(thread, throwable)
                }
            }

        } catch (t: Throwable) {
            if (enableLogs)
                Timber.w(t, "CrashReportingHelper init failed; Sentry disabled")
            // Any setup failure leaves neither Sentry path active; fallback keeps whatever value
            // it already had.
            hub7 = null
            client8 = null
        }
    }

    /**
     * Exactly one path is used, in the order hub7, client8, fallback. A failed reflective call is
     * swallowed and not retried on the next path. [extras] travel as a breadcrumb on the Sentry
     * paths and as the event's extra data on the fallback path.
     */
    fun captureException(t: Throwable, extras: Map<String, Any?>? = null) {
        // With no path set up, the breadcrumb is only buffered and nothing is sent.
        if (!extras.isNullOrEmpty() && fallback == null) {
            addBreadcrumb("exception", t.javaClass.name, "error", data = extras)
        }
        (hub7)?.let { hub ->
            runCatching {
                hub.javaClass.getMethod("captureException", Throwable::class.java).invoke(hub, t)
            }
            return
        }
        (client8)?.let { client ->
            runCatching {
                val eventCls = Class.forName("io.sentry.SentryEvent")
                // Builds the event from the throwable, so Sentry derives the exception and stack
                // from it.
                val event = eventCls.getConstructor(Throwable::class.java).newInstance(t)


                attachUserAndTagsV8(event)

                client.javaClass.getMethod("captureEvent", eventCls)
                    .invoke(client, event)
            }
            return
        }

        // Here extras become the event's "extra" object instead of a breadcrumb.
        fallback?.captureException(t, extras)
    }

    /**
     * Each of hub7 and client8 is flushed if set; failures are ignored. The fallback needs no
     * flush because it posts synchronously.
     */
    private fun flush(timeoutMillis: Long) {
        (hub7)?.let { hub ->
            runCatching {
                hub.javaClass.getMethod("flush", Long::class.javaPrimitiveType)
                    .invoke(hub, timeoutMillis)
            }
        }
        (client8)?.let { client ->
            runCatching {
                client.javaClass.getMethod("flush", Long::class.javaPrimitiveType)
                    .invoke(client, timeoutMillis)
            }
        }
    }


    /**
     * Initializes the static Sentry SDK and also builds a separate Hub from the same options. Both
     * scopes receive the same user and tags from prefs.
     */
    private fun initV7(options: Any, prefs: TerminalSharedPreferences) {
        try {
            val hubCls = Class.forName("io.sentry.Hub")
            val sentryCls = Class.forName("io.sentry.Sentry")


            runCatching {
                // Failure here is ignored; the Hub is still built afterwards.
                sentryCls.getMethod("init", options.javaClass).invoke(null, options)
            }


            runCatching {
                val configureScopeMethod =
                    sentryCls.getMethod(
                        "configureScope",
                        Class.forName("io.sentry.ScopeCallback")
                    )
                // Dynamic ScopeCallback whose handler fills the scope it is given; returning null
                // matches the callback's void result.
                val proxy = java.lang.reflect.Proxy.newProxyInstance(
                    Class.forName("io.sentry.ScopeCallback").classLoader,
                    arrayOf(Class.forName("io.sentry.ScopeCallback"))
                ) { _, _, args ->
                    (args?.firstOrNull())?.let { scope ->
                        runCatching { applyUserAndTagsToScope(scope, prefs) }
                    }
                    null
                }
                configureScopeMethod.invoke(null, proxy)
            }

            // If the constructor throws, the catch below leaves hub7 null.
            val hubInstance =
                hubCls.getConstructor(options.javaClass).newInstance(options)
            hub7 = hubInstance


            // Same user and tags applied again to the new Hub's own scope, since it is separate
            // from the static one.
            val cbCls = Class.forName("io.sentry.ScopeCallback")
            val configProxy =
                java.lang.reflect.Proxy.newProxyInstance(cbCls.classLoader, arrayOf(cbCls)) { _, _, args ->
                    (args?.firstOrNull())?.let { scope ->
                        runCatching { applyUserAndTagsToScope(scope, prefs) }
                    }
                    null
                }
            runCatching {
                hubCls.getMethod("configureScope", cbCls).invoke(hubInstance, configProxy)
            }
        } catch (t: Throwable) {
            // Also clears hub7 if it was set before a later step threw.
            if (enableLogs) Timber.w(t, "initV7 failed; disabling Sentry")
            hub7 = null
        }
    }

    /**
     * Reads prefs each time the callback runs, so values reflect the preferences at that moment.
     * Caller tags go last and overwrite any same-named Saved_ tag.
     */
    private fun applyUserAndTagsToScope(scope: Any, prefs: TerminalSharedPreferences) {
        val userCls = Class.forName("io.sentry.protocol.User")
        val user = userCls.getConstructor().newInstance()!!
        callSetterString(user, "setUsername", prefs.activeUserName)
        callSetterString(user, "setEmail", prefs.activeUserEmail)
        callSetterString(user, "setId", prefs.activeUserMobile)
        // Setter names, not types, are resolved on the scope's runtime class; a mismatch is
        // skipped silently.
        runCatching { scope.javaClass.getMethod("setUser", userCls).invoke(scope, user) }

        tagScope(scope, "Saved_UserName", prefs.activeUserName)
        tagScope(scope, "Saved_UserMobile", prefs.activeUserMobile)
        tagScope(scope, "Saved_UserEmail", prefs.activeUserEmail)
        tagScope(scope, "Saved_Country", prefs.countryCode)
        tagScope(scope, "Saved_Environment", prefs.environment)
        // Joined as "lat , long", e.g. "12.9 , 77.6".
        tagScope(scope, "Saved_Location", "${prefs.lat} , ${prefs.long}")

        tagScope(scope, "Saved_DeviceManufacturer", Build.MANUFACTURER)
        tagScope(scope, "Saved_DeviceModel", Build.MODEL)
        tagScope(scope, "Saved_DeviceID", Build.ID)
        tagScope(scope, "Saved_DeviceBrand", Build.BRAND)
        tagScope(scope, "Saved_DeviceBuildType", Build.TYPE)
        tagScope(scope, "Saved_DeviceUser", Build.USER)
        tagScope(scope, "Saved_DeviceIncremental", Build.VERSION.INCREMENTAL)
        tagScope(scope, "Saved_DeviceAndroidSDK", Build.VERSION.SDK_INT.toString())
        tagScope(scope, "Saved_DeviceMotherboard", Build.BOARD)
        tagScope(scope, "Saved_DeviceHost", Build.HOST)
        tagScope(scope, "Saved_DeviceFingerprint", Build.FINGERPRINT)
        tagScope(scope, "Saved_DeviceHardware", Build.HARDWARE)
        tagScope(scope, "Saved_DeviceProductName", Build.PRODUCT)
        tagScope(scope, "Saved_DeviceOSBuildTime", Build.TIME.toString())
        // Milliseconds since this process started, e.g. uptime 90000 and start 30000 give "60000".
        tagScope(scope, "Saved_ApplicationUptime", (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())


        for ((k, v) in extraTags) {
            tagScope(scope, k, v)
        }
    }

    /**
     * Null values become empty strings, and failures are ignored per tag.
     */
    private fun tagScope(scope: Any, key: String, value: String?) {
        runCatching {
            scope.javaClass.getMethod("setTag", String::class.java, String::class.java)
                .invoke(scope, key, value ?: "")
        }
    }


    /**
     * Builds a SentryClient, then snapshots user and tags once. Later changes to prefs are not
     * seen by client8 events.
     */
    private fun initV8(options: Any, prefs: TerminalSharedPreferences) {
        try {
            val clientCls = Class.forName("io.sentry.SentryClient")
            client8 = clientCls.getConstructor(options.javaClass).newInstance(options)


            // Stored as given, so a null preference stays null and is left out of userSnapshot.
            cachedUserV8["username"] = prefs.activeUserName
            cachedUserV8["email"] = prefs.activeUserEmail
            cachedUserV8["id"] = prefs.activeUserMobile

            cachedTagsV8.apply {
                clear()
                put("Saved_UserName", prefs.activeUserName ?: "")
                put("Saved_UserMobile", prefs.activeUserMobile ?: "")
                put("Saved_UserEmail", prefs.activeUserEmail ?: "")
                put("Saved_Country", prefs.countryCode ?: "")
                put("Saved_Environment", prefs.environment ?: "")
                put("Saved_Location", "${prefs.lat} , ${prefs.long}")

                put("Saved_DeviceManufacturer", Build.MANUFACTURER ?: "")
                put("Saved_DeviceModel", Build.MODEL ?: "")
                put("Saved_DeviceID", Build.ID ?: "")
                put("Saved_DeviceBrand", Build.BRAND ?: "")
                put("Saved_DeviceBuildType", Build.TYPE ?: "")
                put("Saved_DeviceUser", Build.USER ?: "")
                put("Saved_DeviceIncremental", Build.VERSION.INCREMENTAL ?: "")
                put("Saved_DeviceAndroidSDK", Build.VERSION.SDK_INT.toString())
                put("Saved_DeviceMotherboard", Build.BOARD ?: "")
                put("Saved_DeviceHost", Build.HOST ?: "")
                put("Saved_DeviceFingerprint", Build.FINGERPRINT ?: "")
                put("Saved_DeviceHardware", Build.HARDWARE ?: "")
                put("Saved_DeviceProductName", Build.PRODUCT ?: "")
                put("Saved_DeviceOSBuildTime", Build.TIME.toString())
                put("Saved_ApplicationUptime", (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())


                // Added last, so a caller tag with a Saved_ name replaces the device value.
                for ((k, v) in extraTags) put(k, v)
            }
        } catch (t: Throwable) {
            if (enableLogs) Timber.w(t, "initV8 failed; disabling Sentry")
            client8 = null
        }
    }

    /**
     * Applies the cached user, cached tags and server name override to one event. Each step fails
     * independently.
     */
    private fun attachUserAndTagsV8(event: Any) {

        runCatching {
            val setUser = event.javaClass.getMethod(
                "setUser",
                event.javaClass.classLoader!!.loadClass("io.sentry.protocol.User")
            )
            val userCls = event.javaClass.classLoader!!.loadClass("io.sentry.protocol.User")
            val user = userCls.getConstructor().newInstance()

            // A null cached value is passed as null, leaving that user field unset.
            runCatching { user.javaClass.getMethod("setUsername", String::class.java).invoke(user, cachedUserV8["username"]) }
            runCatching { user.javaClass.getMethod("setEmail", String::class.java).invoke(user, cachedUserV8["email"]) }
            runCatching { user.javaClass.getMethod("setId", String::class.java).invoke(user, cachedUserV8["id"]) }
            setUser.invoke(event, user)
        }


        for ((k, v) in cachedTagsV8) {
            tagEvent(event, k, v)
        }
        // Applied per event because client8 events are built here, not through a configured scope.
        serverNameOverride?.let {
            runCatching {
                event.javaClass.getMethod("setServerName", String::class.java)
                    .invoke(event, it)
            }
        }
    }

    /**
     * Null values become empty strings, as in tagScope.
     */
    private fun tagEvent(event: Any, key: String, value: String?) {
        runCatching {
            event.javaClass.getMethod("setTag", String::class.java, String::class.java)
                .invoke(event, key, value ?: "")
        }
    }


    /**
     * Registers a callback that returns each event unchanged. It only logs the level and exception
     * message when logging is on.
     */
    private fun setBeforeSend(options: Any) {
        runCatching {
            val pfx =
                Class.forName("io.sentry.SentryOptions\$BeforeSendCallback")
            val proxy: Any =
                java.lang.reflect.Proxy.newProxyInstance(
                    pfx.classLoader,
                    arrayOf(pfx)) { _, _, args ->

                    val candidate: Any? = args?.getOrNull(0)

                    if (enableLogs && candidate != null) {
                        runCatching {

                            val levelObj = runCatching {
                                candidate.javaClass.getMethod("getLevel").invoke(candidate)
                            }.getOrNull()

                            val levelStr = levelObj?.toString()

                            val throwableObj =
                                runCatching {
                                    candidate.javaClass
                                        .getMethod("getThrowable").invoke(candidate)
                                }.getOrNull() as? Throwable

                            Timber.d("SDK beforeSend: level=$levelStr, exception=${throwableObj?.message}")
                        }
                    }

                    // Returning the event as is lets Sentry send it.
                    candidate
                }

            options.javaClass.getMethod("setBeforeSend", pfx).invoke(options, proxy)
        }
    }


    /**
     * Walks the throwable and each cause; true as soon as any frame's class is in the
     * io.weldaria.terminalsdk package. E.g. an app exception whose cause was thrown inside the SDK
     * counts.
     */
    private fun isExceptionFromSDK(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            val st = current.stackTrace ?: emptyArray()
            var i = 0
            while (i < st.size) {
                val cls = st[i].className
                if (cls.startsWith("io.weldaria.terminalsdk")) return true
                i++
            }
            current = current.cause
        }
        return false
    }


    /**
     * Any Throwable, including linkage errors, counts as absent.
     */
    private fun classExists(name: String): Boolean =
        try { Class.forName(name); true } catch (_: Throwable) { false }

    /**
     * Null values are passed through, clearing the target field; failures are ignored.
     */
    private fun callSetterString(target: Any, method: String, value: String?) {
        runCatching {
            target.javaClass.getMethod(method, String::class.java).invoke(target, value)
        }
    }

    /**
     * Tries the primitive boolean parameter first, then a boxed Boolean parameter.
     */
    private fun callSetterBoolean(target: Any, method: String, value: Boolean) {
        runCatching {
            target.javaClass.getMethod(method, Boolean::class.javaPrimitiveType).invoke(target, value)
        }.onFailure {
            runCatching {
                target.javaClass.getMethod(method, Boolean::class.java).invoke(target, value)
            }
        }
    }


    /**
     * Builds Sentry event JSON by hand and posts it as an envelope on the calling thread. The
     * providers are called for every event, so tags, user and breadcrumbs are read at send time,
     * and the breadcrumb buffer is not cleared after sending.
     */
    private class FallbackSdkSentry(
        private val dsn: String,
        private val release: String?,
        private val serverName: String?,
        private val baseTagsProvider: () -> Map<String, String>,
        private val userProvider: () -> Map<String, String>,
        private val breadcrumbsProvider: () -> List<JSONObject>,
    ) {
        fun captureException(t: Throwable, extras: Map<String, Any?>? = null) {
            runCatching {
                // E.g. IllegalStateException("boom") gives "java.lang.IllegalStateException:
                // boom"; with a null message only the class name is used.
                val msg = "${t.javaClass.name}${t.message?.let { ": $it" } ?: ""}"
                val json = buildEventJson(level = "error", message = msg, throwable = t, extras = extras)
                postEnvelope(json)
            }
        }

        fun captureMessage(message: String, level: String, tags: Map<String, Any?>) {
            runCatching {
                val json = buildEventJson(
                    level = level,
                    message = message,
                    throwable = null,
                    extraTags = tags.mapValues { it.value?.toString() ?: "" },
                )
                postEnvelope(json)
            }
        }

        /**
         * Base tags first, then per-call tags, so a per-call key overrides a base key.
         */
        private fun mergedTags(extraTags: Map<String, String>): Map<String, String> {
            val tags = LinkedHashMap<String, String>()
            tags.putAll(baseTagsProvider())
            tags.putAll(extraTags)
            return tags
        }

        private fun buildEventJson(
            level: String,
            message: String,
            throwable: Throwable?,
            extras: Map<String, Any?>? = null,
            extraTags: Map<String, String> = emptyMap(),
        ): String {
            // UUID without dashes: 32 hex characters.
            val eventId = UUID.randomUUID().toString().replace("-", "")
            val ts = System.currentTimeMillis() / 1000.0


            val tags = mergedTags(extraTags)


            val frames = StringBuilder()
            if (throwable != null) {
                val st = throwable.stackTrace
                // Iterated in reverse so the outermost call comes first and the throwing frame
                // last.
                for (i in st.indices.reversed()) {
                    val el = st[i]
                    if (frames.isNotEmpty()) frames.append(',')
                    frames.append("{")
                    frames.append("\"filename\":\"").append(esc(el.fileName ?: el.className.substringAfterLast('.'))).append("\",")
                    frames.append("\"function\":\"").append(esc(el.methodName)).append("\",")
                    // Unknown or native line numbers (negative) are sent as 0.
                    frames.append("\"lineno\":").append(if (el.lineNumber >= 0) el.lineNumber else 0).append(",")
                    frames.append("\"module\":\"").append(esc(el.className)).append("\"")
                    frames.append("}")
                }
            }


            val tagsJson = buildString {
                var first = true
                for ((k, v) in tags) {
                    if (!first) append(',')
                    first = false
                    append('"').append(esc(k)).append("\":")
                    append('"').append(esc(v)).append('"')
                }
            }

            val sb = StringBuilder()
            sb.append("{")
            sb.append("\"event_id\":\"").append(eventId).append("\",")
            sb.append("\"level\":\"").append(esc(level)).append("\",")
            sb.append("\"message\":{\"formatted\":\"").append(esc(message)).append("\"},")
            sb.append("\"timestamp\":").append(ts)
            // Release is left out only when null; server_name is left out when null or empty.
            if (release != null) sb.append(",\"release\":\"").append(esc(release)).append("\"")
            if (!serverName.isNullOrEmpty()) sb.append(",\"server_name\":\"").append(esc(serverName)).append("\"")
            if (tagsJson.isNotEmpty()) sb.append(",\"tags\":{").append(tagsJson).append("}")
            val user = userProvider()
            // Cast to a raw map so the JSONObject map constructor accepts it.
            if (user.isNotEmpty()) sb.append(",\"user\":").append(JSONObject(user as Map<*, *>).toString())
            if (!extras.isNullOrEmpty()) {
                val extraJson = JSONObject().apply { for ((k, v) in extras) put(k, v?.toString()) }
                sb.append(",\"extra\":").append(extraJson.toString())
            }
            val crumbs = breadcrumbsProvider()
            if (crumbs.isNotEmpty()) {
                sb.append(",\"breadcrumbs\":{\"values\":").append(JSONArray(crumbs).toString()).append("}")
            }
            // Frames exist only for exception events. Type is always "Exception" and the value
            // repeats the message.
            if (frames.isNotEmpty()) {
                sb.append(",\"exception\":{\"values\":[{")
                sb.append("\"type\":\"Exception\",")
                sb.append("\"value\":\"").append(esc(message)).append("\",")
                sb.append("\"stacktrace\":{\"frames\":[").append(frames).append("]}")
                sb.append("}]}")
            }
            sb.append("}")
            return sb.toString()
        }

        /**
         * Any failure in connecting, writing or reading is swallowed. The event is lost and not
         * retried.
         */
        private fun postEnvelope(eventJson: String) {
            runCatching {
                val url = URL(dsnToIngestUrl(dsn))
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Content-Type", "application/x-sentry-envelope")
                    connectTimeout = 5000
                    readTimeout = 5000
                }

                // Envelope layout: envelope header line, item header line with the payload byte
                // length, then the payload.
                val envelopeHeader = "{\"dsn\":\"${esc(dsn)}\",\"sent_at\":\"${esc(isoUtc())}\"}\n"
                // Length must be the UTF-8 byte count, not the character count; e.g. "é" is 1 char
                // but 2 bytes.
                val itemHeaderBytes = eventJson.toByteArray(Charsets.UTF_8)
                val itemHeader = "{\"type\":\"event\",\"length\":${itemHeaderBytes.size}}\n"

                val envelope = buildString {
                    append(envelopeHeader)
                    append(itemHeader)
                    append(eventJson)
                }

                conn.outputStream.use { os ->
                    os.write(envelope.toByteArray(Charsets.UTF_8))
                }

                // Consume the response; on failure close the error stream instead
                runCatching {
                    // The response body is read fully and discarded.
                    conn.inputStream.buffered().use { it.readBytes() }
                }.getOrElse {
                    runCatching { conn.errorStream?.close() }
                }

                conn.disconnect()
            }
        }

        private fun dsnToIngestUrl(dsn: String): String {

            return runCatching {
                val withoutScheme = dsn.removePrefix("https://")
                val uri = URI(withoutScheme)
                val host = uri.host ?: dsn.substringAfter('@').substringBefore('/')
                val projectId = dsn.substringAfterLast('/')
                "https://$host/api/$projectId/envelope/"
            }.getOrElse { dsn }
        }


        /**
         * JSON string escaping for backslash, quote, newline, carriage return and tab; e.g. a"b
         * becomes a\"b.
         */
        private fun esc(s: String): String {
            val sb = StringBuilder(s.length + 16)
            for (ch in s) {
                when (ch) {
                    '\\' -> sb.append("\\\\")
                    '"'  -> sb.append("\\\"")
                    '\n' -> sb.append("\\n")
                    '\r' -> sb.append("\\r")
                    '\t' -> sb.append("\\t")
                    else -> sb.append(ch)
                }
            }
            return sb.toString()
        }

        private fun isoUtc(): String {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; time is always
            // in UTC with milliseconds.
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            return fmt.format(Date())
        }
    }
}
