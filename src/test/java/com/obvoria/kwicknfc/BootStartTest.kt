package com.obvoria.kwicknfc

import e2e.fields
import e2e.t00
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/**
 * The start at boot, as `tools/start -Dhost.boot=true` runs it: the device sends the boot
 * broadcast to the receivers the manifest registers (startBoot), nobody opens the app.
 */
@RunWith(RobolectricTestRunner::class)
class BootStartTest {

    private var started: AppHost? = null

    @After
    fun stop() {
        started?.stop()
    }

    @Test
    fun `the boot broadcast starts gateService and port 10009 answers without the app opened`() {
        val host = AppHost.start(boot = true).also { started = it }

        assertTrue(host.services.containsKey(gateService::class.java.name))
        assertFalse(host.hasScreen)

        val version = host.get("/kwicknfc/version")
        assertTrue(version, version.startsWith("HTTP/1.1 200 OK"))
        assertTrue(version, version.contains("\"ready\":false"))

        // Nobody has logged in on this device: the app's own answer to a transaction (a capture).
        val frame = Base64.getEncoder().encodeToString(t00("04", 100, "A1").toByteArray())
        val reply = fields(host.get("/?$frame").substringAfter("\r\n\r\n"))
        assertEquals(listOf("100000", "KwickNFC Login First"), reply.subList(3, 5))
    }
}
