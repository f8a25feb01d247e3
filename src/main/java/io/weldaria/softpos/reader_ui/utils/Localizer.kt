/*
 * Keeps one active language for the reader UI and looks up text keys in an in-memory table for
 * that language. setLanguage or setLanguageCode picks "tr", "ar" or the default "en". Every later
 * lookup, choice of secondary message and English-text check reads that same process-wide setting
 * until a setter is called again. Callers therefore need to set the language before the screens
 * they want localized are built.
 */
package io.weldaria.softpos.reader_ui.utils

import io.weldaria.softpos.library.Country

/**
 * Holds all the UI texts in every language
 * Works based on the user country. since we do not have texts for all countries, we will fallback
 * to English for those which are not included
 */
object Localizer {
    /**
     * Outer keys are language codes and inner maps hold each text key's display text. All three
     * inner maps define the same set of keys, so switching language changes only the wording
     * returned, not which keys resolve.
     */
    private val translations = mapOf(
        "en" to mapOf(
            "DEFAULT_PAYMENT_TEXT" to "",
            "DEFAULT_PAYMENT_TEXT_EN" to "Tap Card / Device On Back",
            "POWERED_BY" to "Powered by",
            "CANCEL" to "Cancel",
            "DONE" to "Done",
            "INSERT_SWIPE_OR_TRY_ANOTHER_CARD" to "",
            "APPROVED" to "Approved",
            "PROCESSING" to "Processing...",
            "WAITING_FOR_PIN" to "",
            "INSTALLMENT_PLAN_DEFAULT" to "Default",

            "PURCHASE" to "PURCHASE",
            "REFUND" to "REFUND",
            "MANUAL_CASH" to "MANUAL CASH",
            "PURCHASE_WITH_CASHBACK" to "PURCHASE WITH CASHBACK",
            "QUASI_CASH" to "QUASI CASH",
            "BALANCE_INQUIRY" to "BALANCE INQUIRY",
            "CAPTURE" to "CAPTURE",
            "AUTHORIZATION" to "AUTHORIZATION",
            "EXTENSION_AUTHORIZATION" to "EXTENSION AUTHORIZATION",
            "AUTHORIZATION_VOID" to "AUTHORIZATION VOID",
            "PURCHASE_VOID" to "PURCHASE VOID",
            "REFUND_VOID" to "REFUND VOID",
        ),
        "ar" to mapOf(
            "DEFAULT_PAYMENT_TEXT" to "مرر البطاقة / الجهاز من الخلف",
            "DEFAULT_PAYMENT_TEXT_EN" to "Tap Card / Device On Back",
            "POWERED_BY" to "Powered by",
            "CANCEL" to "Cancel",
            "DONE" to "Done",
            "INSERT_SWIPE_OR_TRY_ANOTHER_CARD" to "حاول ببطاقة أخرى",
            "APPROVED" to "مقبولة",
            "PROCESSING" to "جاري المعالجة...",
            "WAITING_FOR_PIN" to "اطلب إدخال الرقم السري",
            "INSTALLMENT_PLAN_DEFAULT" to "افتراضي",

            "PURCHASE" to "PURCHASE",
            "REFUND" to "REFUND",
            "MANUAL_CASH" to "MANUAL CASH",
            "PURCHASE_WITH_CASHBACK" to "PURCHASE WITH CASHBACK",
            "QUASI_CASH" to "QUASI CASH",
            "BALANCE_INQUIRY" to "BALANCE INQUIRY",
            "CAPTURE" to "CAPTURE",
            "AUTHORIZATION" to "AUTHORIZATION",
            "EXTENSION_AUTHORIZATION" to "EXTENSION AUTHORIZATION",
            "AUTHORIZATION_VOID" to "AUTHORIZATION VOID",
            "PURCHASE_VOID" to "PURCHASE VOID",
            "REFUND_VOID" to "REFUND VOID",
        ),
        "tr" to mapOf(
            "DEFAULT_PAYMENT_TEXT" to "Kartınızı okutun",
            "DEFAULT_PAYMENT_TEXT_EN" to "Kartınızı okutun",
            "POWERED_BY" to "Powered by",
            "CANCEL" to "Vazgeç",
            "DONE" to "Tamam",
            "INSERT_SWIPE_OR_TRY_ANOTHER_CARD" to "Başka Bir Kart Deneyin",
            "APPROVED" to "Onaylandı",
            "PROCESSING" to "İşleniyor...",
            "WAITING_FOR_PIN" to "Müşteriden PIN girmesini isteyin",
            "INSTALLMENT_PLAN_DEFAULT" to "Varsayılan",

            "PURCHASE" to "Satış",
            "REFUND" to "İade",
            "MANUAL_CASH" to "Manuel Nakit",
            "PURCHASE_WITH_CASHBACK" to "Nakit geri ödemeli satın alma",
            "QUASI_CASH" to "Nakit Benzeri",
            "BALANCE_INQUIRY" to "Bakiye Sorgulama",
            "CAPTURE" to "Yakalama",
            "AUTHORIZATION" to "Yetkilendirme",
            "EXTENSION_AUTHORIZATION" to "Uzatma Yetkilendirmesi",
            "AUTHORIZATION_VOID" to "Yetkilendirme İptali",
            "PURCHASE_VOID" to "Satış iptali",
            "REFUND_VOID" to "İade İptali",
        )
    )

    /**
     * Starts as "en", so lookups made before any setter call read the English table.
     */
    private var currentLanguage = "en"

    /**
     * Both setters only ever store "tr", "ar" or "en", so currentLanguage always names a table
     * that exists.
     */
    fun setLanguage(country: Country) {
        // Compares the country name exactly. For example, "TR" gives "tr", "SA" gives "ar", and
        // any other name, such as "DE", gives "en".
        currentLanguage = when (country.name) {
            "TR" -> "tr"
            "SA" -> "ar"
            else -> "en"
        }
    }

    internal fun setLanguageCode(languageCode: String) {
        // The check is case-sensitive against the table's language keys. "tr" is kept as given,
        // while "TR" or "fr" becomes "en".
        currentLanguage = if (languageCode.let { translations.containsKey(it) }) languageCode else "en"
    }

    fun getLocalizedName(key: String): String {
        // A key missing from the active table returns the key itself; for example, "UNKNOWN" gives
        // "UNKNOWN". The English table is not tried as a second source. Because a setter never
        // stores an unknown language, the null branch of the outer lookup is only a guard.
        return translations[currentLanguage]?.get(key) ?: key
    }

    /**
     * Select the secondary message based on the active language:
     * - Turkish: if messageTr is not blank, use it; otherwise null
     * - Arabic: if messageAr is not blank, use it; otherwise null
     * - Others: null
     */
    fun selectSecondaryMessage(messageAr: String?, messageTr: String?): String? {
        // A blank message counts as missing, so a whitespace-only messageTr under "tr" yields
        // null. Each language reads only its own argument: messageAr is ignored under "tr" and
        // messageTr under "ar". For "en" the result is always null.
        return when (currentLanguage) {
            "tr" -> if (messageTr.isNullOrBlank()) null else messageTr
            "ar" -> if (messageAr.isNullOrBlank()) null else messageAr
            else -> null
        }
    }

    /**
     * Currently active language code ("en", "ar", "tr").
     */
    fun currentLanguageCode(): String = currentLanguage

    /**
     * Whether the English payment text should be shown.
     * Rule: do not show English when Turkish is selected. Otherwise show.
     */
    internal fun shouldShowEnglishPaymentText(): Boolean = currentLanguage != "tr"
}
