/*
 * Chooses which card-network logos the reader footer shows and whether the network row is visible.
 * render first hides every known logo view. Before a card is read, it maps the accepted scheme
 * codes through the alias table. Afterwards, it maps the selected network's RID through prefixes,
 * then aliases. Both paths fall back to the placeholder view id, and only ids whose entry has a
 * real logo drawable are shown.
 */
package io.weldaria.softpos.reader_ui.utils

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import io.weldaria.softpos.R
import io.weldaria.softpos.reader_ui.ReaderUiPhase

internal object PaymentSchemeFooterRenderer {
    private data class FooterScheme(
        val aliases: Set<String>,
        @IdRes val viewId: Int,
        @DrawableRes val drawableRes: Int
    )

    /**
     * Aliases are compared after normalizeCode, so they must be uppercase letters and digits. show
     * and hasBrandedLogo look up drawables here by view id.
     */
    private val supportedSchemes = listOf(
        FooterScheme(setOf("P1", "MADA"), R.id.mada_network_img, R.drawable.reader_core_ic_mada_dark),
        FooterScheme(setOf("VC", "VISA"), R.id.visa_network_img, R.drawable.reader_core_ic_visa_logo),
        FooterScheme(setOf("AX", "AMEX", "AMERICANEXPRESS"), R.id.amex_network_img, R.drawable.reader_core_ic_amex_new),
        FooterScheme(setOf("MC", "MASTERCARD"), R.id.mastercard_network_img, R.drawable.reader_core_ic_mastercard_new),
        FooterScheme(setOf("TR", "TROY"), R.id.troy_network_img, R.drawable.reader_core_ic_troy_logo),
        FooterScheme(setOf("GN", "GCCNET", "JAYWAN"), R.id.gcc_net_network_img, R.drawable.reader_core_ic_gcc_net),
        FooterScheme(setOf("UP", "UNIONPAY", "UNION_PAY"), R.id.unionpay_network_img, R.drawable.reader_core_ic_payment_scheme_placeholder),
        FooterScheme(setOf("DC", "DISCOVER"), R.id.discover_network_img, R.drawable.reader_core_ic_payment_scheme_placeholder),
        FooterScheme(setOf("JC", "JCB"), R.id.jcb_network_img, R.drawable.reader_core_ic_payment_scheme_placeholder),
        FooterScheme(setOf("DM", "MAESTRO"), R.id.scheme_placeholder_img, R.drawable.reader_core_ic_payment_scheme_placeholder)
    )

    // RID prefixes of the selected card network, matched before the alias codes
    private val selectedSchemePrefixes = listOf(
        "A000000912" to R.id.gcc_net_network_img,
        "A000000004" to R.id.mastercard_network_img,
        "A000000228" to R.id.mada_network_img,
        "A000000003" to R.id.visa_network_img,
        "A000000333" to R.id.unionpay_network_img,
        "A000000152" to R.id.discover_network_img,
        "A000000065" to R.id.jcb_network_img
    )

    /**
     * Exact-match fallback for a selected network given as a code instead of a RID. AMEX, TROY and
     * MAESTRO codes are absent here, so they resolve to the placeholder.
     */
    private val selectedSchemeAliases = listOf(
        "MC" to R.id.mastercard_network_img,
        "MASTERCARD" to R.id.mastercard_network_img,
        "P1" to R.id.mada_network_img,
        "MADA" to R.id.mada_network_img,
        "VC" to R.id.visa_network_img,
        "VISA" to R.id.visa_network_img,
        "UP" to R.id.unionpay_network_img,
        "UNIONPAY" to R.id.unionpay_network_img,
        "UNION_PAY" to R.id.unionpay_network_img,
        "DC" to R.id.discover_network_img,
        "DISCOVER" to R.id.discover_network_img,
        "JC" to R.id.jcb_network_img,
        "JCB" to R.id.jcb_network_img,
        "GN" to R.id.gcc_net_network_img,
        "GCCNET" to R.id.gcc_net_network_img,
        "JAYWAN" to R.id.gcc_net_network_img
    )

    /**
     * The placeholder id is already present through the DM entry, so it appears twice; hideAll
     * de-duplicates.
     */
    private val allViewIds = supportedSchemes.map { it.viewId } + R.id.scheme_placeholder_img

