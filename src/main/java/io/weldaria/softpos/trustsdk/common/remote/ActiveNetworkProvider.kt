/*
 * Returns the device's current Network by reading a static INSTANCE object reflectively and
 * calling a no-argument method on it. Being a () -> Network? function object, it can be passed
 * wherever such a provider is expected.
 */
package io.weldaria.softpos.trustsdk.common.remote

import android.graphics.Color
import android.net.Network
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.softpos.trustsdk.obf.reflect.MemberResolver
import java.lang.reflect.Field
import java.lang.reflect.Method

internal object ActiveNetworkProvider : () -> Network? {
    override fun invoke(): Network? = fetchActiveNetwork()

    /**
     * Each lookup tries findMember first and falls back to resolveMember when that yields null. A
     * member of the wrong kind fails its cast with ClassCastException.
     */
    fun fetchActiveNetwork(): Network? {
        // Static INSTANCE field of the network source, resolved reflectively.
        val source = ((MemberResolver.findMember(470635792)
            ?: MemberResolver.resolveMember(
                (41974 - View.MeasureSpec.getSize(0)).toChar(),
                View.combineMeasuredStates(0, 0) + 52,
                (ViewConfiguration.getPressedStateDuration() shr 16) + 12563,
                974345898, false, "INSTANCE", null
            )) as Field).get(null)
        // Only the method call is guarded, so a reflective wrapper is unwrapped to the exception
        // the target threw, while a failure reading the field propagates unchanged.
        try {
            return ((MemberResolver.findMember(-2087381874)
                ?: MemberResolver.resolveMember(
                    (41974 - Color.red(0)).toChar(),
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 52,
                    TextUtils.indexOf("", "", 0, 0) + 12563,
                    -1517611212, false, "ts_4ce1d3a7", arrayOf<Class<*>>()
                )) as Method).invoke(source) as Network?
        } catch (e: Throwable) {
            // Surface the failure wrapped by the reflective call, if any.
            throw e.cause ?: e
        }
    }
}
