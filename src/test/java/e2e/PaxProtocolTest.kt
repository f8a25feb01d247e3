package e2e

import com.obvoria.kwicknfc.PaxProtocol
import com.obvoria.kwicknfc.PaxProtocol.VoidOutcome.DECLINED
import com.obvoria.kwicknfc.PaxProtocol.VoidOutcome.REVERSED
import com.obvoria.kwicknfc.PaxProtocol.VoidOutcome.UNKNOWN
import org.junit.Assert.assertEquals
import org.junit.Test

/** The PAX rules the purchase extras and the void verification rest on. */
class PaxProtocolTest {

    @Test
    fun `a void counts as done only on a cancelled intent, and a failed reverse status wins`() {
        assertEquals(DECLINED, PaxProtocol.voidOutcome("Declined", "reversed", "2026-01-01"))
        assertEquals(REVERSED, PaxProtocol.voidOutcome("approved", " Canceled ", null))
        assertEquals(REVERSED, PaxProtocol.voidOutcome(null, "approved", "2026-01-01T10:00:00Z"))
        assertEquals(DECLINED, PaxProtocol.voidOutcome("reversed", "approved", ""))
        assertEquals(UNKNOWN, PaxProtocol.voidOutcome(null, null, null))
    }

    @Test
    fun `the extras field gives the tip and signature requests up to the frame's end`() {
        val extras = PaxProtocol.parseExtraParams("TIPREQ=1${US}SIGN=1${US}GETSIGN=1${ETX}q$US=x${US}TABLE=12")
        assertEquals(mapOf("TIPREQ" to "1", "SIGN" to "1", "GETSIGN" to "1", "TABLE" to "12"), extras)
        assertEquals(true to true, PaxProtocol.isTipRequested(extras) to PaxProtocol.isSignRequested(extras))
        assertEquals(false, PaxProtocol.isSignRequested(mapOf("SIGN" to "1")))
    }
}
