package io.weldaria.terminalsdk

import android.net.Uri
import android.nfc.NdefMessage
import io.weldaria.terminalsdk.data.dto.Auth
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.LoginData
import io.weldaria.terminalsdk.data.dto.MobileLogin
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.local.EncryptedPreferencesGenerator
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.safeApiCall
import io.weldaria.terminalsdk.data.remote.safeApiCallWithStatus
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.data.usecases.SendOTPMobileUseCase
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.GetTerminalsListener
import io.weldaria.terminalsdk.listeners.SendOTPEmailListener
import io.weldaria.terminalsdk.listeners.SendOTPMobileListener
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.nfc.ReceiptNfcPayload
import io.weldaria.terminalsdk.utils.AuthenticationException
import io.weldaria.terminalsdk.utils.InvalidNumberException
import io.weldaria.terminalsdk.utils.NotFoundException
import io.weldaria.terminalsdk.utils.ServerException
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the SDK's flows rest on: token refresh, server choice, error mapping. */
@RunWith(RobolectricTestRunner::class)
class TerminalSdkRulesTest {
    private lateinit var f: Fixture

    @After fun tearDown() {
        resetServerChoice()
        if (::f.isInitialized) f.stop()
    }

    @Test
    fun `an expired token is refreshed once and the call sent again, for the user and the terminal`() {
        f = Fixture(accessTokenSeconds = 1)
        Thread.sleep(1_200)
        f.server.requests.clear()
        assertEquals("onGetTerminalsSuccess", listTerminals().name)
        assertEquals("onGetIntentsListSuccess", recorder<GetIntentsListListener>().apply { f.terminal.getIntentsList(1, 10, listener) }.await().name)
        assertEquals(
            listOf("GET pos/users/v1/terminals", "POST pos/terminals/v1/refresh", "GET pos/users/v1/terminals",
                "GET pay/terminals/v2/intents/", "POST pay/terminals/v1/refresh", "GET pay/terminals/v2/intents/"),
            apiCalls(),
        )

        // A refresh the server refuses is not retried: the caller gets the 401.
        f.sdk.terminalSharedPreferences.savePosTokens(Auth("stale-access", "stale-refresh"))
        f.server.requests.clear()
        val refused = recorder<GetTerminalsListener>().apply { f.user.listTerminals(1, 10, null, listener) }
        assertEquals("onGetTerminalsFailure", refused.await().name)
        assertTrue(refused.await(Regex("onWeldariaException")).arg<WeldariaException>() is AuthenticationException)
        assertEquals(listOf("GET pos/users/v1/terminals", "POST pos/terminals/v1/refresh"), apiCalls())
    }

    @Test
    fun `ServerSwitcher takes a server whose health check passes, else server 2`() {
        f = Fixture()
        fun servedBy(): String {
            resetServerChoice()
            f.server.requests.clear()
            listTerminals()
            return f.server.requests.single { it.endsWith("/users/v1/terminals") }.removeSuffix("users/v1/terminals")
        }
        f.server.setServerUp("mtls/pos/", false)
        assertEquals("GET /pos/", servedBy())
        f.server.setServerUp("mtls/pos/", true)
        f.server.setServerUp("pos/", false)
        assertEquals("GET /mtls/pos/", servedBy())
        f.server.setServerUp("mtls/pos/", false)
        assertEquals("GET /pos/", servedBy()) // both down: server 2
        val (server2, server1) = runBlocking { f.sdk.serverSwitcher.checkConnectivity(2_000) }
        assertEquals(listOf(false, "HTTP 503", false, "HTTP 503"), listOf(server2.isReachable, server2.error, server1.isReachable, server1.error))
    }

    @Test
    fun `server errors reach the caller as ResolveError maps them - 400, 401, 404`() {
        f = Fixture()
        // 400 with a MessageError: a wrong one-time code.
        recorder<SendOTPEmailListener>().apply { f.sdk.sendOTPEmail(EmailLogin("anna@example.com"), listener) }.await()
        val wrong = recorder<VerifyEmailListener>().apply { f.sdk.verifyEmail(LoginData(null, "anna@example.com", "000000"), listener) }
        assertEquals("invalid_otp", (wrong.await(Regex("onWeldariaException")).arg<WeldariaException>() as ServerException).messageError.code_text)
        assertEquals(io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure.GeneralFailure("The code is invalid, Check the code and try again"), wrong.await().arg<Any>())

        // 400 naming the mobile number.
        val mobile = recorder<SendOTPMobileListener>()
        runBlocking { SendOTPMobileUseCase(f.sdk.serverSwitcher, f.activity)(MobileLogin("12"), mobile.listener) }
        assertTrue(mobile.await(Regex("onWeldariaException")).arg<Any>() is InvalidNumberException)

        // 404: an intent the server never saw.
        val unknown = recorder<GetIntentListener>().apply { f.terminal.getIntent(newId(), listener) }
        assertEquals("onGetIntentFailure", unknown.await().name)
        assertTrue(unknown.await(Regex("onWeldariaException")).arg<Any>() is NotFoundException)

        // 401: the terminal was connected again elsewhere, which ends this session and its refresh.
        connectTerminal(f.activity, f.sdk, "80000001", "Terminal 1")
        val ended = recorder<GetIntentListener>().apply { f.terminal.getIntent(newId(), listener) }
        assertEquals("onGetIntentFailure", ended.await().name)
        assertTrue(ended.await(Regex("onWeldariaException")).arg<Any>() is AuthenticationException)
    }

