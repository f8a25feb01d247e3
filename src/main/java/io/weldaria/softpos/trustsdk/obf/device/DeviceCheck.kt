/*
 * Holds the saved state of a suspend call that is driven through reflection. Each time
 * DeviceStatus is resumed, it stores the incoming result and flags its label. It then re-enters a
 * suspend method on its owner, found through ReflectionLoader, and passes itself as the
 * continuation. The many fields are slots for locals that must survive between suspension points.
 * Any exception from the reflected method is unwrapped and rethrown to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package io.weldaria.softpos.trustsdk.obf.device

import android.content.Context
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import io.weldaria.softpos.trustsdk.obf.loader.ReflectionLoader
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

object DeviceCheck {
    /**
     * owner is the receiver the reflected method is invoked on, and completion is the continuation
     * to resume once the whole call finishes.
     */
    class DeviceStatus(owner: Any?, completion: Continuation<*>?) :
        ContinuationImpl(completion as Continuation<Any?>?) {
        private var owner: Any? = owner

        var label: Int = 0
        var result: Any? = null
        var status: Any? = null
        var checkResult: Any? = null
        var deviceInfo: Any? = null
        var isRooted: Boolean = false
        var isEmulator: Boolean = false
        var manufacturer: Any? = null
        var model: Any? = null
        var brand: Any? = null
        var serial: Any? = null
        var osVersion: Any? = null
        var isSecure: Boolean = false

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            this.result = result
            // Setting the top bit of label, as Kotlin suspend state machines do, flags that this
            // object is being resumed rather than created fresh.
            this.label = this.label or Int.MIN_VALUE
            val owner = this.owner
            // Resumes the hidden suspend method (Context, String, String, Continuation) on the owner
            return try {
                ((ReflectionLoader.getCachedMember(-1994355919)
                    ?: ReflectionLoader.resolveMember(
                        (ImageFormat.getBitsPerPixel(0) + 22928).toChar(),
                        52 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 14951,
                        -1354856309,
                        false,
                        "ts_c02f9179",
                        arrayOf<Class<*>>(
                            Context::class.java,
                            String::class.java,
                            String::class.java,
                            Continuation::class.java
                        )
                    )) as Method).invoke(owner, null, null, null, this)
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException, so the
                // cause is rethrown to keep the callee's own error; when there is no cause, e
                // itself is rethrown.
                throw e.cause ?: e
            }
        }
    }

}
