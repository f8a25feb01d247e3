package io.weldaria.softpos.library

/**
 * What the card reader asks the user to do.
 */
enum class TransactionUiActionType {
    SELECT_APPLICATION,
    CONFIRM_APPLICATION,
    SELECT_LANGUAGE,
    SELECT_CURRENCY,
    ENTER_ONLINE_PIN,
    ENTER_OFFLINE_PIN,
    VOICE_REFERRALS,
    NOT_APPLICABLE
}
