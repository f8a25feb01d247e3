package io.weldaria.terminalsdk.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Creates the SharedPreferences that TerminalSharedPreferences keeps its tokens and session data
 * in; EncryptedPreferencesGenerator is the implementation the SDK uses.
 */
internal interface IEncryptedPreferencesGenerator {
    fun generateEncryptedSharedPreferences(context: Context): SharedPreferences
}
