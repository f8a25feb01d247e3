package e2e

import android.content.Context
import android.content.Intent
import com.obvoria.kwicknfc.ReverseTransactionCallback
import com.obvoria.kwicknfc.gateService
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.dto.json
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess

/** The rules and error paths the POS jobs rest on, through port 10009. */
@RunWith(RobolectricTestRunner::class)
class PaxRulesTest {
    private lateinit var pos: PosApp

    @Before
    fun start() {
        pos = PosApp()
    }

    @After
    fun stop() = pos.stop()

    /** The reply's response code and message. */
    private fun answer(frame: String, source: String = "127.0.0.1") = fields(pos.pax(frame, source)).subList(3, 5)

    @Test
    fun `frames the service cannot take get the unsupported or the invalid-format reply`() {
        assertEquals("${STX}1.28${FS}R03${FS}1.37${FS}100023${FS}NOT FOUND$FS", pos.pax(paxFrame("R02", "1.28")))
        assertEquals(STX + ETX, pos.pax(paxFrame("A00", "1.28")))
        val invalid = listOf("100000", "Invalid transaction format")
        assertEquals(invalid, answer(paxFrame("T00", "1.28", "01", "1250", "")))            // five fields
        assertEquals(invalid, answer(t00("01", 0, "R").replace("${FS}0$FS", "${FS}12.50$FS"))) // amount not in cents
        assertEquals(invalid, answer(paxFrame("T00", "1.28", "06", "150", "", "R")))       // tip adjust without field 8
    }

    @Test
    fun `jobs on ids the app never mapped are refused before WeldaRia is asked`() {
        pos.terminalByJwt()
        assertEquals("OrigAauth not found. Authorization UUID: A9", answer(t00("04", 100, "A9"))[1])
        assertEquals("OrigAuth not found. AuthUUID: A9", answer(t00("07", 100, "A9"))[1])
        assertEquals("OrigTransID missing for tip adjust operations", answer(t00("06", 100, "R"))[1])
        assertTrue(answer(t00("06", 100, "R", orig = "S9"))[1].startsWith("Cannot adjust tip: original transaction not found."))
        assertEquals("OrigTansID missing for void/cancel operations", answer(t00("17", 0, "S9"))[1])
        assertEquals("Unsupported transaction type: 05", answer(t00("05", 100, "R"))[1])
        assertTrue(pos.backend.requests.toString(), pos.backend.requests.none { it.contains("/intents/") })
    }

    @Test
    fun `a void WeldaRia refuses is answered as not voided`() {
        pos.terminalByJwt()
        val sale = pos.seedPurchase(1000)
        assertEquals(listOf("000000", "OK"), answer(paxFrame("B00", "1.63")))
        val reply = answer(t00("18", 0, "$sale${US}10.00"))
        assertEquals("100000", reply[0])
        assertTrue(reply[1], reply[1].startsWith("Reverse failed - ") && reply[1].contains("reconciled"))
        assertFalse(pos.intentQuery("id=$sale").contains("status=reversed"))
    }

    @Test
    fun `a reverse that WeldaRia answers declined is not reported as voided`() {
        val service = pos.host.services[gateService::class.java.name]!!.get() as gateService
        val declined = json.decodeFromString<ReverseResponse>("""{"status":"declined","details":{"intenet_id":"i-1",
            "reference_id":null,"type":"purchase","status":"approved","amount":"10.00","created_at":null,"completed_at":null,
            "group_receipts_url":null,"transactions":[]}}""")
        val reply = Ref.ObjectRef<String>()
        ReverseTransactionCallback(reply, service, gateService.TransactionData("16", 1000, "R", ""), CountDownLatch(1))
            .onReverseTransactionCompleted(declined)
        assertEquals("100000", fields(reply.element)[3])
    }

    @Test
    fun `the transaction to intent mapping is kept 7 days`() {
        pos.terminalByJwt()
        val old = pos.seedPurchase(1000)
        val recent = pos.seedPurchase(2000)
        // The mappings as a run 8 and 6 days ago left them.
        val day = 24 * 3600_000L
        pos.host.app.getSharedPreferences("KwickNFC_Transactions", Context.MODE_PRIVATE).edit()
            .putLong("ts_$old", System.currentTimeMillis() - 8 * day)
            .putLong("ts_$recent", System.currentTimeMillis() - 6 * day).commit()
        // The service starts again (as after a restart of the app) and loads them.
        pos.host.services.remove(gateService::class.java.name)!!.destroy()
        pos.host.app.startForegroundService(Intent(pos.host.app, gateService::class.java))
        pos.host.run(100)
        assertTrue(answer(t00("06", 100, "R", orig = old))[1].startsWith("Cannot adjust tip: original transaction not found."))
        assertEquals("000000", answer(t00("06", 100, "R", orig = recent))[0])
        assertFalse(pos.host.app.getSharedPreferences("KwickNFC_Transactions", Context.MODE_PRIVATE).contains("txn_$old"))
    }

    @Test
    fun `the POS server learned from a successful batch may query intents`() {
        pos.terminalByJwt()
        val posServer = "127.0.0.2"
        assertTrue(pos.host.get("/kwicknfc/intent?n=1", posServer).startsWith("HTTP/1.1 403"))
        assertEquals(listOf("000000", "OK"), answer(paxFrame("B00", "1.63"), posServer))
        assertTrue(pos.host.get("/kwicknfc/intent?n=1", posServer).startsWith("HTTP/1.1 200"))
    }

    @Test
    fun `test kill from loopback answers and ends the process`() {
        val reply = pos.host.get("/kwicknfc/test/kill")
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK") && reply.contains("killing KwickNFC pid"))
        assertTrue(pos.host.runUntil(2_000) { ShadowProcess.wasKilled(android.os.Process.myPid()) })
    }
}
