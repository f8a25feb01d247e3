/*
 * Keeps three tip percentages in private shared preferences and reads them back. Reads substitute
 * the defaults 15, 18, 20 when the stored set is invalid, and saves reject invalid lists before
 * writing anything.
 */
package com.obvoria.kwicknfc

import android.content.Context
import android.content.SharedPreferences

object AppSettingsManager {
    private const val PREFS_NAME = "app_settings"
    private const val KEY_TIP_PERCENT_1 = "tip_percent_1"
    private const val KEY_TIP_PERCENT_2 = "tip_percent_2"
    private const val KEY_TIP_PERCENT_3 = "tip_percent_3"

    private val defaultTipPercents = listOf(15, 18, 20)

    fun getDefaultTipPercents(): List<Int> = defaultTipPercents

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getTipPercents(context: Context): List<Int> {
        val prefs = getPreferences(context)
        // Each key falls back to its own default separately, so a stored 18 in slot one with slot
        // two unset gives 18, 18, 20, which fails the duplicate check and returns all defaults.
        val saved = listOf(
            prefs.getInt(KEY_TIP_PERCENT_1, defaultTipPercents[0]),
            prefs.getInt(KEY_TIP_PERCENT_2, defaultTipPercents[1]),
            prefs.getInt(KEY_TIP_PERCENT_3, defaultTipPercents[2])
        )

        // Ensure the values are valid, else fall back to defaults
        return if (isValidTipPercents(saved)) saved else defaultTipPercents
    }

    fun saveTipPercents(context: Context, percents: List<Int>) {
        require(isValidTipPercents(percents))
        getPreferences(context).edit()
            .putInt(KEY_TIP_PERCENT_1, percents[0])
            .putInt(KEY_TIP_PERCENT_2, percents[1])
            .putInt(KEY_TIP_PERCENT_3, percents[2])
            .apply()
    }

    /**
     * A list is valid only with exactly three entries, each from 1 to 100 inclusive, and none
     * repeated; 10, 10, 20 fails.
     */
    fun isValidTipPercents(percents: List<Int>): Boolean {
        return percents.size == 3 &&
                percents.all { it in 1..100 } &&
                percents.distinct().size == 3
    }
}
