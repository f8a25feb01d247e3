/*
 * Builds the SPIN EMV kernel from a terminal JSON config and answers kernel UI action requests
 * with a one-byte response. Config or factory failures are logged with their stack trace and
 * rethrown as SpinInitializingException.
 */
package io.weldaria.softpos.kernelsdk

import android.util.Log

import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.ISpinEMV
import io.weldaria.spin.SpinEMVConfig
import io.weldaria.spin.SpinEMVFactory
import io.weldaria.spin.msg.SpinEMVActionType
import io.weldaria.spin.msg.SpinEMVCVM
import io.weldaria.spin.msg.SpinEMVUIAction

import org.json.JSONObject

/**
 * Any Throwable, not only Exception, is caught and replaced by SpinInitializingException, so the
 * original cause is not passed on.
 */
@Throws(SpinInitializingException::class)
internal fun createEmv(jsonConfig: JSONObject): ISpinEMV {
    val spinEMVConfig = try {
        SpinEMVConfig.Builder().setTerminalJsonConfig(jsonConfig.toString()).build()
    } catch (e: Throwable) {
        KernelLogger.logError(
            "${
                Log.getStackTraceString(
                    e
                )
            }"
        )

        throw SpinInitializingException
    }

    // Runs only once a config has been built, because a failed builder already threw.
    return try {
        SpinEMVFactory.createInstance(spinEMVConfig)
    } catch (e: Throwable) {
        KernelLogger.logError(
            "${
                Log.getStackTraceString(
                    e
                )
            }"
        )

        throw SpinInitializingException
    }
}

fun resolveUserActionResponse(jsUIAction: SpinEMVUIAction?): ByteArray {
    // The safe call sends a null action to the null branch instead of throwing; each listed type
    // gets the no-CVM code.
    return when (jsUIAction?.type) {
        SpinEMVActionType.SP_MSG_ACTION_SELECT_APPLICATION,
        SpinEMVActionType.SP_MSG_ACTION_CONFIRM_APPLICATION,
        SpinEMVActionType.SP_MSG_ACTION_SELECT_LANGUAGE,
        SpinEMVActionType.SP_MSG_ACTION_VOICE_REFERRALS,
        SpinEMVActionType.SP_CONTACT_MSG_ACTION_NOT_APPLICABLE,
        SpinEMVActionType.SP_MSG_ACTION_ENTER_ONLINE_PIN,
        SpinEMVActionType.SP_MSG_ACTION_ENTER_OFFLINE_PIN,
        null -> byteArrayOf(SpinEMVCVM.SP_MSG_CVM_NO_CVM.id)
    }.also {
        // `also` logs without changing the returned array.
        KernelLogger.logDebug("" + jsUIAction?.type + "" + it.joinToString("") { "".format(it) })
    }
}
