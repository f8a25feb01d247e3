package io.weldaria.softpos.reader_ui

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.weldaria.softpos.R
import io.weldaria.softpos.library.Country
import io.weldaria.softpos.library.ReaderJobCallBack
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.library.TransactionUiActionOption
import io.weldaria.softpos.library.TransactionUiActionRequest
import io.weldaria.softpos.library.TransactionUiActionType
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.utils.CallbackRegistry
import io.weldaria.softpos.utils.Environment
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.InstallmentOption
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The reader SDK built as the terminal SDK builds it (TerminalSDK.buildReaderCoreUI). */
internal fun readerCoreUI(activity: Activity): ReaderCoreUI = ReaderCoreUI.Builder()
    .activity(activity)
    .environment(Environment.SANDBOX)
    .clientKeystore(1)
    .clientKeystorePassword("keystore-password")
    .trustKeystore(2)
    .trustKeystorePassword("keystore-password")
    .googleCloudProjectNumber(0L)
    .country(Country.USA)
    .build()

@RunWith(RobolectricTestRunner::class)
class ReaderScreensTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val readerJobCallBack = object : ReaderJobCallBack {
        override fun onReaderStateChanged(state: ReaderJobState) {}
        override fun onReaderError(error: WeldaRiaError) {}
        override fun onTransactionUiMessage(state: TransactionUiMessage?) {}
        override fun onPaymentNetwork(state: String?) {}
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** readCard as the terminal SDK calls it; returns the reader screen it opens. */
    private fun openReaderScreen(): ReaderStateActivity = openReaderScreenController().get()

