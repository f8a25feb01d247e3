/*
 * Collects small function objects used around crash reporting. Some read and set the process-wide
 * default uncaught-exception handler, and some look up io.sentry.SentryLevel constants by name
 * through reflection. Three identical functions snapshot a shared string map: each fetches an
 * object from a reflected static method and synchronizes on it. Inside that lock each fetches the
 * map through the same cached member id and returns a LinkedHashMap copy, so callers can iterate
 * without holding the lock. A private callback interface, its no-op implementation and a
 * three-string data class are declared here too.
 */
package io.weldaria.softpos.trustsdk.obf.keys2

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewConfiguration
import android.view.View
import io.weldaria.softpos.trustsdk.obf.loader.ReflectionLoader
import java.lang.reflect.Method
import org.json.JSONException

object CrashReporter {

    /**
     * All three strings default to null, so any subset can be supplied; equals, hashCode and copy
     * come from the data class.
     */
    private data class CredentialTriple(
        val first: String? = null,
        val second: String? = null,
        val third: String? = null
    ) {
        override fun toString(): String {
            // Replaces the generated toString with fixed field labels while keeping the field
            // values.
            return "e1(ts_94286b7f=$first, ts_06651f63=$second, ts_c02f9179=$third)"
        }
    }

    // Callback that ignores every event
    private object DeviceStatus : CreateKeyCallBack {
        override fun onResult(credential: CredentialTriple) {}

        override fun onTimeout(reason: Long) {}

        override fun onFailure(error: Throwable) {}

        override fun onPair(first: String, second: String) {}

        override fun onMap(map: Map<String, String>) {}
    }

    /**
     * Reports five kinds of outcome: a credential triple, a timeout with a Long reason, a failure,
     * a string pair or a string map.
     */
    private interface CreateKeyCallBack {
        fun onResult(credential: CredentialTriple)
        fun onTimeout(reason: Long)
        fun onFailure(error: Throwable)
        @Throws(JSONException::class)
        fun onPair(first: String, second: String)
        fun onMap(map: Map<String, String>)
    }

    /**
     * Installs the given handler as the default for every thread in the process and replaces
     * whatever was set before.
     */
    object Lambda7 : Function1<Thread.UncaughtExceptionHandler, Unit> {
        override fun invoke(p1: Thread.UncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(p1)
        }
    }

    /**
     * Returns the current process-wide default handler, or null when none is installed; paired
     * with Lambda7, this lets a handler be saved and later restored.
     */
    object Lambda6 : Function0<Thread.UncaughtExceptionHandler?> {
        override fun invoke(): Thread.UncaughtExceptionHandler? {
            return Thread.getDefaultUncaughtExceptionHandler()
        }
    }

    // Copies the shared map while holding its lock
    object Lambda12 : Function0<Map<String, String>> {
        override fun invoke(): Map<String, String> {
            val locks = try {
                ((ReflectionLoader.getCachedMember(1672308244)
                    ?: ReflectionLoader.resolveMember(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        Color.red(0) + 44,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 11085,
                        1169384878,
                        false,
                        "ts_06651f63",
                        arrayOf<Class<*>>()
                    )) as Method).invoke(null)
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so the callee's own exception is rethrown.
                throw e.cause ?: e
            }
            // Both the lock object and the map are fetched through member id 1672308244, and the
            // map is read only while that monitor is held.
            return synchronized(locks) {
                val entries = try {
                    ((ReflectionLoader.getCachedMember(1672308244)
                        ?: ReflectionLoader.resolveMember(
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            44 - Drawable.resolveOpacity(0, 0),
                            11085 - TextUtils.getOffsetAfter("", 0),
                            1169384878,
                            false,
                            "ts_06651f63",
                            arrayOf<Class<*>>()
                        )) as Method).invoke(null)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The copy is taken inside the lock, so later writes to the shared map do not show
                // up in the returned map; the cast to Map<String, String> is unchecked.
                LinkedHashMap(entries as Map<String, String>)
            }
        }
    }

    /**
     * Enum constants are public static fields, so getField("ERROR").get(null) yields
     * SentryLevel.ERROR. An unknown name throws NoSuchFieldException, and ClassNotFoundException
     * is thrown when Sentry is not on the classpath.
     */
    object Lambda10 : Function1<String, Any?> {
        override fun invoke(p1: String): Any? {
            return Class.forName("io.sentry.SentryLevel").getField(p1).get(null)
        }
    }

    // Copies the shared map while holding its lock
    object Lambda8 : Function0<Map<String, String>> {
        /**
         * Same steps as Lambda12: take the lock object, then copy the map under it.
         */
        override fun invoke(): Map<String, String> {
            val locks = try {
                ((ReflectionLoader.getCachedMember(1672308244)
                    ?: ReflectionLoader.resolveMember(
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        44 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        Drawable.resolveOpacity(0, 0) + 11085,
                        1169384878,
                        false,
                        "ts_06651f63",
                        arrayOf<Class<*>>()
                    )) as Method).invoke(null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            return synchronized(locks) {
                val entries = try {
                    ((ReflectionLoader.getCachedMember(1672308244)
                        ?: ReflectionLoader.resolveMember(
                            (android.os.Process.myTid() shr 22).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 45,
                            TextUtils.indexOf("", "") + 11085,
                            1169384878,
                            false,
                            "ts_06651f63",
                            arrayOf<Class<*>>()
                        )) as Method).invoke(null)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Returns a snapshot that is independent of later changes, taken while the monitor
                // is held.
                LinkedHashMap(entries as Map<String, String>)
            }
        }
    }

    /**
     * Same reflective SentryLevel lookup as Lambda10, with the same exceptions for an unknown name
     * or missing class.
     */
    object Lambda4 : Function1<String, Any?> {
        override fun invoke(p1: String): Any? {
            return Class.forName("io.sentry.SentryLevel").getField(p1).get(null)
        }
    }

    // Copies the shared map while holding its lock
    object Lambda1 : Function0<Map<String, String>> {
        /**
         * Same steps as Lambda12 and Lambda8; the lock and the map both come through member id
         * 1672308244.
         */
        override fun invoke(): Map<String, String> {
            val locks = try {
                ((ReflectionLoader.getCachedMember(1672308244)
                    ?: ReflectionLoader.resolveMember(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 44,
                        Color.red(0) + 11085,
                        1169384878,
                        false,
                        "ts_06651f63",
                        arrayOf<Class<*>>()
                    )) as Method).invoke(null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            return synchronized(locks) {
                val entries = try {
                    ((ReflectionLoader.getCachedMember(1672308244)
                        ?: ReflectionLoader.resolveMember(
                            Color.alpha(0).toChar(),
                            44 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            android.os.Process.getGidForName("") + 11086,
                            1169384878,
                            false,
                            "ts_06651f63",
                            arrayOf<Class<*>>()
                        )) as Method).invoke(null)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The copy is made before the synchronized block exits, so concurrent writers
                // cannot change it mid-copy.
                LinkedHashMap(entries as Map<String, String>)
            }
        }
    }
}
