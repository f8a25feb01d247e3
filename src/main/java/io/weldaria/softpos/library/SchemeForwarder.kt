/*
 * Reports each emitted card scheme to a ReaderJobCallBack. On every emission it fetches the
 * callback afresh by reflectively invoking a static method with payload, then passes the scheme's
 * name to onPaymentNetwork.
 */
package io.weldaria.softpos.library

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ExpandableListView
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that reports the name of each card scheme to the [ReaderJobCallBack]
 * resolved for [payload].
 */
internal class SchemeForwarder(private val payload: Any?) : FlowCollector<PaymentCardScheme?> {
    override suspend fun emit(value: PaymentCardScheme?) {
        // Reflective lookup of the callback; invocation failures are rethrown as their cause.
        val callBack = try {
            // resolveMethod runs only when the cached lookup returns null.
            val method = (MethodResolver.cached(-256275121) ?: MethodResolver.resolveMethod(
                    (53402 - View.MeasureSpec.getMode(0)).toChar(),
                    Gravity.getAbsoluteGravity(0, 0) + 11945,
                    View.resolveSizeAndState(0, 0, 0) + 56,
                    -909161330,
                    false,
                    "rs_c57e1457",
                    arrayOf(MethodResolver.resolveClass(
                            ((Process.myPid() shr 22) + 53402).toChar(),
                            11945 - ExpandableListView.getPackedPositionType(0L),
                            TextUtils.lastIndexOf("", '0') + 57) as Class<*>))) as Method
            // The null receiver means the resolved method is static, and a null callback skips
            // notification.
            method.invoke(null, payload) as ReaderJobCallBack?
        } catch (e: Throwable) {
            // Rethrowing the cause surfaces the invoked method's own exception instead of its
            // reflective wrapper.
            throw e.cause ?: e
        }
        // A null scheme yields a null name.
        callBack?.onPaymentNetwork(value?.name)
    }
}
