package com.obvoria.kwicknfc

import android.content.Context
import android.content.SharedPreferences

/**
 * The logged-in WeldaRia user and the terminal connected for it, kept in private
 * SharedPreferences so a restarted process (or gateService alone) knows whether a user is saved.
 * A null user UUID means nobody is logged in.
 */
object UserSessionManager {
    private const val PREFS_NAME = "user_session"
    private const val KEY_USER_UUID = "user_uuid"
    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_TERMINAL_UUID = "terminal_uuid"

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getUserUUID(context: Context): String? =
        getPreferences(context).getString(KEY_USER_UUID, null)

    /**
     * Saving null removes the saved user, which reads as logged out.
     */
    fun saveUserUUID(context: Context, userUUID: String?) {
        getPreferences(context).edit().putString(KEY_USER_UUID, userUUID).apply()
    }

    fun saveUserInfo(context: Context, email: String?, name: String?) {
        getPreferences(context).edit()
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_USER_NAME, name)
            .apply()
    }

    fun getUserEmail(context: Context): String? =
        getPreferences(context).getString(KEY_USER_EMAIL, null)

    fun saveTerminalUUID(context: Context, terminalUUID: String?) {
        getPreferences(context).edit().putString(KEY_TERMINAL_UUID, terminalUUID).apply()
    }

    /**
     * Logout: removes the user, its details and its terminal.
     */
    fun clearSession(context: Context) {
        getPreferences(context).edit().clear().apply()
    }
}
