package e2e

import android.app.Activity
import com.obvoria.kwicknfc.AuthorizeCompletionListener
import com.obvoria.kwicknfc.PurchaseSendTransactionListener
import com.obvoria.kwicknfc.SDKManager
import com.obvoria.kwicknfc.TerminalManager
import com.obvoria.kwicknfc.gateService
import host.AppHost
import io.weldaria.terminalsdk.SdkEnvironment
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.data.dto.JWTLoginData
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.json
import io.weldaria.terminalsdk.data.usecases.JWTLoginUseCase
import io.weldaria.terminalsdk.listeners.JWTLoginListener
import io.weldaria.terminalsdk.listeners.failures.JWTLoginFailure
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

/** Frame separators of the PAX wire format, as gateService reads them. */
const val STX = "\u0002"
const val ETX = "\u0003"
const val FS = "\u001c"
const val US = "\u001f"

/**
 * A PAX request frame as a POS builds it: STX, the fields joined by FS, ETX and the LRC (XOR of
 * every byte after STX up to and including ETX).
 */
fun paxFrame(vararg fields: String): String {
    val body = fields.joinToString(FS) + ETX
    return STX + body + body.fold(0) { lrc, c -> lrc xor c.code }.toChar()
}

/**
 * T00 as gateService.parseTransactionRequest reads it: [1] version, [2] type, [3] amount in
 * cents, [5] reference (US-separated parts), [8] original id (tip adjust), [10] extras (US).
 */
fun t00(type: String, cents: Long, ref: String, orig: String = "", extras: String = ""): String =
    paxFrame("T00", "1.28", type, cents.toString(), "", ref, "", "", orig, "", extras)

/** The fields of a reply frame (split on FS, the leading STX dropped). */
fun fields(frame: String): List<String> = frame.removePrefix(STX).split(FS)

/**
 * The app on its device ([AppHost]: backend stand-in, MainActivity, gateService on port 10009)
 * with a user logged in on the login screen, and what a POS and the tests do around it.
 */
class PosApp {
    val host: AppHost
    val backend get() = host.backend

    init {
        // Process-wide state of an earlier test's app (a JVM is one process for all tests).
        TerminalManager.clear()
        gateService.transactionToIntentMap.clear()
        host = AppHost.start()
        host.logIn("cashier@example.org")
        // The login connects the terminal; wait for that to end (it stops in ReaderCore).
        check(host.runUntil(10_000) { TerminalManager.lastError != null || TerminalManager.getTerminal() != null }) { host.dump() }
    }

    /**
     * Waits for the app's own background threads of this test (the switch-back and notification
     * threads the listeners start, a second or two long; they reach the screen through
     * gateService's static callbacks) before the host stops.
     */
    fun stop() {
        val deadline = System.currentTimeMillis() + 10_000
        fun appThreads() = Thread.getAllStackTraces().filter { (t, stack) ->
            t != Thread.currentThread() && stack.any { it.className.startsWith("com.obvoria.kwicknfc") } &&
                stack.none { it.methodName == "accept" }
        }
        while (appThreads().isNotEmpty() && System.currentTimeMillis() < deadline) host.run(50)
        host.stop()
    }

    /** A PAX frame sent as `GET /?<Base64 of the frame> HTTP/1.1`; returns the reply frame. */
    fun pax(frame: String, source: String = "127.0.0.1"): String {
        val b64 = Base64.getEncoder().encodeToString(frame.toByteArray())
        return host.get("/?$b64", source).substringAfter("\r\n\r\n")
    }

