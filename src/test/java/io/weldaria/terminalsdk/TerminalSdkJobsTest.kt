package io.weldaria.terminalsdk

import android.os.Looper
import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.ConnectTerminalListener
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.GetTerminalsListener
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ConnectTerminalFailure
import io.weldaria.terminalsdk.listeners.failures.UserNotFoundException
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The terminal SDK's jobs against the backend stand-in: login, terminals, the transaction flows.
 * Card reads stop at the reader SDK's hidden provisioning, so a read card is sent the way
 * PerformCardReadCallBack sends it (Terminal.sendRefund / sendAuthorize with the envelope; the
 * purchase through SendTransactionUseCase, as Terminal.sendPurchase also wants the reader's own
 * envelope type, which cannot be built).
 */
@RunWith(RobolectricTestRunner::class)
class TerminalSdkJobsTest {
    private lateinit var f: Fixture
    private val t get() = f.terminal

    @Before fun setUp() { f = Fixture() }
    @After fun tearDown() = f.stop()

    @Test
    fun `email OTP login keeps the user, found again by its UUID`() {
        val bob = login(f.sdk, f.server, "bob@example.com")
        val again = f.sdk.getUserByUUID(bob.userUUID!!)
        assertEquals("bob@example.com" to "bob", again.email to again.name)
        assertThrows(UserNotFoundException::class.java) { f.sdk.getUserByUUID(newId()) }
    }

    @Test
    fun `terminals are listed from the server, connecting stops at the reader's provisioning`() {
        f.server.addTerminal("80000003", "Back office")
        val list = recorder<GetTerminalsListener>()
        f.user.listTerminals(1, 10, null, list.listener)
        val terminals = list.await().arg<List<TerminalConnection>>().map { it.getTerminalConnectionData() }
        assertEquals(listOf("80000001", "80000002", "80000003"), terminals.map { it.tid })
        assertEquals(listOf(true, false, false), terminals.map { it.busy }) // 80000001 is connected
        assertEquals("Back office", terminals[2].getName())

        f.server.requests.clear()
        val connect = recorder<ConnectTerminalListener>()
        list.calls[0].arg<List<TerminalConnection>>()[2].connect(f.activity, connect.listener)
        val failure = connect.await()
        assertEquals(ConnectTerminalFailure.Failure("ReaderCore.provision: hidden body not in the tree"), failure.arg())
        assertEquals("provisioning_failed", connect.await(Regex("onWeldariaException")).arg<WeldariaException>().messageError.code_text)
        assertTrue(f.server.requests.toString(), f.server.requests.none { it.endsWith("/connect") })
    }

