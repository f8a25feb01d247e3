package io.weldaria.softpos.kernelsdk

/**
 * Kind of user action the kernel asks for in a [KernelUiActionRequest].
 */
enum class KernelUiActionType {
    SELECT_APPLICATION,
    CONFIRM_APPLICATION,
    SELECT_LANGUAGE,
    ENTER_ONLINE_PIN,
    ENTER_OFFLINE_PIN,
    VOICE_REFERRALS,
    NOT_APPLICABLE
}
