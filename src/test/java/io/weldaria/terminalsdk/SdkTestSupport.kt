package io.weldaria.terminalsdk

import android.app.Activity
import android.os.Looper
import backend.BackendServer
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.LoginData
import io.weldaria.terminalsdk.listeners.SendOTPEmailListener
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** One listener callback: its method name and arguments. */
data class Call(val name: String, val args: List<Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arg(i: Int = 0): T = args[i] as T
}

/**
 * A listener of interface [T] that records every callback the SDK makes on it; [await] runs the
 * main looper (where the SDK delivers) until a callback whose name matches arrives.
 */
class Recorder<T : Any>(type: Class<T>) {
    val calls = CopyOnWriteArrayList<Call>()

    @Suppress("UNCHECKED_CAST")
    val listener: T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
        when (m.name) {
            "toString" -> "Recorder(${type.simpleName})"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === a?.get(0)
            else -> { calls += Call(m.name, a?.toList().orEmpty()); null }
        }
    } as T

    fun await(name: Regex = Regex("on.*(Success|Completed|Failure)"), timeoutMs: Long = 15_000): Call {
        awaitMain(timeoutMs, "a callback ${name.pattern}; got ${calls.map { it.name }}") { calls.any { name.matches(it.name) } }
        return calls.first { name.matches(it.name) }
    }
}

inline fun <reified T : Any> recorder() = Recorder(T::class.java)

/** Runs the main looper until [done] holds (SDK callbacks are posted there). */
fun awaitMain(timeoutMs: Long = 15_000, what: String = "condition", done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/** The backend stand-in on 127.0.0.1, with weldaria.baseUrl pointing at it (set before the SDK is built). */
fun startBackend(accessTokenSeconds: Long = 3600): BackendServer =
    BackendServer.start(accessTokenSeconds = accessTokenSeconds).also { System.setProperty("weldaria.baseUrl", it.baseUrl) }

/** The SDK built as MainActivity builds it. */
fun buildSdk(): Pair<Activity, TerminalSDK> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val sdk = TerminalSDK.Builder().activity(activity)
        .environment(SdkEnvironment.PRODUCTION)
        .googleCloudProjectNumber(0L)
        .huaweiSafetyDetectApiKey("YOUR_HUAWEI_SAFETY_DETECT_API_KEY")
        .country(io.weldaria.terminalsdk.data.dto.Country.USA).build()
    return activity to sdk
}

/** Email + OTP login as SyncScreen does it, the code read from the stand-in's mailbox. */
fun login(sdk: TerminalSDK, server: BackendServer, email: String): User {
    val otp = recorder<SendOTPEmailListener>()
    sdk.sendOTPEmail(EmailLogin(email), otp.listener)
    check(otp.await().name == "onSendOTPEmailSuccess") { otp.calls.toString() }
    val verify = recorder<VerifyEmailListener>()
    sdk.verifyEmail(LoginData(null, email, server.lastOtp(email)!!), verify.listener)
    val done = verify.await()
    check(done.name == "onVerifyEmailSuccess") { verify.calls.toString() }
    return done.arg()
}

/**
 * A connected Terminal. TerminalConnection.connect stops at the reader SDK's provisioning (hidden
 * body); this does what ConnectToTerminalUseCase does after provisioning: the POS connect call
 * with a device token, the credentials stored under a new session UUID, the Terminal built.
 */
fun connectTerminal(activity: Activity, sdk: TerminalSDK, tid: String, name: String?): Terminal {
    val prefs = sdk.terminalSharedPreferences
    val auth = kotlinx.coroutines.runBlocking {
        sdk.serverSwitcher.getApiService().connect(tid, io.weldaria.terminalsdk.data.dto.DeviceToken("device-token-of-this-reader"))
    }
    val uuid = java.util.UUID.randomUUID().toString()
    prefs.saveTerminalSessionAlias(tid, uuid)
    prefs.saveUUIDToTidMapping(uuid, tid)
    prefs.saveUUIDToNameMapping(uuid, name ?: "")
    prefs.saveTerminalCredentials(io.weldaria.terminalsdk.data.dto.Auth(auth.auth.access_token, auth.auth.refresh_token), uuid)
    prefs.saveReaderToken(auth, uuid)
    return Terminal(
        networkParams = io.weldaria.terminalsdk.data.dto.NetworkParams(SdkEnvironment.PRODUCTION.toEnvironment(), io.weldaria.terminalsdk.data.dto.Country.USA),
        terminalSharedPreferences = prefs,
        activity = activity,
        uuid = uuid,
        readerCoreUI = sdk.readerCoreUI,
        tid = tid,
        name = name,
    )
}

/** The stand-in, the SDK as the app builds it, a logged-in user and a connected terminal. */
class Fixture(accessTokenSeconds: Long = 3600) {
    val server = startBackend(accessTokenSeconds)
    val activity: Activity
    val sdk: TerminalSDK
    init { buildSdk().let { activity = it.first; sdk = it.second } }
    val user = login(sdk, server, "anna@example.com")
    val terminal = connectTerminal(activity, sdk, "80000001", "Terminal 1")
    val location = io.weldaria.terminalsdk.data.dto.Location(24.71, 46.67)

    /** A card envelope in the API's form, as PerformCardReadCallBack hands it to the send step. */
    fun envelope(withPin: Boolean = false) = io.weldaria.terminalsdk.data.dto.ReaderEnvelope(
        io.weldaria.terminalsdk.data.dto.CardEnvelope("contactless", "key-1", sealed(), null),
        if (withPin) io.weldaria.terminalsdk.data.dto.PinEnvelope("pin", "key-2", sealed(), null) else null,
    )

    private fun sealed() = io.weldaria.terminalsdk.data.dto.EncryptedData(
        java.util.Base64.getEncoder().encodeToString(java.util.UUID.randomUUID().toString().toByteArray()), "aXY=", "dGFn")

    fun stop() = server.stop()
}

fun newId(): String = java.util.UUID.randomUUID().toString()
