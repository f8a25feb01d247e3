/*
 * Forwards SdkSentry calls to a reporting library reached only through reflected Method handles
 * invoked on target. Level names pass through levelResolver before use. addBreadcrumb builds a
 * fresh targetClass instance, fills it, then hands it to target. Each reflective call sits in its
 * own runCatching, so a failure is swallowed and drops only that step.
 */
package io.weldaria.softpos.kernelsdk

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import strings.decoding.state.DecodeCursor
import io.weldaria.softpos.kernelsdk.KernelCrashReporting.Breadcrumb
import io.weldaria.softpos.kernelsdk.KernelCrashReporting.SdkSentry
import io.weldaria.softpos.kernelsdk.data.CardSwipeData
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import java.lang.reflect.Method

internal class KernelCrashReportingCreateSentry7Sentry(
    private val setTagMethod: Method,
    private val target: Any?,
    private val targetClass: Class<*>,
    private val setCategoryMethod: Method,
    private val setMessageMethod: Method,
    private val setLevelMethod: Method,
    private val levelResolver: (String) -> Any?,
    private val setExtraMethod: Method,
    private val captureExceptionMethod: Method,
    private val captureEventMethod: Method,
    private val flushMethod: Method?,
) : SdkSentry {
    override fun setTags(tags: Map<String, String>) {
        // Tags are set one at a time, so a failing tag doesn't stop the rest.
        tags.forEach { (name, value) ->
            runCatching { setTagMethod.invoke(target, name, value) }
        }
    }

    override fun addBreadcrumb(breadcrumb: Breadcrumb) {
        // This creation is outside runCatching, so a missing public no-arg constructor throws to
        // the caller.
        val crumb = targetClass.getConstructor().newInstance()
        runCatching { breadcrumb.category?.let { setCategoryMethod.invoke(crumb, it) } }
        runCatching { setMessageMethod.invoke(crumb, breadcrumb.message.orEmpty()) }
        // A failure in decode, levelResolver or the setter leaves the crumb without a level, but
        // the crumb is still sent.
        runCatching { 
            // Falls back to the encoded default level name
            val levelStr = breadcrumb.level ?: decode(
                Color.red(0).toChar(),
                TextUtils.indexOf("", "") + 4,
                KeyEvent.normalizeMetaState(0),
            ).intern()
            setLevelMethod.invoke(crumb, levelResolver(levelStr)) 
        }
        runCatching { setExtraMethod.invoke(target, crumb) }
    }

    override fun captureException(throwable: Throwable) {
        runCatching { captureExceptionMethod.invoke(target, throwable) }
    }

    override fun captureMessage(message: String, level: String) {
        // If levelResolver throws for this level name, the message is dropped.
        runCatching { captureEventMethod.invoke(target, message, levelResolver(level)) }
    }

    override fun flush() {
        // Does nothing when flushMethod is null; 2000L is passed as its only argument.
        runCatching { flushMethod?.invoke(target, 2000L) }
    }

    private companion object {
        private val encodedChars = charArrayOf('\u7334', '\uff8d', '\u6a47', '\ud508')
        private const val DECODE_KEY = 1715262230413180867L

        // Rebuilds `length` chars of encodedChars starting at `offset`
        private fun decode(seed: Char, length: Int, offset: Int): String {
            val cursor = DecodeCursor()
            val values = LongArray(length)
            // Both passes reuse the one cursor, so its position is reset to 0 before each pass.
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                values[index] = CellInfoList.mixChar(
                    CardSwipeData.charCode(encodedChars[offset + index]),
                    index,
                    DECODE_KEY,
                    seed,
                )
                KernelCrashReportingCreateSentry8Sentry.advance(cursor, cursor)
            }
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                // Long.toInt then toChar keeps only the low 16 bits of each mixed value.
                chars[cursor.position] = values[cursor.position].toInt().toChar()
                KernelCrashReportingCreateSentry8Sentry.advance(cursor, cursor)
            }
            return String(chars)
        }
    }
}
