package io.weldaria.softpos.reader_ui

import android.app.Activity
import io.weldaria.softpos.library.DisconnectCallBack
import io.weldaria.softpos.library.GetConfigCallBack
import io.weldaria.softpos.library.LinkDeviceCallBack
import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.library.ReaderConfig
import io.weldaria.softpos.library.ReaderCore
import io.weldaria.softpos.utils.WeldaRiaError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The reader SDK's server jobs as the terminal SDK calls them. ReaderCore's operation bodies are
 * hidden programs not in the tree: each job ends in the reader's error, which must reach the
 * caller's callback (the terminal SDK maps it to its failure listener).
 */
@RunWith(RobolectricTestRunner::class)
class ReaderCoreJobsTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun serverJobsReportTheReaderErrorToTheirCallbacks() {
        val ui = readerCoreUI(host)
        val errors = mutableListOf<String>()
        fun record(error: WeldaRiaError) { errors += error.message!! }
        ui.provision(object : ProvisionCallBack {
            override fun onSuccess(deviceToken: String) = error("no device token without provisioning")
            override fun onFailure(error: WeldaRiaError) = record(error)
        })
        ui.linkTerminal("terminal-jwt", object : LinkDeviceCallBack {
            override fun onSuccess(terminalId: String) = error("not linked")
            override fun onFailure(error: WeldaRiaError) = record(error)
        })
        ui.getReaderConfig("profile-1", object : GetConfigCallBack {
            override fun onSuccess(readerConfig: ReaderConfig) = error("no config")
            override fun onError(error: WeldaRiaError) = record(error)
        })
        ui.disconnectTerminal("profile-1", object : DisconnectCallBack {
            override fun onSuccess() = error("not disconnected")
            override fun onFailure(error: WeldaRiaError) = record(error)
        })
        assertEquals(listOf("provision", "linkTerminal", "getReaderConfig", "disconnectTerminal"),
            errors.map { it.substringAfter("ReaderCore.").substringBefore(':') })
    }

    @Test
    fun builderRequiresItsSettingsAndHandsOnTheServerUrls() {
        val missing = assertThrows(IllegalStateException::class.java) {
            ReaderCoreUI.Builder().activity(host).build()
        }
        assertTrue(missing.message!!.contains("environment"))

        // The terminal SDK sets the reader and trust URLs by reflection (weldaria.baseUrl); the
        // reader UI hands them on to its ReaderCore the same way.
        val builder = ReaderCoreUI.Builder().activity(host)
            .environment(io.weldaria.softpos.utils.Environment.SANDBOX).clientKeystore(1)
            .clientKeystorePassword("p").trustKeystore(2).trustKeystorePassword("p").googleCloudProjectNumber(0L)
        for ((setter, url) in listOf("readerUrl" to "http://127.0.0.1:1/reader/", "trustUrl" to "http://127.0.0.1:1/trust/")) {
            ReaderCoreUI.Builder::class.java.getDeclaredMethod(setter, String::class.java)
                .apply { isAccessible = true }.invoke(builder, url)
        }
        val delegate = ReaderCoreUI::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(builder.build())
        val core = ReaderUIDelegate::class.java.getDeclaredField("readerCore").apply { isAccessible = true }.get(delegate) as ReaderCore
        assertEquals("http://127.0.0.1:1/reader/", core.readerUrl)
        assertEquals("http://127.0.0.1:1/trust/", core.trustUrl)
    }
}