    private fun openReaderScreenController(enableUiDismiss: Boolean = true): ActivityController<ReaderStateActivity> {
        readerCoreUI(host).readCard(
            ReadCardUIParamsBuilder().profileId("profile-1").transactionType(TransactionType.PURCHASE)
                .amount(1234).currencyNumericCode(840).currencyDefaultFractionDigits(2)
                .enableUiDismiss(enableUiDismiss).activity(host).readerJobCallBack(readerJobCallBack).build()
        )
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ReaderStateActivity::class.java.name, intent.component!!.className)
        val key = intent.getStringExtra("callbackKey")!!
        assertNotNull(CallbackRegistry.get(key))
        // The registered onCreate starts the card read itself, which stops in
        // ReadCardParamsBuilder's class init (its hidden table is not in the tree, see README);
        // the screen is opened here as it opens without a registry entry.
        CallbackRegistry.clear(key)
        return Robolectric.buildActivity(ReaderStateActivity::class.java, intent).setup().also { idle() }
    }

    private fun ReaderStateActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun readCardOpensTheReaderScreenWithTheSdkExtras() {
        val screen = openReaderScreen()
        assertEquals("12.34", screen.text(R.id.amount_text))
        assertEquals("$", screen.text(R.id.amount_currency_text))
        assertEquals("PURCHASE", screen.text(R.id.transaction_type_text))
        assertEquals("Tap Card / Device On Back", screen.text(R.id.tap_message_text_en))
        assertNotNull(screen.findViewById(R.id.action_img))
    }

    @Test
    fun readerErrorShowsTheFailureAndClosesTheScreen() {
        val screen = openReaderScreen()
        // What the reader UI's wrapped callback does with a reader error.
        runBlocking { UIStateManager.updateReaderState(ReaderJobState.Reader.Error(WeldaRiaError.UnexpectedError("Card read failed"))) }
        idle()
        assertEquals("Card read failed", screen.text(R.id.tap_message_text_en))
        assertNotNull(screen.findViewById(R.id.status_anim_img))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun installmentSheetOnTheReaderScreenEmitsTheChosenCount() {
        val screen = openReaderScreen()
        val options = arrayListOf(InstallmentOption(3, 0.0, "DEFAULT", 12.34), InstallmentOption(6, 1.5, "PLUS", 12.52))
        val picked = mutableListOf<UIStateManager.InstallmentSelectionEvent>()
        val collector = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            UIStateManager.installmentSelection.collect { picked += it }
        }
        InstallmentSelectionDialogFragment.newInstance(options).show(screen.supportFragmentManager, "installments")
        idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("installments") as InstallmentSelectionDialogFragment
        val grid = sheet.requireView().findViewById<RecyclerView>(R.id.installments_recycler)
        grid.measure(0, 0); grid.layout(0, 0, 600, 400)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.requireView().findViewById<View>(R.id.confirm_button).performClick()
        idle()
        collector.cancel()
        assertEquals(listOf(UIStateManager.InstallmentSelectionEvent.Selected(6)), picked)
    }

    @Test
    fun installmentSheetStaysOpenWithoutCancelWhenTheScreenRotates() {
        val screen = openReaderScreenController()
        val options = arrayListOf(InstallmentOption(3, 0.0, "DEFAULT", 12.34), InstallmentOption(6, 1.5, "PLUS", 12.52))
        val picked = mutableListOf<UIStateManager.InstallmentSelectionEvent>()
        val collector = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            UIStateManager.installmentSelection.collect { picked += it }
        }
        InstallmentSelectionDialogFragment.newInstance(options).show(screen.get().supportFragmentManager, "installments")
        idle()
        screen.recreate()
        idle()
        collector.cancel()
        assertNotNull(screen.get().supportFragmentManager.findFragmentByTag("installments"))
        assertEquals(emptyList<UIStateManager.InstallmentSelectionEvent>(), picked)
    }

    @Test
    fun readerScreenKeepsDismissDisabledWhenItRotates() {
        val screen = openReaderScreenController(enableUiDismiss = false)
        screen.recreate()
        idle()
        assertFalse(BottomSheetBehavior.from(screen.get().findViewById<View>(R.id.activity_container)).isHideable)
        screen.get().onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.get().isFinishing)
    }

    @Test
    fun qrPaymentScreenReportsItsCloseToTheHost() {
        val closed = mutableListOf<Pair<String, String>>()
        val session = QrPaymentUIDelegate.showQrPayment(
            host, "qr-content", "tx-1", "10.00", 682, "SANDBOX",
            callbacks = object : QrUiCallbacks {
                override fun onCheckPaymentRequested(sessionId: String, transactionId: String) {}
                override fun onCancelRequested(sessionId: String, transactionId: String, reason: QrUiCallbacks.CancelReason) {}
                override fun onReceiptRequested(sessionId: String, transactionId: String) {}
                override fun onUiClosed(sessionId: String, transactionId: String) {
                    closed += sessionId to transactionId
                }
            }
        )
        assertEquals(session, QrUiStateManager.uiState.value.sessionId)
        val screen = Robolectric.buildActivity(ReaderStateActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(listOf(session to "tx-1"), closed)
        assertEquals(null, QrUiStateManager.uiState.value.sessionId)
    }

    @Test
    fun actionDialogAnswersNullWhenItsScreenIsDestroyed() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val request = TransactionUiActionRequest(
            TransactionUiActionType.SELECT_APPLICATION, "", listOf(TransactionUiActionOption(1, "VISA", "", true))
        )
        var answer: ByteArray? = byteArrayOf(1)
        val reader = thread(isDaemon = true) { answer = ReaderUiActionDialogHandler { screen.get() }.onTransactionUiActionRequest(request) }
        val shown = System.currentTimeMillis() + 5_000
        while (ShadowDialog.getLatestDialog()?.isShowing != true && System.currentTimeMillis() < shown) idle()
        screen.destroy()
        reader.join(5_000)
        assertFalse(reader.isAlive)
        assertNull(answer)
    }

    @Test
    fun everyViewBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(host, R.style.WeldaRia_Sdk_ReaderTheme))
        val bindings = listOf(
            "ReaderCoreActivityReaderStateBinding", "LayoutProcessPaymentBinding", "ReaderCoreFragmentDccCurrencyBinding",
            "ReaderCoreFragmentTransactionReaderBinding", "ReaderCoreFragmentTransactionReaderCompactBinding",
            "ReaderCoreFragmentTransactionReaderFullscreenBinding", "ReaderCoreLayoutCompleteTransactionBinding",
            "ReaderCoreLayoutReadCardBinding", "ReaderCoreLayoutReaderNetworksFooterBinding",
            "ReaderCoreLayoutReaderNetworksFooterCompactBinding", "ReaderSecondDisplayReaderNetworksFooterBinding",
        ).map { "io.weldaria.softpos.databinding.$it" } + listOf(
            "ActivityReconciliationReceiptBinding", "ActivityTransactionReceiptBinding", "LayoutCardSchemeDetailsBinding",
            "LayoutMerchantInfoBinding", "LayoutReceiptContentBinding", "LayoutReceiptTransactionBodyBinding",
            "LayoutReceiptTransactionContactlessBinding", "LayoutReceiptTransactionHeaderBinding",
            "LayoutReceiptTransactionMessageBinding", "LayoutReceiptsBinding", "LayoutReconcilHeaderBinding",
        ).map { "io.weldaria.weldaria.testing.databinding.$it" }
        for (name in bindings) {
            val type = Class.forName(name)
            // bind() finds every view by id and casts it to its field's type, or throws.
            val binding = type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, inflater, null, false)
            assertNotNull(name, type.getMethod("getRoot").invoke(binding))
        }
    }
}
