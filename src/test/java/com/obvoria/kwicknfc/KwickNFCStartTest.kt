package com.obvoria.kwicknfc

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.provider.Settings
import host.AppHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

/**
 * The app's start and the jobs a user reaches from the screen, run as the launcher runs them
 * (host.AppHost: the real KwickNFCApplication, MainActivity and gateService, the backend
 * stand-in as the servers, the user's taps by visible text).
 */
@RunWith(RobolectricTestRunner::class)
class KwickNFCStartTest {

    private var started: AppHost? = null

    /** The release that the home host's update feed serves (the build's, unless a test copies it). */
    private var updateDir = File(System.getProperty("host.updateDir"))

    /** The app, started at its first use in a test. */
    private val host: AppHost by lazy { AppHost.start(updateDir = updateDir).also { started = it } }

    @After
    fun stop() {
        started?.stop()
    }

    /** The screen comes to show [text] (within [ms] of the app running). */
    private fun assertShows(text: String, ms: Long = 10_000) {
        if (!host.runUntil(ms) { host.dump().contains(text) }) throw AssertionError("screen lacks \"$text\":\n${host.dump()}")
    }

    private fun tap(text: String) {
        val done = host.tap(text)
        assertTrue(done, done.startsWith("tapped"))
        host.run(300)
    }

    @Test
    fun `start shows the login, starts gateService, and port 10009 answers the version`() {
        assertShows("Log in to WeldaRia")
        assertTrue(host.services.containsKey(gateService::class.java.name))

        val reply = host.get("/kwicknfc/version")
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"))
        val json = JSONObject(reply.substringAfter("\r\n\r\n"))
        assertEquals("KwickNFC", json.getString("app"))
        assertEquals("com.obvoria.kwicknfc", json.getString("package"))
        assertEquals("1.3.10", json.getString("versionName"))
        assertEquals(35, json.getInt("sdkInt"))
        // The SDK is built but no terminal is connected.
        assertEquals(false, json.getBoolean("ready"))
    }

    @Test
    fun `with developer mode on the SDK is not built and the start says so`() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)

        assertShows("Developer Mode Detected")
        tap("OK")
        assertShows("The payment SDK is not initialized.")
        assertEquals(null, SDKManager.getSDK())
        // gateService runs all the same, and says it is not ready.
        assertTrue(host.get("/kwicknfc/version").contains("\"ready\":false"))
    }

    @Test
    fun `email and OTP log the user in and the first terminal's connect stops in the reader SDK`() {
        host.logIn("merchant@example.com")

        assertShows("User: merchant@example.com")
        assertTrue(UserSessionManager.getUserUUID(host.app) != null)
        // The terminal list came back and the first terminal was connected: its reader
        // provisioning stops in ReaderCore.provision, whose body is not in the tree.
        assertShows("Terminal: Connect failed: Failure(message=ReaderCore.provision")
    }

    @Test
    fun `a wrong code is refused on the login screen`() {
        host.type("Email", "merchant@example.com")
        host.run(300)
        tap("Send Code")
        assertShows("Code from the email")
        val wrong = if (host.backend.lastOtp("merchant@example.com") == "000000") "111111" else "000000"
        host.type("Code from the email", wrong)
        host.run(300)
        tap("Verify")

        assertShows("Invalid OTP code. Please check and try again.")
        assertEquals(null, UserSessionManager.getUserUUID(host.app))
    }

    @Test
    fun `View Logs shows the event log and Share Logs hands it to the share sheet`() {
        tap("Menu")
        tap("View Logs")
        assertShows("KwickNFC Log")
        assertShows("SERVICE_START")
        tap("Close")

        tap("Menu")
        tap("Share Logs")
        val chooser = host.otherActivities.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.obvoria.kwicknfc.fileprovider", uri.authority)
        // The provider serves the exported log file under that uri.
        host.app.contentResolver.query(uri, null, null, null, null)!!.use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("kwicknfc-log-share.txt", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        }
        val shared = File(host.app.cacheDir, "kwicknfc-log-share.txt").readText()
        assertTrue(shared, shared.contains("PROCESS_START"))
    }

    @Test
    fun `Check for Updates shows the newer release, Download verifies it and the install asks for the confirm screen`() {
        tap("Menu")
        tap("Check for Updates")
        assertShows("Version 1.3.11 is available (installed: 1.3.10).")
        tap("Download")

        // The SHA-256 and the signer passed, the session was committed, and the device answered
        // the commit with its confirm screen, which UpdateInstallReceiver opened.
        assertShows("Version 1.3.11 is downloaded and verified.", 30_000)
        assertTrue(host.runUntil(10_000) { host.otherActivities.any { it.action == "android.content.pm.action.CONFIRM_INSTALL" } })
        assertTrue(EventLog.read(1).contains("UPDATE_CONFIRM"))
    }

    @Test
    fun `a download that does not match the feed's SHA-256 is refused and deleted`() {
        updateDir = Files.createTempDirectory("release").toFile()
        File(System.getProperty("host.updateDir")).copyRecursively(updateDir, overwrite = true)
        tap("Menu")
        tap("Check for Updates")
        assertShows("Version 1.3.11 is available")
        // The served APK changes after the feed gave its SHA-256.
        File(updateDir, "kwicknfc-2.apk").appendBytes(byteArrayOf(0))
        tap("Download")

        assertShows("Update failed: SHA-256 mismatch", 30_000)
        assertEquals(emptyList<String>(), File(host.app.cacheDir, "updates").list()!!.toList())
        assertTrue(host.otherActivities.isEmpty())
    }

    @Test
    fun `Tip Suggestions refuses a repeated percentage and saves three different ones`() {
        tap("Menu")
        tap("Tip Suggestions")
        assertShows("Percentages offered on the tip screen:")
        host.type("Tip 1 %", "18", replace = true)
        assertShows("Enter three different percentages from 1 to 100.")
        assertEquals("\"Save\" is disabled", host.tap("Save"))

        host.type("Tip 1 %", "12", replace = true)
        host.run(300)
        tap("Save")

        assertEquals(listOf(12, 18, 20), AppSettingsManager.getTipPercents(host.app))
        tap("Menu")
        tap("Tip Suggestions")
        assertShows("field \"12\" \"Tip 1 %\"")
    }
}
