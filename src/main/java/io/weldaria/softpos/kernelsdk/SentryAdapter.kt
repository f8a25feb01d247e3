/*
 * Adapts the kernel's SdkSentry interface to a reporting library whose classes and methods arrive
 * as reflected Class and Method handles. addBreadcrumb builds one object per call and queues it in
 * the shared breadcrumbs list. captureException and captureMessage each build an event, copy the
 * shared extras map onto it as tags, attach the queued breadcrumbs, send it through sendMethod on
 * target and then empty the queue. Each reflective invoke sits in its own try that swallows any
 * Throwable, but the no-argument constructor calls are unguarded.
 */
package io.weldaria.softpos.kernelsdk

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import e.b.a.InternalReaderCurrencyMismatch
import io.weldaria.spin.LocalizationField
import java.lang.reflect.Method

/**
 * Forwards [KernelCrashReporting.SdkSentry] calls to a reporting library reached through
 * reflection. Breadcrumbs are collected here, attached to the next captured event and then
 * cleared.
 */
internal class SentryAdapter(
    private val reporterClass: Class<*>,
    private val breadcrumbs: MutableList<Any?>,
    private val configureMethod: Method,
    private val setNameMethod: Method,
    private val getMethod: Method?,
    private val stringConverter: (String) -> Any?,
    private val sentryClass: Class<*>,
    private val captureMethod: Method,
    private val sendMethod: Method,
    private val target: Any?,
    private val setExtraMethod: Method?,
    private val setTagsMethod: Method?,
    private val setTagMethod: Method,
    private val getBreadcrumbsMethod: Method?,
) : KernelCrashReporting.SdkSentry {

    /**
     * Breadcrumbs are only queued here and leave with the next captured event. A null message
     * skips the message setter, a null category becomes an empty string, and a null level falls
     * back to a decoded default before passing through stringConverter.
     */
    override fun addBreadcrumb(crumb: KernelCrashReporting.Breadcrumb) {
        // If this constructor throws, the exception reaches the caller and nothing is queued.
        val reporter = reporterClass.getConstructor().newInstance()
        try {
            crumb.message?.let { configureMethod.invoke(reporter, it) }
        } catch (ignored: Throwable) {
        }
        try {
            setNameMethod.invoke(reporter, crumb.category ?: "")
        } catch (ignored: Throwable) {
        }
        try {
            getMethod?.invoke(
                reporter,
                stringConverter(
                    crumb.level ?: decode(
                        ExpandableListView.getPackedPositionType(0L).toShort(),
                        SystemClock.currentThreadTimeMillis().compareTo(-1L) + 401374365,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 89,
                        (-72 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 702294643,
                    ).intern()
                )
            )
        } catch (ignored: Throwable) {
        }
        breadcrumbs.add(reporter)
    }

    /**
     * Order matters: tags and breadcrumbs go onto the event before sending, and the queue is
     * cleared only afterwards. Clearing first would send the event without breadcrumbs.
     */
    override fun captureException(throwable: Throwable) {
        val event = sentryClass.getConstructor().newInstance()
        try { captureMethod.invoke(event, throwable) } catch (ignored: Throwable) {}
        applyTags(event)
        addBreadcrumbs(event)
        try { sendMethod.invoke(target, event) } catch (ignored: Throwable) {}
        // This runs even when the send failed, since that error is swallowed, so queued
        // breadcrumbs are not kept for another attempt.
        breadcrumbs.clear()
    }

    /**
     * The tag argument goes through stringConverter into setExtraMethod, while message is stored
     * under a decoded key through setTagsMethod. Either setter is skipped when its Method is null.
     */
    override fun captureMessage(message: String, tag: String) {
        val event = sentryClass.getConstructor().newInstance()
        try { setExtraMethod?.invoke(event, stringConverter(tag)) } catch (ignored: Throwable) {}
        try {
            setTagsMethod?.invoke(
                event,
                decode(
                    (-1 - ImageFormat.getBitsPerPixel(0)).toShort(),
                    401374402 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) - 90,
                    (-72 - KeyEvent.getDeadChar(0, 0)).toByte(),
                    702294646 + (ViewConfiguration.getWindowTouchSlop() shr 8),
                ).intern(),
                message,
            )
        } catch (ignored: Throwable) {}
        applyTags(event)
        addBreadcrumbs(event)
        try { sendMethod.invoke(target, event) } catch (ignored: Throwable) {}
        breadcrumbs.clear()
    }

    override fun setTags(tags: Map<String, String>) {
        // Tags are read from the shared extras map each time an event is captured.
    }

    override fun flush() {
        // Events are sent as soon as they are captured.
    }

    private fun applyTags(event: Any) {
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
        val threadId = Process.myTid()
        val uptime = SystemClock.uptimeMillis().toInt()
        val extras = KernelCrashReporting.resolveExtras(
            1098649120, arrayOfNulls<Any>(0), threadId,
            SystemClock.uptimeMillis().toInt(), freeMemory, uptime, -1098649118,
        ) as LinkedHashMap<*, *>
        // This locks the object returned by resolveExtras, the same call ExtrasCopier locks on, so
        // tagging and copying serialize whenever both get the same map.
        synchronized(extras) {
            val innerFreeMemory = Runtime.getRuntime().freeMemory().toInt()
            val innerThreadId = Process.myTid()
            val innerUptime = SystemClock.uptimeMillis().toInt()
            // The map is fetched again inside the lock and iterated directly, so writers taking
            // that lock cannot change it mid-iteration.
            val snapshot = KernelCrashReporting.resolveExtras(
                1098649120, arrayOfNulls<Any>(0), innerThreadId,
                SystemClock.uptimeMillis().toInt(), innerFreeMemory, innerUptime, -1098649118,
            ) as LinkedHashMap<*, *>
            for (entry in snapshot.entries) {
                val key = entry.key as String
                val value = entry.value as String
                try {
                    // A failing setter skips only this entry.
                    setTagMethod.invoke(event, key, value)
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * A null method, a non-list result or a list that rejects addAll leaves the event without
     * breadcrumbs.
     */
    private fun addBreadcrumbs(event: Any) {
        try {
            @Suppress("UNCHECKED_CAST")
            val list = getBreadcrumbsMethod?.invoke(event) as? MutableList<Any?>
            // Only references are copied, so the later clear of breadcrumbs leaves the event's
            // list intact.
            list?.addAll(breadcrumbs)
        } catch (ignored: Throwable) {
        }
    }

    private companion object {
        init {
            // The initializer loads the native library before f can be called.
            System.loadLibrary("bdd10e")
        }

        private const val MASK = -0x59fa41a7746aaf37L
        private const val OFFSET_KEY = 1572242756
        private const val LENGTH_KEY = -1953148780
        private const val SEED_KEY = 1669780322
        private val encodedBytes: ByteArray? = byteArrayOf(120, -119, 116, -123, 119, -55, -55)
        private val encodedShorts: ShortArray? = null

        @JvmStatic
        external fun f(context: Any?, manifest: Any?)

        /**
         * Rebuilds an obfuscated string; its length and start offset are masked with the keys above.
         */
        @JvmStatic
        private fun decode(key: Short, seedIndex: Int, maskedLength: Int, xorKey: Byte, maskedOffset: Int): String {
            val state = InternalReaderCurrencyMismatch()
            val builder = StringBuilder()
            // An unmasked length of -1 means the length is stored inside the encoded array rather
            // than passed in.
            var length = LocalizationField.unmask(maskedLength, LENGTH_KEY)
            val fromBytes = if (length == -1) 1 else 0
            if (fromBytes != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        decoded[index] = InternalReaderCurrencyMismatch.C(bytes[index].toInt())
                    }
                    bytes = decoded
                }
                // The stored length is read at the index obtained by unmasking maskedOffset, then
                // adjusted by constants derived from MASK and LENGTH_KEY.
                length = if (bytes != null) {
                    ((encodedBytes!![LocalizationField.unmask(maskedOffset, OFFSET_KEY)].toLong() xor MASK).toInt().toByte() +
                        (LENGTH_KEY.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![(OFFSET_KEY.toLong() xor MASK).toInt() + maskedOffset].toLong() xor MASK).toInt().toShort() +
                        (LENGTH_KEY.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less returns an empty string.
            if (length > 0) {
                // This is the start index into the encoded array; characters are read backward
                // from it, one index lower each.
                state.mismatchLength = maskedOffset + length - 2 + (OFFSET_KEY.toLong() xor MASK).toInt() + fromBytes
                (KernelConfigResult.Failure.prepare(state, seedIndex, SEED_KEY, builder) as StringBuilder).append(state.lastCode)
                // prepare supplies the first character in state.lastCode, and each later character
                // is built from the one before it.
                state.mismatchFlag = state.lastCode
                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes = if (bytes != null) 1 else 0
                // The counter starts at 1 because the first character is already in builder. For a
                // length of 3 the loop runs with retryCount 1 and 2, giving three characters.
                state.retryCount = 1
                while (state.retryCount < length) {
                    if (useBytes != 0) {
                        val value = (encodedBytes!![state.mismatchLength--].toLong() xor MASK).toInt().toByte()
                        // The previous character's code is added to the encoded value plus key,
                        // truncated to a byte and XORed with xorKey.
                        state.lastCode = (state.mismatchFlag.code + ((value + key).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.mismatchLength--].toLong() xor MASK).toInt().toShort()
                        state.lastCode = (state.mismatchFlag.code + ((value + key).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.lastCode)
                    state.mismatchFlag = state.lastCode
                    state.retryCount++
                }
            }
            return builder.toString()
        }
    }

}