    fun render(
        root: View,
        supportedSchemeCodes: Array<String>?,
        selectedPaymentNetworkRid: String?,
        phase: ReaderUiPhase
    ) {
        // Later steps only turn views on, so hiding first clears logos left visible by an earlier
        // render on the same root.
        hideAll(root)
        val displayedViewIds = if (isPostReadPhase(phase)) {
            listOf(resolveSelectedViewId(selectedPaymentNetworkRid))
        } else {
            resolveSupportedViewIds(supportedSchemeCodes)
        }

        // Example: codes ["visa", "jcb", "xx"] resolve to the Visa, JCB and placeholder ids. Only
        // Visa has a branded drawable, so only its logo is shown.
        displayedViewIds
            .filterNotNull()
            .filter(::hasBrandedLogo)
            .distinct()
            .forEach { show(root, it) }

        // A root without the row skips this toggle. Once a card is read, the row is hidden.
        val schemesRow = root.findViewById<View>(R.id.sa_networks_row) ?: return
        schemesRow.visibility = if (isPostReadPhase(phase)) View.GONE else View.VISIBLE
    }

    /**
     * Strips spaces, separators and case, so "a0 00-00-00-03" becomes "A000000003". Blank or null
     * input gives null.
     */
    internal fun normalizeRid(rawRid: String?): String? {
        val cleaned = rawRid.orEmpty()
            .trim()
            .uppercase()
            .filter { it.isLetterOrDigit() }

        return cleaned.ifBlank { null }
    }

    /**
     * Every miss ends in the placeholder id, so this never yields null. Example: "A0000000031010"
     * starts with A000000003 and gives the Visa view.
     */
    internal fun resolveSelectedViewId(rawRid: String?): Int? {
        val rid = normalizeRid(rawRid) ?: return R.id.scheme_placeholder_img

        selectedSchemePrefixes.firstOrNull { (prefix, _) ->
            rid.startsWith(prefix)
        }?.let { return it.second }

        return selectedSchemeAliases.firstOrNull { (alias, _) ->
            alias == rid
        }?.second ?: R.id.scheme_placeholder_img
    }

    /**
     * A null array yields an empty list and blank codes are dropped. Unrecognised codes become the
     * placeholder id, and "VC" with "VISA" collapse to one entry.
     */
    internal fun resolveSupportedViewIds(supportedSchemeCodes: Array<String>?): List<Int?> {
        return supportedSchemeCodes
            ?.mapNotNull { resolveSupportedSchemeViewId(it) }
            ?.distinct()
            .orEmpty()
    }

    /**
     * Any phase not listed counts as pre-read.
     */
    internal fun isPostReadPhase(phase: ReaderUiPhase): Boolean {
        return phase in setOf(
            ReaderUiPhase.CardRead,
            ReaderUiPhase.Dcc,
            ReaderUiPhase.Processing,
            ReaderUiPhase.Pin,
            ReaderUiPhase.Success,
            ReaderUiPhase.Error
        )
    }

    // Schemes drawn with the generic placeholder have no logo of their own
    private fun hasBrandedLogo(@IdRes viewId: Int): Boolean {
        // A view id missing from the table also counts as unbranded.
        val scheme = supportedSchemes.firstOrNull { it.viewId == viewId } ?: return false
        return scheme.drawableRes != R.drawable.reader_core_ic_payment_scheme_placeholder
    }

    /**
     * Unlike the selected-network path, any non-blank code produces an id.
     */
    private fun resolveSupportedSchemeViewId(rawCode: String): Int? {
        val code = normalizeCode(rawCode)
        if (code.isBlank()) return null

        return supportedSchemes.firstOrNull { code in it.aliases }?.viewId
            ?: R.id.scheme_placeholder_img
    }

    private fun hideAll(root: View) {
        allViewIds.distinct().forEach { id ->
            root.findViewById<View?>(id)?.visibility = View.GONE
        }
    }

    private fun show(root: View, @IdRes viewId: Int) {
        val view = root.findViewById<ImageView?>(viewId) ?: return
        view.visibility = View.VISIBLE
        // The placeholder fallback covers ids absent from the table.
        view.setImageResource(
            supportedSchemes.firstOrNull { it.viewId == viewId }?.drawableRes
                ?: R.drawable.reader_core_ic_payment_scheme_placeholder
        )
    }

    private fun normalizeCode(rawCode: String): String {
        return rawCode
            .trim()
            .uppercase()
            .filter { it.isLetterOrDigit() }
    }
}
