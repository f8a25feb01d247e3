/*
 * Converts a SpinEMVUIAction into a KernelUiActionRequest. It maps the action type one to one,
 * turns a missing message into an empty string, and turns the option list into indexed
 * KernelUiActionOption entries.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context

import io.weldaria.spin.msg.SpinEMVActionType
import io.weldaria.spin.msg.SpinEMVUIAction

fun SpinEMVUIAction.toKernelUiActionRequest(context: Context): KernelUiActionRequest {
    // The when has no else branch, so it must list every SpinEMVActionType constant; a new
    // constant fails compilation until it is mapped here.
    val actionType = when (this.type) {
        SpinEMVActionType.SP_MSG_ACTION_SELECT_APPLICATION -> KernelUiActionType.SELECT_APPLICATION
        SpinEMVActionType.SP_MSG_ACTION_CONFIRM_APPLICATION -> KernelUiActionType.CONFIRM_APPLICATION
        SpinEMVActionType.SP_MSG_ACTION_SELECT_LANGUAGE -> KernelUiActionType.SELECT_LANGUAGE
        SpinEMVActionType.SP_MSG_ACTION_ENTER_ONLINE_PIN -> KernelUiActionType.ENTER_ONLINE_PIN
        SpinEMVActionType.SP_MSG_ACTION_ENTER_OFFLINE_PIN -> KernelUiActionType.ENTER_OFFLINE_PIN
        SpinEMVActionType.SP_MSG_ACTION_VOICE_REFERRALS -> KernelUiActionType.VOICE_REFERRALS
        SpinEMVActionType.SP_CONTACT_MSG_ACTION_NOT_APPLICABLE -> KernelUiActionType.NOT_APPLICABLE
    }

    val message = this.msg?.stringName ?: ""

    // A null option list yields no options. Each option's index is its position, so options A and
    // B become indices 0 and 1, and null titles or subtitles become empty strings.
    val optionsList = (this.options ?: emptyList()).mapIndexed { index, option ->
        KernelUiActionOption(
            index = index,
            title = option.title ?: "",
            subtitle = option.subTitle ?: "",
            isEnabled = option.isEnabled
        )
    }

    return KernelUiActionRequest(
        type = actionType,
        message = message,
        options = optionsList
    )
}
