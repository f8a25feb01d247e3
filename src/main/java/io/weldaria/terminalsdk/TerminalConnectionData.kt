package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.AuthMerchant
import io.weldaria.terminalsdk.data.dto.LanguageContent
import kotlinx.serialization.Serializable

/**
 * What the SDK knows about one of the user's terminals before connecting to it. The list from the
 * last listing is stored per user (TerminalSharedPreferences.saveTerminalsList).
 */
@Serializable
data class TerminalConnectionData(
    val terminalName: String,
    val tid: String,
    val terminalUUID: String,
    val busy: Boolean? = null,
    val mode: String? = null,
    val isLocked: Boolean? = null,
    val hasProfile: Boolean? = null,
    val merchant: AuthMerchant? = null,
    val client: LanguageContent? = null,
    val userUUID: String,
) {
    /**
     * The form a terminal looked up by its tid is built in; the lookup carries no client.
     */
    constructor(
        name: String,
        tid: String,
        uuid: String,
        busy: Boolean?,
        mode: String?,
        locked: Boolean?,
        hasProfile: Boolean?,
        merchant: AuthMerchant?,
        user_uuid: String,
    ) : this(
        terminalName = name,
        tid = tid,
        terminalUUID = uuid,
        busy = busy,
        mode = mode,
        isLocked = locked,
        hasProfile = hasProfile,
        merchant = merchant,
        userUUID = user_uuid,
    )

    fun getName(): String = terminalName

    fun getUuid(): String = terminalUUID
}
