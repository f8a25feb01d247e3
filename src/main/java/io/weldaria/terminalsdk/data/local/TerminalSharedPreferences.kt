package io.weldaria.terminalsdk.data.local

import android.content.Context
import android.content.SharedPreferences
import io.weldaria.terminalsdk.TerminalConnectionData
import io.weldaria.terminalsdk.data.dto.Auth
import io.weldaria.terminalsdk.data.dto.AuthResponse
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.LogRecord
import io.weldaria.terminalsdk.data.dto.ReaderAuth
import io.weldaria.terminalsdk.data.dto.TrackerLogs
import io.weldaria.terminalsdk.data.dto.VasMerchant
import java.security.Security
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The SDK's persistent state: the logged-in users and their POS tokens, each connected terminal's
 * credentials and reader token (keyed by the terminal session UUID), the last known location and
 * the Tracker logs waiting for upload. Values live in the preferences [generator] creates;
 * structured values are stored as JSON.
 */
class TerminalSharedPreferences internal constructor(
    context: Context,
    generator: IEncryptedPreferencesGenerator,
) {

    /**
     * Encryption needs the AndroidKeyStore provider; where it is absent (a JVM test run) the same
     * file is opened as plain preferences.
     */
    private val preferences: SharedPreferences =
        if (Security.getProvider("AndroidKeyStore") != null) generator.generateEncryptedSharedPreferences(context)
        else context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    constructor(context: Context) : this(context, EncryptedPreferencesGenerator)

    private val json = Json { ignoreUnknownKeys = true }

    //region Users

    /** Every user that has logged in on this device, in login order. */
    val userList: List<AuthResponse>
        get() = readJson<List<AuthResponse>>(KEY_USERS) ?: emptyList()

    /**
     * Stores the login (replacing an earlier entry of the same user UUID), makes it the active user
     * and takes over its POS tokens.
     */
    internal fun saveUserLogin(authResponse: AuthResponse) {
        val users = userList.filterNot { it.user.userUUID == authResponse.user.userUUID } + authResponse
        writeJson(KEY_USERS, users)
        setActiveUserUUID(authResponse.user.userUUID)
    }

    /** Makes the stored user [userUUID] the active one; its POS tokens become the current ones. */
    fun setActiveUserUUID(userUUID: String?) {
        preferences.edit().putString(KEY_ACTIVE_USER, userUUID).apply()
        userList.firstOrNull { it.user.userUUID == userUUID }?.let { savePosTokens(it.auth) }
    }

    fun getActiveUserUUID(): String? = preferences.getString(KEY_ACTIVE_USER, null)

    private val activeUser get() = userList.firstOrNull { it.user.userUUID == getActiveUserUUID() }?.user

    val activeUserName: String? get() = activeUser?.name
    val activeUserEmail: String? get() = activeUser?.email
    val activeUserMobile: String? get() = activeUser?.mobile

    var posAccessToken: String?
        get() = preferences.getString(KEY_POS_ACCESS, null)
        set(value) = preferences.edit().putString(KEY_POS_ACCESS, value).apply()

    var posRefreshToken: String?
        get() = preferences.getString(KEY_POS_REFRESH, null)
        set(value) = preferences.edit().putString(KEY_POS_REFRESH, value).apply()

    /** Stores the current POS token pair, also in the active user's entry of [userList]. */
    internal fun savePosTokens(auth: Auth) {
        preferences.edit()
            .putString(KEY_POS_ACCESS, auth.access_token)
            .putString(KEY_POS_REFRESH, auth.refresh_token)
            .apply()
        val active = getActiveUserUUID() ?: return
        val users = userList
        if (users.any { it.user.userUUID == active && it.auth != auth }) {
            writeJson(KEY_USERS, users.map { if (it.user.userUUID == active) it.copy(auth = auth) else it })
        }
    }

    //endregion

    //region SDK settings

    var countryCode: String?
        get() = preferences.getString(KEY_COUNTRY, null)
        set(value) = preferences.edit().putString(KEY_COUNTRY, value).apply()

    var environment: String?
        get() = preferences.getString(KEY_ENVIRONMENT, null)
        set(value) = preferences.edit().putString(KEY_ENVIRONMENT, value).apply()

    //endregion

    //region Terminals

    fun saveTerminalsList(userUUID: String, terminals: List<TerminalConnectionData>) {
        writeJson(KEY_TERMINALS + userUUID, terminals)
    }

    /** The session UUID of the last connection made to terminal [terminalId]. */
    fun saveTerminalSessionAlias(terminalId: String, uuid: String) {
        preferences.edit().putString(KEY_SESSION_ALIAS + terminalId, uuid).apply()
    }

    fun saveUUIDToTidMapping(uuid: String, tid: String) {
        preferences.edit().putString(KEY_TID + uuid, tid).apply()
    }

    fun saveUUIDToNameMapping(uuid: String, name: String) {
        preferences.edit().putString(KEY_NAME + uuid, name).apply()
    }

    internal fun saveTerminalCredentials(auth: Auth, uuid: String) {
        preferences.edit()
            .putString(KEY_TRANSACTION_ACCESS + uuid, auth.access_token)
            .putString(KEY_TRANSACTION_REFRESH + uuid, auth.refresh_token)
            .apply()
    }

    /** The terminal's transaction access token, "" when none is stored. */
    fun getTransactionAccessToken(uuid: String): String =
        preferences.getString(KEY_TRANSACTION_ACCESS + uuid, null).orEmpty()

    fun getTransactionRefreshToken(uuid: String): String? =
        preferences.getString(KEY_TRANSACTION_REFRESH + uuid, null)

    fun saveReaderToken(readerAuth: ReaderAuth, uuid: String) {
        preferences.edit().putString(KEY_READER_TOKEN + uuid, readerAuth.reader.token).apply()
    }

    /** The reader token (terminal JWT) the reader SDK links with. */
    fun getReaderToken(uuid: String): String? = preferences.getString(KEY_READER_TOKEN + uuid, null)

    fun saveVasMerchant(uuid: String, vasMerchant: VasMerchant?) {
        if (vasMerchant == null) preferences.edit().remove(KEY_VAS + uuid).apply()
        else writeJson(KEY_VAS + uuid, vasMerchant)
    }


    //endregion

    //region Location

    fun saveLocation(location: Location) {
        writeJson(KEY_LOCATION, location)
    }

    fun getLocation(): Location? = readJson(KEY_LOCATION)

    /** The last known location, or 0.0/0.0 when none was ever received. */
    fun getLocationOrDefault(): Location = getLocation() ?: Location(0.0, 0.0)

    val lat: Double? get() = getLocation()?.latitude
    val long: Double? get() = getLocation()?.longitude

    //endregion

    //region Tracker logs

    @Synchronized
    fun addLog(record: LogRecord) {
        writeJson(KEY_PENDING_LOGS, pendingLogs() + record)
    }

    /**
     * Moves the pending records into a new batch and returns it, or null when nothing is pending.
     * Batches stay stored until [deleteLogs] removes them after a successful upload.
     */
    @Synchronized
    fun createLogBatch(): TrackerLogs? {
        val pending = pendingLogs()
        if (pending.isEmpty()) return null
        val batch = TrackerLogs(UUID.randomUUID().toString(), pending)
        writeJson(KEY_LOG_BATCHES, logBatches() + batch)
        preferences.edit().remove(KEY_PENDING_LOGS).apply()
        return batch
    }

    /** Batches created earlier whose upload has not succeeded yet. */
    @Synchronized
    fun logBatches(): List<TrackerLogs> = readJson<List<TrackerLogs>>(KEY_LOG_BATCHES) ?: emptyList()

    @Synchronized
    fun deleteLogs(batchId: String) {
        writeJson(KEY_LOG_BATCHES, logBatches().filterNot { it.batchId == batchId })
    }

    private fun pendingLogs(): List<LogRecord> = readJson<List<LogRecord>>(KEY_PENDING_LOGS) ?: emptyList()

    //endregion

    private inline fun <reified T> readJson(key: String): T? =
        preferences.getString(key, null)?.let { runCatching { json.decodeFromString<T>(it) }.getOrNull() }

    private inline fun <reified T> writeJson(key: String, value: T) {
        preferences.edit().putString(key, json.encodeToString(value)).apply()
    }

    private companion object {
        const val PREFS_FILE = "secret_shared_prefs_file"
        const val KEY_USERS = "users"
        const val KEY_ACTIVE_USER = "active_user_uuid"
        const val KEY_POS_ACCESS = "pos_access_token"
        const val KEY_POS_REFRESH = "pos_refresh_token"
        const val KEY_COUNTRY = "country"
        const val KEY_ENVIRONMENT = "environment"
        const val KEY_TERMINALS = "terminals_"
        const val KEY_SESSION_ALIAS = "session_alias_"
        const val KEY_TID = "tid_"
        const val KEY_NAME = "name_"
        const val KEY_TRANSACTION_ACCESS = "transaction_access_token_"
        const val KEY_TRANSACTION_REFRESH = "transaction_refresh_token_"
        const val KEY_READER_TOKEN = "reader_token_"
        const val KEY_VAS = "vas_merchant_"
        const val KEY_LOCATION = "location"
        const val KEY_PENDING_LOGS = "pending_logs"
        const val KEY_LOG_BATCHES = "log_batches"
    }
}