    @Test
    fun `a page with no terminals is one failure, not a failure and then an empty success`() {
        val list = recorder<GetTerminalsListener>()
        f.user.listTerminals(2, 10, null, list.listener) // two terminals: page 2 is empty
        assertEquals("onGetTerminalsFailure", list.await().name)
        val until = System.currentTimeMillis() + 2_000 // the job's remaining steps are local
        while (System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(listOf("onGetTerminalsFailure"), list.calls.map { it.name })
    }

    @Test
    fun `a reversal whose job is cancelled in flight tells its listener nothing`() {
        val purchase = purchase()
        val reverse = recorder<ReverseTransactionListener>()
        runBlocking {
            val job = launch(start = CoroutineStart.UNDISPATCHED) {
                t.provideReverseIntentUseCase().invoke(purchase, f.location, reverse.listener)
            }
            job.cancel()
            job.join()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Call>(), reverse.calls)
    }

    @Test
    fun `purchase asks for the PIN, then is approved with it`() {
        val id = newId()
        val txId = newId()
        val done = recorder<SendTransactionListener>()
        val send = t.provideSendTransactionUseCase()
        assertTrue(runBlocking { send(f.envelope(), f.location, id, "ref-1", listener = done.listener, afterPin = false, isPinRequired = true) })
        assertTrue(done.calls.isEmpty())
        runBlocking { send(f.envelope(withPin = true), f.location, id, "ref-1", listener = done.listener, afterPin = true, transactionId = txId) }
        val r: PurchaseResponse = done.await().arg()
        assertEquals(listOf("approved", id, "ref-1", txId), listOf(r.status, r.details.intentId, r.details.referenceId, r.lastTransaction!!.id))
        assertTrue(r.lastReceipt!!.data, "\"tid\":\"80000001\"" in r.lastReceipt!!.data)
    }

    @Test
    fun `card operations stop before the card read, the terminal is never provisioned`() {
        val purchaseRead = recorder<ReadCardListener>()
        val purchase = recorder<SendTransactionListener>()
        t.purchase(1000, "org", newId(), "", purchaseRead.listener, purchase.listener)
        val e = purchaseRead.await(Regex("onWeldariaException")).arg<WeldariaException>()
        assertEquals("terminal_not_ready", e.messageError.code_text)
        assertTrue(purchase.calls.isEmpty()) // the purchase listener hears nothing

        val refundRead = recorder<ReadCardListener>()
        t.refund(1000, "ref", newId(), null, "", refundRead.listener, recorder<RefundTransactionListener>().listener)
        assertEquals("Terminal not ready", refundRead.await(Regex("onReaderError")).arg<String>())

        val authRead = recorder<ReadCardListener>()
        t.authorize(1000, null, newId(), null, authRead.listener, recorder<AuthorizeListener>().listener)
        assertEquals("Terminal not ready", authRead.await(Regex("onReaderError")).arg<String>())

        // Nor could a read card be handed on: the reader's own envelope type stops at its emptied table.
        assertThrows(LinkageError::class.java) { io.weldaria.softpos.library.EncryptedData("sealed", "iv", null) }

        // Out-of-range amounts are refused before the terminal is asked.
        val invalid = recorder<SendTransactionListener>()
        t.purchase(0, "org", newId(), "", recorder<ReadCardListener>().listener, invalid.listener)
        assertEquals("onSendTransactionFailure", invalid.await().name)
    }

    @Test
    fun `refund refers to its purchase and is confirmed`() {
        val purchase = purchase()
        val refundId = newId()
        val done = recorder<RefundTransactionListener>()
        f.server.requests.clear()
        Terminal.sendRefund(t, f.envelope(), f.location, refundId, purchase, "ref-1", done.listener)
        val refundTx = done.await().arg<io.weldaria.terminalsdk.data.dto.RefundResponse>().lastTransaction!!.id
        awaitMain(what = "the refund's confirmation") { f.server.requests.any { it.endsWith("/transactions/$refundTx/confirmation") } }
        val refund = intents().first { it.id == refundId }
        assertEquals(listOf("refund", "approved", purchase), listOf(refund.type, refund.status, refund.originalIntentID))
    }

    @Test
    fun `authorization is incremented, then captured once`() {
        val auth = authorize()
        val inc = recorder<IncrementAuthorizationListener>()
        t.incrementAuthorization(500, auth, newId(), inc.listener)
        val increment = inc.await().arg<io.weldaria.terminalsdk.data.dto.IncrementResponse>()
        assertEquals("increment" to "5.00", increment.details.type to increment.details.amount) // 500 cents

        val capture = capture(auth, 1250)
        assertEquals("onCaptureAuthorizationCompleted", capture.name)
        assertEquals("12.50", capture.arg<io.weldaria.terminalsdk.data.dto.CaptureResponse>().details.amount)
        assertEquals("captured", intent(auth).status)
        assertEquals("onCaptureAuthorizationFailure", capture(auth, 100).name)
    }

    @Test
    fun `tip edits its purchase, not once reconciled`() {
        val purchase = purchase()
        val tipped = tip(purchase, 150)
        assertEquals("onTipTransactionSuccess", tipped.name)
        val r = tipped.arg<PurchaseResponse>()
        assertEquals(purchase, r.details.intentId)
        assertTrue(r.lastReceipt!!.data, "\"tip\":\"1.50\"" in r.lastReceipt!!.data)
        reconcile()
        assertEquals("onTipTransactionFailure", tip(purchase, 200).name)
    }

    @Test
    fun `reverse marks its intent reversed, once`() {
        val purchase = purchase()
        val first = reverse(purchase)
        assertEquals("onReverseTransactionCompleted", first.name)
        assertEquals("reversed", first.arg<io.weldaria.terminalsdk.data.dto.ReverseResponse>().details.status)
        assertEquals("reversed", intent(purchase).status)
        assertEquals("onReverseTransactionFailure", reverse(purchase).name)
    }

    @Test
    fun `reconcile totals the unreconciled intents and marks them reconciled`() {
        val purchase = purchase()
        capture(authorize(), 1250)
        val total = reconcile().receipt!!.data.let { Json.parseToJsonElement(it).jsonObject["data"]!!.jsonObject }
            .getValue("details").jsonObject.getValue("total").jsonObject
        // The purchase (amount sealed in the card envelope) and the capture of 12.50.
        assertEquals("2" to "12.50", total.getValue("count").jsonPrimitive.content to total.getValue("total").jsonPrimitive.content)
        assertTrue(intent(purchase).isReconciled)
        val next = reconcile().receipt!!.data
        assertTrue(next, "\"total\":{\"count\":0,\"total\":\"0.00\"}" in next)
    }

    @Test
    fun `intents are read back as they were sent, newest first`() {
        val purchase = purchase("ref-A")
        val auth = authorize()
        assertEquals(listOf(auth, purchase), intents().map { it.id })
        assertEquals("ref-A" to "purchase", intent(purchase).let { it.referenceId to it.type })
    }

    // ---- steps -----------------------------------------------------------------------------

    private fun purchase(reference: String = "ref-1"): String {
        val id = newId()
        val done = recorder<SendTransactionListener>()
        runBlocking { t.provideSendTransactionUseCase()(f.envelope(), f.location, id, reference, listener = done.listener, afterPin = false) }
        check(done.await().name == "onSendTransactionCompleted") { done.calls }
        return id
    }

    private fun authorize(): String {
        val id = newId()
        val done = recorder<AuthorizeListener>()
        Terminal.sendAuthorize(t, f.envelope(), f.location, id, "ref-2", null, null, done.listener)
        check(done.await().name == "onAuthorizeCompleted") { done.calls }
        return id
    }

    private fun capture(auth: String, cents: Long) =
        recorder<CaptureAuthorizationListener>().apply { t.captureAuthorization(cents, newId(), auth, listener) }.await()

    private fun tip(purchase: String, cents: Long) =
        recorder<TipTransactionListener>().apply { t.tipTransaction(purchase, cents, listener) }.await()

    private fun reverse(id: String) =
        recorder<ReverseTransactionListener>().apply { t.reverseTransaction(id, listener) }.await()

    private fun reconcile(): ReconciliationReceiptsResponse =
        recorder<ReconcileListener>().apply { t.reconcile(listener) }.await().arg()

    private fun intent(id: String): IntentDetails =
        recorder<GetIntentListener>().apply { t.getIntent(id, listener) }.await().arg()

    private fun intents() = recorder<GetIntentsListListener>().apply { t.getIntentsList(1, 50, listener) }
        .await().arg<io.weldaria.terminalsdk.data.dto.IntentsListResponse>().data
}