    /**
     * The same request sent on its own thread without waiting: the test keeps the app going
     * (host.runUntil) and acts on the screen while the service works; the reply frame completes.
     */
    fun paxLater(frame: String): CompletableFuture<String> {
        val b64 = Base64.getEncoder().encodeToString(frame.toByteArray())
        val reply = CompletableFuture<String>()
        Thread {
            try {
                Socket("127.0.0.1", AppHost.POS_PORT).use { s ->
                    s.getOutputStream().write("GET /?$b64 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
                    reply.complete(s.getInputStream().readBytes().decodeToString().substringAfter("\r\n\r\n"))
                }
            } catch (e: Throwable) {
                reply.completeExceptionally(e)
            }
        }.start()
        return reply
    }

    /** GET /kwicknfc/intent?[query] from loopback: the body. */
    fun intentQuery(query: String): String = host.get("/kwicknfc/intent?$query").substringAfter("\r\n\r\n")

    /**
     * A terminal session through the SDK's own terminal login (JWTLoginUseCase, with the JWT the
     * merchant hands out for [tid]), handed to TerminalManager as MainActivity hands over a
     * connected terminal. Its reader provisioning still runs and stops in ReaderCore, so card
     * reads stay stopped; the calls that need no card use the session's stored credentials.
     */
    fun terminalByJwt(tid: String = "80000001"): Terminal {
        val sdk = SDKManager.getSDK()!!
        var failure: JWTLoginFailure? = null
        runBlocking {
            JWTLoginUseCase(
                sdk.serverSwitcher, sdk.terminalSharedPreferences,
                NetworkParams(SdkEnvironment.PRODUCTION.toEnvironment(), Country.USA),
                sdk.readerCoreUI, host.activity.get() as Activity,
            ).invoke(JWTLoginData(backend.loginJwtFor(tid)), object : JWTLoginListener {
                override fun onJWTLoginSuccess(terminal: Terminal) = TerminalManager.setTerminal(terminal)
                override fun onJWTLoginFailure(jwtLoginFailure: JWTLoginFailure) { failure = jwtLoginFailure }
            })
        }
        return TerminalManager.getTerminal() ?: error("terminal login failed: $failure")
    }

    private val service: gateService get() = host.services[gateService::class.java.name]!!.get() as gateService

    /**
     * An approved card purchase of [cents] as it ends after a card read: the intent sent to the
     * backend (the stand-in reads the sealed envelope's amount from its plain `amount`), the
     * app's purchase listener storing the transaction -> intent mapping, and the reply the POS
     * got. Returns the transaction id the POS keeps from that reply (field 9, second part).
     */
    fun seedPurchase(cents: Long): String {
        val intentId = UUID.randomUUID().toString()
        val response = json.decodeFromString<PurchaseResponse>(postIntent("purchase", intentId, cents))
        PurchaseSendTransactionListener(intentId, cents, service, Ref.ObjectRef(), Ref.ObjectRef(), Ref.BooleanRef(),
            Ref.ObjectRef(), CountDownLatch(1)).onSendTransactionCompleted(response)
        return fields(service.transformWeldaRiaPurchaseResponse(response, response.lastTransaction, cents))[9].split(US)[1]
    }

    /** The same for an approved authorization (AuthorizeCompletionListener and its [pax] reply). */
    fun seedAuthorization(cents: Long): String {
        val intentId = UUID.randomUUID().toString()
        val response = json.decodeFromString<AuthorizeResponse>(postIntent("authorization", intentId, cents))
        val reply = Ref.ObjectRef<String?>()
        AuthorizeCompletionListener(intentId, service, reply, gateService.TransactionData("03", cents, "AUTH-REF", ""),
            CountDownLatch(1)).onAuthorizeCompleted(response)
        return fields(reply.element!!.substringAfter("[pax]=").substringBefore("\n"))[9].split(US)[1]
    }

    private fun postIntent(kind: String, intentId: String, cents: Long): String {
        val terminal = TerminalManager.getTerminal()!!
        val c = URL(backend.baseUrl + "pay/terminals/v2/intents/$kind").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer " + terminal.terminalSharedPreferences.getTransactionAccessToken(terminal.uuid))
        c.outputStream.use {
            it.write(("""{"intent_id":"$intentId","envelope":{"card_envelope":{"type":"card","key_id":"k"}},""" +
                """"amount":$cents,"card":{"brand_code":"V","pan":"4111111111111111","exp":"2812"}}""").toByteArray())
        }
        check(c.responseCode == 200) { "backend: ${c.responseCode} ${c.errorStream?.readBytes()?.decodeToString()}" }
        return c.inputStream.readBytes().decodeToString()
    }
}
