package e2e

import com.obvoria.kwicknfc.TerminalManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The POS's jobs as a POS sends them to port 10009: real frames, the real service, MainActivity,
 * the SDK and the backend stand-in. The app's own terminal connect stops in the reader SDK
 * (ReaderCore.provision), so the jobs that need no card run with a terminal session from the
 * SDK's terminal (JWT) login; card reads stay stopped in the reader SDK.
 */
@RunWith(RobolectricTestRunner::class)
class PosJobsTest {
    private lateinit var pos: PosApp

    @Before
    fun start() {
        pos = PosApp()
    }

    @After
    fun stop() = pos.stop()

    private fun code(reply: String) = fields(reply)[3]
    private fun message(reply: String) = fields(reply)[4]

    @Test
    fun `purchase and batch stop where the app's terminal connect stops`() {
        // The login connected the terminal: provisioning the reader stopped in ReaderCore. The
        // service asks MainActivity to connect again, which stops there again.
        assertTrue(TerminalManager.lastError!!.contains("ReaderCore.provision"))
        val purchase = pos.pax(t00("01", 1250, "R1"))
        assertEquals("100000", code(purchase))
        assertEquals("KwickNFC: Connect failed: Failure(message=ReaderCore.provision: hidden body not in the tree)",
            message(purchase))
        val batch = pos.pax(paxFrame("B00", "1.63"))
        assertEquals(listOf("0", "B01", "1.63", "000100", "Terminal not connected"), fields(batch).take(5))
    }

    @Test
    fun `refund and authorization stop at the reader, which was never provisioned`() {
        pos.terminalByJwt()
        for (type in listOf("02", "03")) {
            val reply = pos.pax(t00(type, 500, "R2"))
            assertEquals(listOf("100000", "Reader error - Terminal not ready"), listOf(code(reply), message(reply)))
        }
    }

    @Test
    fun `purchase asks for the tip on the tip overlay and Cancel aborts it`() {
        pos.terminalByJwt()
        val reply = pos.paxLater(t00("01", 2000, "R3", extras = "TIPREQ=1${US}SIGN=1${US}GETSIGN=1"))
        assertTrue(pos.host.runUntil(10_000) { pos.host.dump().contains("Add a tip?") })
        assertTrue(pos.host.dump(), pos.host.dump().contains("Amount: $20.00"))
        pos.host.tap("Cancel")
        assertTrue(pos.host.runUntil(10_000) { reply.isDone })
        assertEquals(listOf("100000", "Tip cancelled"), listOf(code(reply.get()), message(reply.get())))
    }

    @Test
    fun `capture of an authorization`() {
        pos.terminalByJwt()
        val auth = pos.seedAuthorization(1500)
        val reply = pos.pax(t00("04", 1250, auth))
        assertEquals(listOf("000000", "Captured", "04", "1250"),
            listOf(code(reply), message(reply), fields(reply)[6], fields(reply)[7].split(US)[0]))
        assertTrue(pos.intentQuery("id=$auth"), pos.intentQuery("id=$auth").contains("status=captured"))
        val capture = pos.intentQuery("n=1")
        assertTrue(capture, capture.contains("amount=12.50") && capture.contains("type=capture"))
    }

    @Test
    fun `increment of an authorization`() {
        pos.terminalByJwt()
        val auth = pos.seedAuthorization(1000)
        val reply = pos.pax(t00("07", 250, auth))
        assertEquals(listOf("000000", "Incremented", "250"), listOf(code(reply), message(reply), fields(reply)[7].split(US)[0]))
        assertTrue(pos.intentQuery("id=$auth").contains("status=approved, amount=12.50"))
    }

    @Test
    fun `tip adjust of a purchase`() {
        pos.terminalByJwt()
        val sale = pos.seedPurchase(1000)
        val reply = pos.pax(t00("06", 150, "R6", orig = sale))
        assertEquals(listOf("000000", "Tip Adjusted", "150"), listOf(code(reply), message(reply), fields(reply)[7].split(US)[0]))
        assertTrue(pos.intentQuery("id=$sale").contains("status=approved, amount=11.50"))
    }

    @Test
    fun `void of a purchase`() {
        pos.terminalByJwt()
        val sale = pos.seedPurchase(1000)
        val reply = pos.pax(t00("16", 0, "$sale${US}10.00"))
        assertEquals(listOf("000000", "Voided", "1000"), listOf(code(reply), message(reply), fields(reply)[7].split(US)[0]))
        assertTrue(pos.intentQuery("id=$sale").contains("status=reversed"))
    }

    @Test
    fun `batch closes the day`() {
        pos.terminalByJwt()
        val sale = pos.seedPurchase(1000)
        pos.seedPurchase(2550)
        val reply = fields(pos.pax(paxFrame("B00", "1.63")))
        assertEquals(listOf("B01", "000000", "OK", "2=0=0=0=0=0=0", "3550=0=0=0=0=0=0"),
            listOf(reply[1], reply[3], reply[4], reply[6], reply[7]))
        assertTrue(pos.intentQuery("id=$sale").contains("isReconciled=true"))
    }

    @Test
    fun `batch totals a day of over 167,772 dollars to the cent`() {
        pos.terminalByJwt()
        repeat(3) { pos.seedPurchase(4_999_999) }
        pos.seedPurchase(2_000_000)
        val reply = fields(pos.pax(paxFrame("B00", "1.63")))
        assertEquals(listOf("000000", "4=0=0=0=0=0=0", "16999997=0=0=0=0=0=0"), listOf(reply[3], reply[6], reply[7]))
    }
}