    @Test
    fun `a call whose caller is cancelled ends cancelled, with no Error result`() = runBlocking {
        val results = mutableListOf<Any>()
        val calls = listOf(
            launch { results += safeApiCall("slow") { delay(10_000); "late" } },
            launch { results += safeApiCallWithStatus<Auth>("slow") { delay(10_000); "{}".toResponseBody() } },
        )
        delay(200)
        calls.forEach { it.cancelAndJoin() }
        assertEquals(emptyList<Any>(), results)
    }

    @Test
    fun `a purchase reply decodes with its receipt body as JSON text or as an object, and without events has no receipt`() {
        fun reply(events: String) = """{"status":"approved","details":{"intenet_id":"i-1","reference_id":null,"type":"purchase",
            "status":"approved","amount":"1.00","created_at":null,"completed_at":null,"group_receipts_url":null,
            "transactions":[{"id":"t-1","status":"approved","events":$events}]}}"""
        fun receipt(data: String) = """[{"status":"approved","receipt":{"id":"r-1","data":$data}}]"""
        val asText = statusAwareJson.decodeFromString<PurchaseResponse>(reply(receipt(""""{\"auth_code\":\"A1\"}"""")))
        val asObject = statusAwareJson.decodeFromString<PurchaseResponse>(reply(receipt("""{"auth_code":"A1"}""")))
        assertEquals("A1", asText.lastReceipt!!.receiptData!!.authCode)
        assertEquals("A1", asObject.lastReceipt!!.receiptData!!.authCode)
        assertNull(statusAwareJson.decodeFromString<PurchaseResponse>(reply("[]")).lastReceipt)
    }

    @Test
    fun `encrypted preferences that cannot be made even after cleanup fail with their error, not a stack overflow`() {
        // No AndroidKeyStore here: every attempt fails, as a keystore entry that stays broken does.
        val thrown = runCatching { EncryptedPreferencesGenerator.generateEncryptedSharedPreferences(RuntimeEnvironment.getApplication()) }
        assertTrue("${thrown.exceptionOrNull()}", thrown.exceptionOrNull() is java.security.GeneralSecurityException)
    }

    @Test
    fun `a receipt URL goes into the NFC file as one URI record with its standard prefix code`() {
        fun record(url: String) = ReceiptNfcPayload.buildNdefFile(url).let { it[6] to it.copyOfRange(7, it.size).decodeToString() }
        val url = ReceiptNfcPayload.buildIntentReceiptUrl("https://hub.payments.example/", "u-1").getOrThrow()
        assertEquals("https://hub.payments.example/#/intent-receipt/u-1", url)
        assertEquals(0x04.toByte() to "hub.payments.example/#/intent-receipt/u-1", record(url))
        assertEquals(0x01.toByte() to "example.org/r", record("http://www.example.org/r"))
        assertEquals(0x03.toByte() to "example.org/r", record("http://example.org/r"))
    }

    @Test
    fun `a receipt URL over 255 bytes goes into the NFC file as one long URI record`() {
        val url = ReceiptNfcPayload.validateUrl("https://hub.payments.example/#/intent-receipt/" + "u".repeat(300)).getOrThrow()
        val file = ReceiptNfcPayload.buildNdefFile(url)
        assertEquals(file.size - 2, ((file[0].toInt() and 0xFF) shl 8) or (file[1].toInt() and 0xFF))
        assertEquals(Uri.parse(url), NdefMessage(file.copyOfRange(2, file.size)).records.single().toUri())
    }

    private fun listTerminals() = recorder<GetTerminalsListener>().apply { f.user.listTerminals(1, 10, null, listener) }.await()

    /** The API calls the stand-in served (health checks left out), without the server-1 prefix. */
    private fun apiCalls() = f.server.requests.filter { "/v1/" in it || "/v2/" in it }.map { it.replace(" /mtls/", " ").replace(" /", " ") }

    /** ServerSwitcher keeps its choice for 10 minutes, in its companion: forget it. */
    private fun resetServerChoice() = listOf("cachedServer" to null, "cacheTimestamp" to 0L, "lastFailureTimestamp" to 0L).forEach { (name, value) ->
        ServerSwitcher::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
