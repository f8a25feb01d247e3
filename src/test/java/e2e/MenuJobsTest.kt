package e2e

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The menu's payment jobs: Manual Payment, Batch and Logout, as the user runs them on screen. */
@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {
    private lateinit var pos: PosApp
    private val host get() = pos.host

    @Before
    fun start() {
        pos = PosApp()
    }

    @After
    fun stop() = pos.stop()

    private fun menu(item: String) {
        for (text in listOf("Menu", item)) {
            val tapped = host.tap(text)
            assertTrue(tapped, tapped.startsWith("tapped"))
            host.run(300) // the menu's closing animation
        }
    }

    @Test
    fun `manual payment stops where the terminal connect stops`() {
        menu("Manual Payment")
        assertTrue(host.runUntil(5_000) { host.dump().contains("Process Payment") })
        host.type("Amount ($)", "12.50")
        host.run(100)
        host.tap("Process Payment")
        assertTrue(host.dump(), host.runUntil(5_000) { host.dump().contains("FAILED: No terminal") })
    }

    @Test
    fun `Batch closes the day on the backend`() {
        pos.terminalByJwt()
        val sale = pos.seedPurchase(1000)
        menu("Batch")
        assertTrue(host.runUntil(5_000) { host.dump().contains("Run Batch") })
        host.tap("Run Batch")
        assertTrue(host.dump(), host.runUntil(10_000) { host.dump().contains("SUCCESS: Batch completed") })
        assertTrue(pos.intentQuery("id=$sale").contains("isReconciled=true"))
    }

    @Test
    fun `after Logout the POS is told to log in`() {
        pos.terminalByJwt()
        menu("Logout")
        assertTrue(host.runUntil(5_000) { host.dump().contains("Log out of WeldaRia on this device?") })
        host.tap("Logout")
        assertTrue(host.dump(), host.runUntil(5_000) { host.dump().contains("Log in to WeldaRia") })
        val reply = fields(pos.pax(t00("04", 100, "A1")))
        assertEquals(listOf("100000", "KwickNFC Login First"), reply.subList(3, 5))
    }
}
