/*
 * Maps a candidate string to a pair of that string and a Boolean flag, or to null. It does this
 * through two static methods resolved through ReflectionLoader and applied to the stored target
 * and key. The first call looks up a matched value from the target, the candidate and the key.
 * When that value is null the function returns null at once; otherwise the second call turns the
 * target and the matched value into a flag.
 */
package io.weldaria.softpos.trustsdk.obf.keys

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.trustsdk.obf.loader.ReflectionLoader
import java.lang.reflect.Method

class KeyFlagLookup(private val target: Any, private val key: String) :
    Function1<String, Pair<String, Boolean>?> {
    /**
     * Returning null for a miss lets this function serve directly as the mapper in Kotlin's
     * mapNotNull.
     */
    override fun invoke(p1: String): Pair<String, Boolean>? {
        // Both steps call hidden static methods resolved through the reflection loader
        val matchedKey: Any? = try {
            ((ReflectionLoader.getCachedMember(1360209400)
                ?: ReflectionLoader.resolveMember(
                    (42627 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 57,
                    (ViewConfiguration.getScrollBarSize() shr 8) + 11548,
                    1997350466,
                    false,
                    "ts_29d86841",
                    arrayOf<Class<*>>(
                        ReflectionLoader.resolveClass(
                            (Drawable.resolveOpacity(0, 0) + 42627).toChar(),
                            57 - Color.blue(0),
                            11548 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>,
                        String::class.java,
                        String::class.java
                    )
                )) as Method).invoke(null, target, p1, key)
        } catch (e: Throwable) {
            // Unwraps the InvocationTargetException added by Method.invoke so the reflected
            // method's own exception reaches the caller.
            throw e.cause ?: e
        }
        // Stopping here means the flag method is never called with a null matched value.
        if (matchedKey == null) {
            return null
        }
        // The result is cast to Boolean, so a null or non-Boolean return throws instead of
        // producing a pair.
        val flag = try {
            ((ReflectionLoader.getCachedMember(1458291033)
                ?: ReflectionLoader.resolveMember(
                    (TextUtils.indexOf("", "", 0, 0) + 42627).toChar(),
                    57 - ExpandableListView.getPackedPositionGroup(0L),
                    11548 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    1895154403,
                    false,
                    "ts_06651f63",
                    arrayOf<Class<*>>(
                        ReflectionLoader.resolveClass(
                            (TextUtils.indexOf("", '0', 0, 0) + 42628).toChar(),
                            Color.blue(0) + 57,
                            (ViewConfiguration.getTouchSlop() shr 8) + 11548
                        ) as Class<*>,
                        String::class.java
                    )
                )) as Method).invoke(null, target, matchedKey) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The pair carries the original candidate p1, not matchedKey, so callers get back the
        // string they passed in.
        return p1 to flag
    }
}
