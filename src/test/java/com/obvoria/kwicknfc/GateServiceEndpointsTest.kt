package com.obvoria.kwicknfc

import android.content.Intent
import e2e.paxFrame
import host.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException
import java.net.Socket
import java.util.Base64

/**
 * gateService's own endpoints on port 10009 as a POS (or another machine) reaches them over a real
 * socket, with the app started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner::class)
class GateServiceEndpointsTest {

    private lateinit var host: AppHost

    @Before
    fun start() {
        host = AppHost.start()
    }

    @After
    fun stop() {
        host.stop()
    }

    private fun body(reply: String) = reply.substringAfter("\r\n\r\n")

    @Test
    fun `a request that is not PAX gets the JSON refusal and nothing is charged`() {
        val json = "{\"amount\":12.5}"
        val reply = host.request(
            "POST /api/v1/payments HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\n" +
                "Content-Length: ${json.length}\r\n\r\n$json"
        )

        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"))
        val refusal = JSONObject(body(reply))
        assertEquals(false, refusal.getBoolean("success"))
        assertEquals(true, refusal.getBoolean("cancelled"))
        assertEquals("Error", refusal.getString("transactionResult"))
        assertTrue(refusal.getString("error"), refusal.getString("error").contains("POST /api/v1/payments"))
        assertTrue(refusal.getString("error").contains("Nothing was charged"))
    }

    @Test
    fun `a PAX reply gives its body's length in bytes in a Content-Length header`() {
        val frame = Base64.getEncoder().encodeToString(paxFrame("B00", "1.63").toByteArray())
        val reply = host.get("/?$frame")

        val head = reply.substringBefore("\r\n\r\n").split("\r\n")
        assertTrue(reply, head.contains("Content-Length: ${body(reply).toByteArray().size}"))
    }

    @Test
    fun `log and kill answer another caller 403, and intent answers 503 without a terminal`() {
        // 127.0.0.2 is a local address but not loopback as gateService counts it, and no POS
        // server has been learned yet.
        val other = "127.0.0.2"
        for (path in listOf("/kwicknfc/log", "/kwicknfc/test/kill")) {
            val reply = host.get(path, source = other)
            assertTrue("$path: $reply", reply.startsWith("HTTP/1.1 403 Forbidden"))
        }

        val log = host.get("/kwicknfc/log?days=1")
        assertTrue(log, log.startsWith("HTTP/1.1 200 OK"))
        assertTrue(log, body(log).contains("SERVICE_START"))

        val intent = host.get("/kwicknfc/intent?n=5")
        assertTrue(intent, intent.startsWith("HTTP/1.1 503 Service Unavailable"))
        assertEquals("no WeldaRia terminal connected\n", body(intent))
    }

    @Test
    fun `a flood of unsupported commands pushes the day's log to the home host`() {
        val x99 = Base64.getEncoder().encodeToString(paxFrame("X99", "1.28").toByteArray())
        repeat(101) { host.get("/pax?$x99") }

        val home = host.backend.home!!
        assertTrue(host.runUntil(15_000) { home.logPushes.isNotEmpty() && body(host.get("/kwicknfc/log")).contains("LOG_PUSH ") })
        val push = home.logPushes.single()
        assertEquals("flood", push.reason)
        assertTrue(push.text, push.text.contains("REQ_FLOOD cmd=X99 from=127.0.0.1"))
        val log = body(host.get("/kwicknfc/log"))
        assertTrue(log, Regex("LOG_PUSH reason=flood bytes=\\d+ code=200").containsMatchIn(log))
    }

    @Test
    fun `the socket server ends with the service and the next start opens it again`() {
        assertTrue(host.get("/kwicknfc/version").startsWith("HTTP/1.1 200 OK"))

        host.services.remove(gateService::class.java.name)!!.destroy()
        assertTrue(host.runUntil(5_000) { runCatching { Socket("127.0.0.1", AppHost.POS_PORT).close() }.exceptionOrNull() is ConnectException })

        host.app.startForegroundService(Intent(host.app, gateService::class.java))
        host.run(100)
        assertTrue(host.services.containsKey(gateService::class.java.name))
        assertTrue(host.get("/kwicknfc/version").startsWith("HTTP/1.1 200 OK"))
    }

    @Test
    fun `the service's stop leaves the main thread free to wait`() {
        assertTrue(host.get("/kwicknfc/version").startsWith("HTTP/1.1 200 OK"))
        host.services.remove(gateService::class.java.name)!!.destroy()

        // The main thread goes on waiting (the host pumps it with sleeps) without an interrupt.
        host.run(100)
        assertFalse(Thread.interrupted())
    }
}
