/*
 * Carries display-ready strings for a currency conversion screen: settlement and local amounts
 * with their currencies, exchange and margin rates, and optional extras such as symbols and flags.
 */
package io.weldaria.softpos.reader_ui

data class DccUiData(
    val settlementAmount: String,
    val settlementCurrency: String,
    val exchangeRate: String,
    val marginRatePercentage: String,
    val etaMinutes: String? = null,
    val localAmount: String,
    val localCurrencyCode: String,
    val localCurrencySymbol: String? = null,
    val foreignCurrencySymbol: String? = null,
    val foreignFlag: String? = null,
    val localFlag: String? = null,
    val versionName: String? = null
)
