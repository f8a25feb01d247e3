/*
 * Reports crashes and log messages from SDK code to a remote error-reporting service through the
 * SdkSentry interface. init stores the context and DSN, seeds the shared tags map, and picks a
 * backend through sdkSentryFactory. The backend is a reflective bridge to one of two library
 * generations, or FallbackSdkSentry, which builds JSON itself and posts it over HTTP. init then
 * installs an uncaught-exception handler in front of the previous default. logBreadcrumb and the
 * crash handler refresh device tags through registerDeviceInfo before sending. Most reads and
 * writes of tags go through synchronized(tags). Until init runs, sentry is NoopSdkSentry.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context
import android.util.Log
import io.weldaria.softpos.kernelsdk.utils.DeviceInfoHelpers
import io.weldaria.softpos.kernelsdk.utils.collectDeviceInfo
import io.weldaria.softpos.kernelsdk.utils.getDeviceTags
import io.weldaria.softpos.kernelsdk.utils.getSdkInfo
import io.weldaria.softpos.kernelsdk.utils.toTagMap
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

object KernelCrashReporting {

    /**
     * Narrow facade over the backends: both reflective bridges, FallbackSdkSentry and
     * NoopSdkSentry implement it, so callers never touch library classes directly.
     */
    internal interface SdkSentry {
        fun setTags(tags: Map<String, String>)
        fun captureException(exception: Throwable)
        fun flush()
        fun addBreadcrumb(breadcrumb: Breadcrumb)
        /**
         * level is a name from levelName; the bridges match it case-insensitively against an enum
         * constant, and the fallback lowercases it into the JSON.
         */
        fun captureMessage(message: String, level: String)
    }

    /**
     * Every field is optional; each backend copies only the non-null ones onto its own breadcrumb.
     */
    internal data class Breadcrumb(
        val level: String? = null,
        val category: String? = null,
        val message: String? = null,
    )

    /**
     * lateinit: any read before init throws UninitializedPropertyAccessException, which
     * registerDeviceInfo and the catch path of init swallow.
     */
    private lateinit var appContext: Context
    private lateinit var dsn: String

    /**
     * The caller's init map, kept so the catch path of init can rebuild the tag after a failure.
     */
    private var data: Map<String, String> = emptyMap()

    /**
     * Starts as a do-nothing backend so logging before init has no effect instead of failing; each
     * init call replaces it.
     */
    private var sentry: SdkSentry = NoopSdkSentry

    /**
     * Insertion-ordered, so the fallback writes tags into its JSON in the order they were put;
     * shared with beforeSend and the fallback's supplier lambda.
     */
    private val tags = LinkedHashMap<String, String>()

    /**
     * Returns one of the reporter's members through a resolver that looks the member up from a
     * hidden table; the resolver is not in the tree.
     */
    @JvmStatic
    internal fun resolveExtras(a: Int, args: Array<*>, b: Int, c: Int, d: Int, e: Int, f: Int): Any? =
        throw UnsupportedOperationException("hidden decoder not in the tree")

    /** The report tags, for the reporting lambdas; lock it while reading. */
    internal val dataMap: LinkedHashMap<String, String>
        get() = tags

    // Set once a thread starts reporting its crash, so that thread is not handled again.
    private val crashGuard: ThreadLocal<Boolean> = ThreadLocal()

    /**
     * Mutable so backend creation can be swapped; init calls it once per call with the stored DSN
     * and the computed tag.
     */
    private var sdkSentryFactory: (sentryDsn: String, tag: String) -> SdkSentry =
        { sentryDsn, tag -> createSdkSentry(sentryDsn, tag) }

    /**
     * Indirection over the JVM-wide default handler, so the chaining in init can be driven without
     * touching the real global handler.
     */
    private var defaultCrashHandlerProvider: () -> Thread.UncaughtExceptionHandler? =
        { Thread.getDefaultUncaughtExceptionHandler() }
    private var defaultCrashHandlerSetter: (Thread.UncaughtExceptionHandler) -> Unit =
        { handler -> Thread.setDefaultUncaughtExceptionHandler(handler) }

    @JvmStatic
    fun init(
        context: Context,
        dsn: String,
        data: Map<String, String>
    ) {
        // Any failure in these steps lands in the catch, which still installs a FallbackSdkSentry;
        // if the failure comes before the handler is set, no crash handler is installed.
        try {
            // The application context is kept rather than the one passed in, so the object does
            // not hold a shorter-lived context.
            appContext = context.applicationContext
            this.dsn = dsn
            this.data = data

            // Cleared and re-seeded so a second init drops the previous call's entries; caller
            // data goes in last, so its keys override the seeded ones.
            synchronized(tags) {
                tags.clear()
                tags[""] = ""
                tags[""] = this.dsn
                for ((key, value) in data) {
                    tags[key] = value
                }
            }
            // The tag comes from the caller's data when that entry is non-empty, otherwise from
            // getSdkInfo.
            val tag = if (!data[""].isNullOrEmpty()) {
                "" + data[""]
            } else {
                "" + appContext.getSdkInfo()
            }
            sentry = sdkSentryFactory(this.dsn, tag)

            // prev is captured before installing so the new handler can pass the crash on; each
            // init call wraps whatever default is current, so repeated calls nest handlers.
            val prev = defaultCrashHandlerProvider()
            defaultCrashHandlerSetter(object : Thread.UncaughtExceptionHandler {
                override fun uncaughtException(t: Thread, e: Throwable) {
                    // The thread-local flag makes a crash raised again on the same thread, for
                    // example while reporting, return at once; it is never reset, so each thread
                    // reports at most one crash.
                    if (crashGuard.get() == true) return
                    crashGuard.set(true)
                    try {
                        // Only throwables whose cause chain has an SDK frame are reported; other
                        // crashes go straight to prev.
                        if (e.containsSdkFrame()) {
                            // Tags are refreshed just before capture so the report carries the
                            // current device state.
                            registerDeviceInfo(sentry)
                            sentry.captureException(e)
                            // Flushed before handing on, since the previous handler may end the
                            // process.
                            sentry.flush()
                        }
                    } catch (ignore: Throwable) {
                    }
                    // Runs whether or not the crash was reported and whether reporting threw,
                    // because the catch above swallows every error.
                    prev?.uncaughtException(t, e)
                }
            })
        } catch (ignore: Throwable) {
            Log.w("", "", ignore)
            var tag: String? = null
            try {
                // Same tag rule as in the try; if this throws too, for example because appContext
                // was never set, tag stays null and the fallback omits it.
                tag = if (!this.data[""].isNullOrEmpty()) {
                    "" + this.data[""]
                } else {
                    "" + appContext.getSdkInfo()
                }
            } catch (ignored: Throwable) {
            }
            // The fallback gets a lambda over the live map rather than a copy, so later tag
            // updates show up in its events.
            val release = synchronized(tags) { tags[""] }
            sentry = FallbackSdkSentry("", tag, release) { tags }
        }
    }

    // Below error level (6) the message is kept as a breadcrumb; from there on it is sent as an event.
    @JvmStatic
    fun logBreadcrumb(
        msg: String,
        level: Int
    ) {
        // Levels follow android.util.Log priorities: 2 to 5 (VERBOSE to WARN) become breadcrumbs,
        // while 6 (ERROR), 7 (ASSERT) and anything higher become events. For example, level 5 is
        // buffered and level 6 is sent.
        if (level < 6) {
            try {
                sentry.addBreadcrumb(
                    Breadcrumb(level = levelName(level), category = null, message = msg)
                )
            } catch (ignore: Throwable) {
            }
            // The breadcrumb path skips the device-tag refresh; only events pay for it.
            return
        }
        try {
            // Errors from either call are swallowed so logging never throws into the caller.
            registerDeviceInfo(sentry)
            sentry.captureMessage(msg, levelName(level))
        } catch (ignore: Throwable) {
        }
    }

    @JvmStatic
    private fun levelName(level: Int): String = when (level) {
        2, 3 -> ""
        4 -> ""
        5 -> ""
        else -> ""
    }

    @JvmStatic
    private fun Throwable.containsSdkFrame(): Boolean {
        var cur: Throwable? = this
        while (cur != null) {
            cur.stackTrace.forEach {
                if (it.className.startsWith(""))
                    return true
            }
            cur = cur.cause
        }
        return false
    }

    @JvmStatic
    private fun registerDeviceInfo(sdkSentry: SdkSentry) {
        try {
            synchronized(tags) {
                tags[""] = appContext.getSdkInfo()
                for ((key, value) in getDeviceTags(appContext)) {
                    tags[key] = value
                }
                for ((key, value) in toTagMap(DeviceInfoHelpers.collectDeviceInfo(appContext))) {
                    tags[key] = value
                }
                tags[""] = appContext.getSdkInfo()
                // Called while still holding the lock: the bridges forward or copy the entries,
                // and the fallback copies them.
                sdkSentry.setTags(tags)
            }
        } catch (ignore: Throwable) {
        }
    }

    // Uses the newer reflective bridge when its class is present, else the older one, else the built-in fallback.
    internal fun createSdkSentry(sentryDsn: String, tag: String): SdkSentry {
        // The newer library's marker class is checked first. Any throw while building a bridge is
        // logged and replaced with the fallback, so this never throws.
        return try {
            if (isClassPresent("")) {
                createSentry8(sentryDsn, tag)
            } else if (isClassPresent("")) {
                createSentry7(sentryDsn, tag)
            } else {
                val release = synchronized(tags) { tags[""] }
                FallbackSdkSentry("", tag, release) { tags }
            }
        } catch (t: Throwable) {
            Log.w("", "", t)
            val release = synchronized(tags) { tags[""] }
            FallbackSdkSentry("", tag, release) { tags }
        }
    }

    /**
     * Configures options through setOption, installs beforeSend, builds the client, and resolves
     * every method once up front. A missing required method fails here and falls back, rather than
     * failing on the first report. Only flush is optional.
     */
    private fun createSentry7(sentryDsn: String, tag: String): SdkSentry {
        return try {
            val optionsClass = Class.forName("")
            val options = optionsClass.getConstructor().newInstance()
            // setOption silently skips setters that are missing; 0.1 and 0.0 are Double literals,
            // so they bind to the Double overload, while strings and true go to the Any one.
            setOption(options, "", "")
            setOption(options, "", sentryDsn)
            setOption(options, "", tag)
            setOption(options, "", true)
            setOption(options, "", true)
            setOption(options, "", 0.1)
            setOption(options, "", 0.0)
            installBeforeSend(options)
            val clientClass = Class.forName("")
            val client = clientClass.getConstructor(optionsClass).newInstance(options)
            val breadcrumbClass = Class.forName("")
            val setMessageMethod = breadcrumbClass.getMethod("", String::class.java)
            val setCategoryMethod = breadcrumbClass.getMethod("", String::class.java)
            val levelClass = Class.forName("")
            val setLevelMethod = breadcrumbClass.getMethod("", levelClass)
            // Case-insensitive match against the level enum's constants; an unknown name gives
            // null, which addBreadcrumb skips but captureMessage passes straight through as the
            // level argument.
            val lvlFromName: (String) -> Any? = { name ->
                levelClass.enumConstants?.firstOrNull { (it as? Enum<*>)?.name.equals(name, ignoreCase = true) }
            }
            val addBreadcrumbMethod = clientClass.getMethod("", breadcrumbClass)
            val captureExceptionMethod = clientClass.getMethod("", Throwable::class.java)
            val captureMessageMethod = clientClass.getMethod("", String::class.java, levelClass)
            val setTagMethod = clientClass.getMethod("", String::class.java, String::class.java)
            val flushMethod = runCatching { clientClass.getMethod("", Long::class.java) }.getOrNull()
            object : SdkSentry {
                // Forwards each entry as a separate call on the client.
                override fun setTags(tags: Map<String, String>) {
                    for ((key, value) in tags) {
                        setTagMethod.invoke(client, key, value)
                    }
                }

                override fun captureException(exception: Throwable) {
                    captureExceptionMethod.invoke(client, exception)
                }

                override fun flush() {
                    // Passes a 2000 ms timeout; it does nothing when the client has no such
                    // method.
                    flushMethod?.invoke(client, 2000L)
                }

                override fun addBreadcrumb(breadcrumb: Breadcrumb) {
                    // A fresh breadcrumb object per call; fields that are null on the input are
                    // left unset.
                    val crumb = breadcrumbClass.getConstructor().newInstance()
                    breadcrumb.message?.let { setMessageMethod.invoke(crumb, it) }
                    breadcrumb.category?.let { setCategoryMethod.invoke(crumb, it) }
                    breadcrumb.level?.let(lvlFromName)?.let { setLevelMethod.invoke(crumb, it) }
                    addBreadcrumbMethod.invoke(client, crumb)
                }

                override fun captureMessage(message: String, level: String) {
                    captureMessageMethod.invoke(client, message, lvlFromName(level))
                }
            }
        } catch (t: Throwable) {
            Log.w("", "", t)
            val release = synchronized(tags) { tags[""] }
            FallbackSdkSentry("", tag, release) { tags }
        }
    }

    /**
     * Unlike the older path, this bridge installs no beforeSend and gives the hub neither tags nor
     * breadcrumbs directly. It keeps both locally and attaches them to each event in send. The
     * level setters, the breadcrumb getter and the extra setter are optional and resolve to null
     * when missing.
     */
    private fun createSentry8(sentryDsn: String, tag: String): SdkSentry {
        return try {
            val optionsClass = Class.forName("")
            val options = optionsClass.getConstructor().newInstance()
            setOption(options, "", "")
            setOption(options, "", sentryDsn)
            setOption(options, "", tag)
            setOption(options, "", true)
            setOption(options, "", true)
            setOption(options, "", 0.1)
            setOption(options, "", 0.0)
            val hubClass = Class.forName("")
            val hub = hubClass.getConstructor(optionsClass).newInstance(options)
            val eventClass = Class.forName("")
            val setEventThrowable = eventClass.getMethod("", Throwable::class.java)
            val setEventLevel = runCatching {
                val levelClass = Class.forName("")
                eventClass.getMethod("", levelClass)
            }.getOrNull()
            val setEventTag = eventClass.getMethod("", String::class.java, String::class.java)
            val getEventBreadcrumbs = runCatching { eventClass.getMethod("") }.getOrNull()
            val setEventExtra = runCatching {
                eventClass.getMethod("", String::class.java, Any::class.java)
            }.getOrNull()
            val captureEvent = hubClass.getMethod("", eventClass)
            val breadcrumbClass = Class.forName("")
            val setBreadcrumbMessage = breadcrumbClass.getMethod("", String::class.java)
            val setBreadcrumbCategory = breadcrumbClass.getMethod("", String::class.java)
            val setBreadcrumbLevel = runCatching {
                val levelClass = Class.forName("")
                breadcrumbClass.getMethod("", levelClass)
            }.getOrNull()
            // The enum comes from the parameter type of the breadcrumb level setter; if that
            // setter is missing, every name resolves to null and no level is set on breadcrumbs or
            // events.
            val lvlFromName: (String) -> Any? = { name ->
                setBreadcrumbLevel?.parameterTypes?.singleOrNull()?.enumConstants
                    ?.firstOrNull { (it as? Enum<*>)?.name.equals(name, ignoreCase = true) }
            }
            // Pending breadcrumbs shared by every call on this bridge, with no locking; they are
            // cleared after each successful send.
            val breadcrumbs = mutableListOf<Any>()
            object : SdkSentry {
                private var eventTags: Map<String, String> = emptyMap()

                override fun setTags(tags: Map<String, String>) {
                    // Copied, so later changes to the shared map do not reach events until the
                    // next setTags.
                    eventTags = LinkedHashMap(tags)
                }

                override fun captureException(exception: Throwable) {
                    val event = eventClass.getConstructor().newInstance()
                    setEventThrowable.invoke(event, exception)
                    send(event)
                }

                // Nothing is buffered by the hub here: each send already hands the event over
                // directly.
                override fun flush() {}

                override fun addBreadcrumb(breadcrumb: Breadcrumb) {
                    val crumb = breadcrumbClass.getConstructor().newInstance()
                    breadcrumb.message?.let { setBreadcrumbMessage.invoke(crumb, it) }
                    breadcrumb.category?.let { setBreadcrumbCategory.invoke(crumb, it) }
                    breadcrumb.level?.let(lvlFromName)?.let { setBreadcrumbLevel?.invoke(crumb, it) }
                    breadcrumbs.add(crumb)
                }

                override fun captureMessage(message: String, level: String) {
                    val event = eventClass.getConstructor().newInstance()
                    // The message travels as the message of a RuntimeException created here, so
                    // message events also carry a throwable and its stack trace.
                    setEventThrowable.invoke(event, RuntimeException(message))
                    lvlFromName(level)?.let { setEventLevel?.invoke(event, it) }
                    send(event)
                }

                @Suppress("UNCHECKED_CAST")
                private fun send(event: Any) {
                    // Tags go on first, then pending breadcrumbs, but only if the getter exists
                    // and returns a mutable list. The event is captured last. If capture throws,
                    // the clear is skipped and the breadcrumbs carry over to the next event.
                    for ((key, value) in eventTags) {
                        setEventTag.invoke(event, key, value)
                    }
                    (getEventBreadcrumbs?.invoke(event) as? MutableList<Any?>)?.addAll(breadcrumbs)
                    captureEvent.invoke(hub, event)
                    breadcrumbs.clear()
                }
            }
        } catch (t: Throwable) {
            Log.w("", "", t)
            val release = synchronized(tags) { tags[""] }
            FallbackSdkSentry("", tag, release) { tags }
        }
    }

    /**
     * Picks the first public method with this name and exactly one parameter, of any type; a type
     * mismatch makes invoke throw, and runCatching swallows it, so the option is silently not set.
     */
    private fun setOption(target: Any, name: String, value: Any) {
        runCatching {
            val setter = target.javaClass.methods.firstOrNull {
                it.name == name && it.parameterTypes.size == 1
            }
            setter?.invoke(target, value)
        }
    }

    /**
     * Matches only a primitive or boxed double parameter, so an overload of the same name taking
     * another type is not picked.
     */
    private fun setOption(target: Any, name: String, value: Double) {
        runCatching {
            val setter = target.javaClass.methods.firstOrNull {
                it.name == name && it.parameterTypes.size == 1 &&
                    (it.parameterTypes[0] == Double::class.javaPrimitiveType ||
                        it.parameterTypes[0] == Double::class.javaObjectType)
            }
            setter?.invoke(target, value)
        }
    }

    @JvmStatic
    private fun installBeforeSend(options: Any) {
        try {
            val optionsClass = options.javaClass
            val callbackClass = Class.forName("")
            val callback = Proxy.newProxyInstance(
                callbackClass.classLoader,
                arrayOf(callbackClass),
                InvocationHandler { proxy, method, args -> beforeSend(proxy, method, args) }
            )
            optionsClass.getMethod("", callbackClass).invoke(options, callback)
        } catch (ignore: Throwable) {
        }
    }

    // Drops events whose throwable does not come from SDK code and adds the current tags to the rest.
    @JvmStatic
    private fun beforeSend(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
        // A null result drops the event. When the throwable getter is missing or returns no
        // throwable, the event is kept. For example, an event whose throwable has no SDK frame in
        // its cause chain returns null. If anything throws, the event is returned unchanged rather
        // than dropped.
        var result: Any? = null
        try {
            val event = args?.getOrNull(0)
            val throwable = runCatching {
                event?.javaClass?.getMethod("")?.invoke(event) as? Throwable
            }.getOrNull()
            if (throwable?.containsSdkFrame() ?: true) {
                synchronized(tags) {
                    val setTag = event?.javaClass?.getMethod("", String::class.java, String::class.java)
                    for ((key, value) in tags) {
                        runCatching { setTag?.invoke(event, key, value) }
                    }
                    result = event
                }
            }
        } catch (ignore: Throwable) {
            result = args?.getOrNull(0)
        }
        return result
    }

    /**
     * Sends events without the reporting library: it builds the JSON by hand and posts it over
     * HTTP. The tag supplier is read at each event, so it sees the current shared map. Breadcrumbs
     * are buffered locally and cleared after each event.
     */
    private class FallbackSdkSentry(
        private val dsn: String,
        private val tag: String?,
        private val release: String?,
        private val tags: () -> Map<String, String>
    ) : SdkSentry {

        /**
         * Merged after the supplier's map in buildTags, so these entries win on equal keys.
         */
        private var extraTags: Map<String, String> = emptyMap()

        override fun setTags(tags: Map<String, String>) {
            extraTags = LinkedHashMap(tags)
        }

        /**
         * Buffer of breadcrumbs since the last event; not synchronized.
         */
        private val crumbs = mutableListOf<Crumb>()

        data class Crumb(
            val timestamp: String,
            val category: String?,
            val message: String?,
            val level: String,
        )

        override fun addBreadcrumb(breadcrumb: Breadcrumb) {
            // ISO-8601 text in UTC, taken from ZonedDateTime.toString.
            val ts =
                java.time.ZonedDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(System.currentTimeMillis()),
                    java.time.ZoneOffset.UTC
                ).toString()
            crumbs.add(
                Crumb(
                    ts,
                    breadcrumb.category,
                    breadcrumb.message,
                    breadcrumb.level.orEmpty().lowercase()
                )
            )
        }

        override fun captureException(exception: Throwable) {
            // The class name, followed by the message only when there is one.
            val ex =
                exception::class.java.name + (exception.message?.let { "" + it } ?: "")
            val json = buildEventJson("", ex, exception)
            postEvent(json)
            // Cleared whether or not the post succeeded, so each event carries only the
            // breadcrumbs logged since the previous one.
            crumbs.clear()
        }

        override fun captureMessage(message: String, level: String) {
            val json = buildEventJson(level.lowercase(), message, null)
            postEvent(json)
            crumbs.clear()
        }

        override fun flush() {}

        private fun buildTags(): Map<String, String> {
            val out = linkedMapOf<String, String>()
            out.putAll(tags.invoke())
            out.putAll(extraTags)
            return out
        }

        private fun buildEventJson(levelId: String, msg: String, exception: Throwable?): String {
            val eventId = UUID.randomUUID().toString().replace("", "")
            // Seconds since the epoch with a fraction; for example, 1234567 ms becomes 1234.567.
            val timestamp = System.currentTimeMillis() / 1000.0

            val merged = buildTags()

            // Frames are written from the outermost call to the innermost.
            val frames = StringBuilder()
            val stackTrace = exception?.stackTrace
            if (stackTrace != null) {
                // Java puts the throw point at index 0, so walking from the last index writes
                // outermost first: trace [a, b, c] is written c, b, a.
                for (i in stackTrace.indices.reversed()) {
                    val element = stackTrace[i]
                    if (frames.isNotEmpty()) {
                        frames.append(',')
                    }
                    frames.append("")
                    // Falls back to the simple class name when no file was recorded. Negative line
                    // numbers, for unknown or native frames, are written as 0.
                    val fileName = element.fileName ?: element.className.substringAfterLast('.')
                    frames.append(sanitize(fileName)).append("")
                    frames.append(sanitize(element.methodName)).append("")
                    frames.append(if (element.lineNumber >= 0) element.lineNumber else 0)
                    frames.append("")
                    frames.append(sanitize(element.className)).append("")
                }
            }

            val crumbsJson = StringBuilder()
            crumbs.forEachIndexed { index, crumb ->
                if (index > 0) {
                    crumbsJson.append(',')
                }
                crumbsJson.append("")
                crumbsJson.append(sanitize(crumb.timestamp)).append('"')
                crumb.category?.let { crumbsJson.append("").append(sanitize(it)).append('"') }
                crumb.message?.let { crumbsJson.append("").append(sanitize(it)).append('"') }
                crumbsJson.append("").append(sanitize(crumb.level)).append("")
            }

            val tagsJson = StringBuilder()
            // Copied to a list so the loop can index entries and put commas only between them.
            val entries = merged.entries.toList()
            for (i in entries.indices) {
                if (i > 0) {
                    tagsJson.append(',')
                }
                val (key, value) = entries[i]
                tagsJson.append('"').append(sanitize(key)).append("").append(sanitize(value)).append('"')
            }

            // Optional parts are left out when absent: tag and release when null, tags when the
            // merged map is empty, breadcrumbs when none are buffered, and the exception block
            // when exception is null.
            val sb = StringBuilder("")
            sb.append(eventId).append("")
            sb.append(timestamp)
            sb.append("")
            sb.append(sanitize(levelId)).append('"')
            tag?.let { sb.append("").append(sanitize(it)).append('"') }
            release?.let { sb.append("").append(sanitize(it)).append('"') }
            tag?.let { sb.append("" + sanitize(it) + "") }
            if (merged.isNotEmpty()) {
                sb.append("").append(tagsJson).append('}')
            }
            if (crumbs.isNotEmpty()) {
                sb.append("")
                sb.append(crumbsJson)
                sb.append("")
            }
            sb.append("").append(sanitize(msg)).append('"')
            if (exception != null) {
                sb.append("")
                sb.append(sanitize(exception.javaClass.name)).append('"')
                exception.message?.let { sb.append("").append(sanitize(it)).append('"') }
                sb.append("")
                sb.append(frames)
                sb.append("")
            }

            sb.append('}')
            return sb.toString()
        }

        private fun postEvent(json: String) {
            // An unparseable DSN means no request is made, and the event is dropped silently.
            val pieces = parseDsn(dsn) ?: return
            // The envelope gets its own fresh id, separate from the one inside the event JSON.
            val eventId = UUID.randomUUID().toString().replace("", "")
            val envelope = StringBuilder("")
                .append(eventId).append("").append(sanitize(dsn)).append("")
                .append(json)
                .toString()
            // Sent from a worker thread, which the caller waits for: the platform refuses network
            // access on the main thread, where crashes and UI logs arrive.
            thread {
                // Connect and read are each capped at 8000 ms, which bounds how long the caller
                // blocks in join; every network error is swallowed.
                try {
                    val url = URL(pieces.base + "" + pieces.projectId + "" + pieces.publicKey)
                    val conn = (url.openConnection() as HttpURLConnection)
                    conn.requestMethod = ""
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.doOutput = true
                    conn.setRequestProperty("", "")
                    conn.outputStream.use { it.write(envelope.toByteArray(Charsets.UTF_8)) }
                    // The response is read only to finish the exchange; an HTTP error status makes
                    // getInputStream throw, so the error stream is closed to release the
                    // connection.
                    val response = runCatching { conn.inputStream.use { } }
                    if (response.exceptionOrNull() != null) {
                        conn.errorStream?.close()
                    }
                    conn.disconnect()
                } catch (ignore: Throwable) {
                }
            }.join()
        }

        private data class Pieces(val publicKey: String, val projectId: String, val base: String)

        /**
         * The public key is userInfo up to the first colon: the whole of it when there is no
         * colon, empty when absent. The project id is the last path segment, so a path of /x/42
         * gives 42. A malformed URI, or one with no path, makes this throw and return null.
         */
        private fun parseDsn(dsn: String): Pieces? {
            return try {
                val uri = URI(dsn)
                val userInfo = uri.userInfo ?: ""
                val publicKey = userInfo.substringBefore(':')
                val path = uri.path.trim(*charArrayOf()).substringAfterLast('/')
                val base = "" + uri.scheme + "" + uri.host
                Pieces(publicKey, path, base)
            } catch (ignore: Throwable) {
                null
            }
        }

        // Strips line breaks and other characters before text goes into the event JSON.
        private fun sanitize(s: String): String = s
            .replace("", "")
            .replace("", "")
            .replace("\n", "")
            .replace("\r", "")
    }

    /**
     * Default backend before init; every call does nothing.
     */
    private object NoopSdkSentry : SdkSentry {
        override fun setTags(tags: Map<String, String>) {}
        override fun captureException(exception: Throwable) {}
        override fun flush() {}
        override fun addBreadcrumb(breadcrumb: Breadcrumb) {}
        override fun captureMessage(message: String, level: String) {}
    }

    @JvmStatic
    private fun isClassPresent(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (t: Throwable) {
            false
        }
    }
}
