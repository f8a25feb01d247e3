/*
 * Stand-in for the Weldaria backend servers that the terminal SDK and the reader SDK call over
 * Retrofit, which are not reachable here:
 *  - the POS service (PosServiceApi): OTP login, users, terminals, connect, logs;
 *  - the transaction service (TransactionServiceApi): intents (purchase, refund, authorization,
 *    capture, increment, tip edit, reverse), confirmations, reconciliations, token refresh;
 *  - the softpos reader service (ReaderServiceApi: link, jwt) and trust service
 *    (TrustServiceApi: nonce, keys, provision);
 *  - the health check every one of them inherits (HealthCheckServiceApi: GET ./ and ping).
 * One small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) serves them all under the base
 * paths of SETTINGS.md: pos/ and mtls/pos/, pay/ and mtls/pay/ (the two servers ServerSwitcher
 * picks from, sharing one state), reader/ and trust/. It keeps what it is sent (users, OTPs,
 * tokens, terminals, intents with their amounts, statuses and transactions, reconciliations,
 * devices, logs) in memory and answers from that. Card and PIN data arrive encrypted and are not
 * read. Errors come as the SDK's ResolveError reads them: 400 with a MessageError body (or the
 * `message.mobile` shape for a bad number), 401, 404.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

class BackendServer private constructor(
    private val http: HttpServer,
    private val accessTokenSeconds: Long,
) {
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Every request served, as "METHOD /path" (host side: which server and path a call reached). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Called with (email or mobile, code) whenever an OTP is sent: the stand-in's mailbox. */
    @Volatile
    var onOtp: ((String, String) -> Unit)? = null

    private val lock = Any()
    private val random = SecureRandom()

    // ---- what the server keeps -------------------------------------------------------------

    private class Merchant(val id: String, val nameEn: String, val nameAr: String, val addressEn: String, val addressAr: String)

    private class User(val id: String, var name: String, var email: String, var mobile: String)

    private class Otp(val code: String, val expiresAt: Long, var attempts: Int = 0)

    private class Token(val kind: String, val subject: String, val refresh: Boolean, val expiresAt: Long, val pairId: String)

    private class TerminalRec(val uuid: String, val tid: String, var name: String?) {
        var deviceToken: String? = null
        var connectedUser: String? = null
        var stan = 0
    }

    private class Tx(
        val id: String,
        val type: String,
        val status: String,
        val amount: BigDecimal?,
        val rrn: String,
        val stan: String,
        val authCode: String?,
        val actionCode: String,
        val createdAt: String,
        val receiptId: String,
        val receiptData: String,
        var reversed: Boolean = false,
        var confirmation: JsonElement? = null,
    )

    private class IntentRec(
        val id: String,
        val terminal: String,
        val type: String,
        var status: String,
        var amount: BigDecimal?,
        val originalIntentId: String?,
        val customerReferenceNumber: String?,
        val createdAt: String,
        val card: JsonObject?,
    ) {
        var completedAt: String? = null
        var canceledAt: String? = null
        var pinRequired = false
        var reconciliationId: String? = null
        var reversed = false
        var refunded: BigDecimal = BigDecimal.ZERO.setScale(2)
        var captured = false
        var tip: BigDecimal? = null
        var confirmation: JsonElement? = null
        val transactions = mutableListOf<Tx>()
    }

    private class Recon(
        val id: String,
        val terminal: String,
        val createdAt: String,
        val stan: String,
        val intents: List<String>,
        val totals: JsonObject,
        val schemes: JsonArray,
        val receiptId: String,
    )

    private val merchant = Merchant(newId(), "Demo Merchant", "تاجر تجريبي", "Riyadh", "الرياض")
    private val users = LinkedHashMap<String, User>()
    private val otps = HashMap<String, Otp>()
    private val lastOtps = HashMap<String, String>()
    private val tokens = HashMap<String, Token>()
    private val terminals = LinkedHashMap<String, TerminalRec>()
    private val intents = LinkedHashMap<String, IntentRec>()
    private val reconciliations = LinkedHashMap<String, Recon>()
    private val nonces = HashMap<String, Boolean>()
    private val keys = HashMap<String, String>()
    private val devices = HashMap<String, String>()
    private val links = HashMap<String, String>()
    private val logs = LinkedHashMap<String, JsonArray>()
    private val readerTokens = HashMap<String, String>()
    private val downServers = HashSet<String>()

    // ---- host side -------------------------------------------------------------------------

    /** The last OTP sent to this email or mobile (what the user would read in the message). */
    fun lastOtp(emailOrMobile: String): String? = synchronized(lock) { lastOtps[loginKey(emailOrMobile)] }

    /** Adds a terminal to the merchant; returns its uuid. */
    fun addTerminal(tid: String, name: String? = null): String = synchronized(lock) {
        terminals.values.firstOrNull { it.tid == tid }?.uuid
            ?: TerminalRec(newId(), tid, name).also { terminals[it.uuid] = it }.uuid
    }

    /** Makes the health check of one base path ("pos/", "mtls/pay/", ...) fail with 503 or pass. */
    fun setServerUp(basePath: String, up: Boolean) = synchronized(lock) {
        if (up) downServers.remove(basePath.trimEnd('/')) else downServers.add(basePath.trimEnd('/'))
        Unit
    }

    /** A JWT with which [tid]'s terminal can log in directly (users/v1/login/jwt), as a merchant would hand out. */
    fun loginJwtFor(tid: String): String = synchronized(lock) {
        val t = terminals.values.firstOrNull { it.tid == tid } ?: throw IllegalArgumentException("no terminal $tid")
        readerToken(t)
    }

    /** The home host stand-in, once served (serveHome). */
    @Volatile
    var home: HomeHostServer? = null
        private set

    /**
     * Serves the home host stand-in (HomeHostServer) under home/, its update feed from the release
     * in [updateDir] (none: the feed answers 404); the app's `kwicknfc.homeUrl` is then
     * `${baseUrl}home/`.
     */
    fun serveHome(updateDir: java.io.File?): HomeHostServer =
        HomeHostServer(updateDir, "${baseUrl}home/").also { http.createContext("/home/", it); home = it }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------

    private class HttpError(val status: Int, val body: JsonElement?) : Exception()

    private class Call(
        val method: String,
        val service: String,
        val server: String,
        val segs: List<String>,
        val query: Map<String, String>,
        val body: String,
        val bearer: String?,
    ) {
        val json: JsonObject by lazy {
            if (body.isBlank()) JsonObject(emptyMap()) else {
                val e = runCatching { Json.parseToJsonElement(body) }.getOrNull()
                e as? JsonObject ?: throw HttpError(400, messageError(400, "invalid_request", "The request body is not a JSON object", "Send a JSON object"))
            }
        }
        fun str(key: String): String? = (json[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() }
            ?: throw HttpError(400, messageError(400, "validation_error", "$key is required", "Send $key"))
        fun path(vararg p: String) = segs.size == p.size && p.indices.all { p[it] == "*" || p[it] == segs[it] }
        fun seg(i: Int) = segs[i]
    }

    private fun handle(ex: HttpExchange) {
        var status: Int
        var out: JsonElement?
        try {
            requests += "${ex.requestMethod} ${ex.requestURI.rawPath}"
            val raw = ex.requestURI.rawPath.trimStart('/')
            val prefix = PREFIXES.firstOrNull { raw == it.trimEnd('/') || raw.startsWith(it) }
                ?: throw HttpError(404, messageError(404, "not_found", "No such service", "Check the base URL"))
            val segs = raw.removePrefix(prefix.trimEnd('/')).split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val query = queryOf(ex)
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val bearer = ex.requestHeaders.getFirst("Authorization")?.trim()
                ?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it.substring(7).trim() else it }
            val service = prefix.trimEnd('/').substringAfterLast('/')
            val call = Call(ex.requestMethod.uppercase(), service, prefix.trimEnd('/'), segs, query, body, bearer)
            val (s, o) = synchronized(lock) { route(call) }
            status = s
            out = o
        } catch (e: HttpError) {
            status = e.status
            out = e.body
        } catch (e: Exception) {
            status = 500
            out = messageError(500, "internal_error", e.toString(), "Try again")
        }
        val bytes = (out?.takeIf { ex.requestMethod != "HEAD" }?.toString() ?: "").toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    private fun route(c: Call): Pair<Int, JsonElement?> {
        if ((c.method == "GET" || c.method == "HEAD") && (c.segs.isEmpty() || c.path("ping"))) {
            if (c.server in downServers) throw HttpError(503, messageError(503, "service_unavailable", "Server is down", "Try the other server"))
            return 200 to buildJsonObject { put("status", "ok"); put("service", c.service); put("time", now()) }
        }
        val r: JsonElement? = when (c.service) {
            "pos" -> pos(c)
            "pay" -> pay(c)
            "reader" -> reader(c)
            "trust" -> trust(c)
            else -> null
        }
        return 200 to (r ?: throw HttpError(404, messageError(404, "not_found", "No route for ${c.method} ${c.segs.joinToString("/")}", "Check the request path")))
    }

    // ---- POS service -----------------------------------------------------------------------

    private fun pos(c: Call): JsonElement? = when {
        c.method == "POST" && c.path("users", "v1", "login", "email", "otp") -> sendOtp(c, email = c.need("email"))
        c.method == "POST" && c.path("users", "v1", "login", "mobile", "otp") -> sendOtp(c, mobile = c.need("mobile"))
        c.method == "POST" && c.path("users", "v1", "login", "email", "verify") -> verify(c, c.need("email"))
        c.method == "POST" && c.path("users", "v1", "login", "mobile", "verify") -> verify(c, c.need("mobile"))
        c.method == "POST" && c.path("users", "v1", "login", "jwt") -> loginJwt(c)
        c.method == "POST" && c.path("terminals", "v1", "refresh") -> refreshUser(c)
        c.method == "GET" && c.path("users", "v1", "terminals") -> listTerminals(c)
        c.method == "GET" && c.path("users", "v1", "terminals", "*") -> oneTerminal(c, c.seg(3))
        c.method == "POST" && c.path("users", "v1", "terminals", "*", "connect") -> connect(c, c.seg(3))
        c.method == "POST" && c.path("users", "v1", "logs") -> postLogs(c)
        else -> null
    }

    private fun sendOtp(c: Call, email: String? = null, mobile: String? = null): JsonElement {
        if (email != null && !EMAIL.matches(email.trim()))
            throw HttpError(400, messageError(400, "invalid_email", "The email address is not valid", "Check the email address"))
        if (mobile != null && !MOBILE.matches(mobile.trim()))
            throw HttpError(400, buildJsonObject {
                put("statusCode", 400)
                putJsonObject("message") { put("mobile", buildJsonArray { add(JsonPrimitive("mobile must be a valid phone number")) }) }
            })
        val key = loginKey(email ?: mobile!!)
        val user = findUser(key) ?: User(newId(), (email ?: mobile!!).substringBefore('@'), email?.trim().orEmpty(), mobile?.trim().orEmpty())
            .also { users[it.id] = it }
        val code = (random.nextInt(900_000) + 100_000).toString()
        otps[key] = Otp(code, System.currentTimeMillis() + OTP_MILLIS)
        lastOtps[key] = code
        onOtp?.invoke(email ?: mobile!!, code)
        return buildJsonObject { put("message", "OTP sent to ${if (email != null) "email" else "mobile"} of ${user.name}") }
    }

    private fun verify(c: Call, login: String): JsonElement {
        val key = loginKey(login)
        val code = c.need("code")
        val otp = otps[key]
        val user = findUser(key)
        if (otp == null || user == null || otp.expiresAt < System.currentTimeMillis())
            throw HttpError(400, messageError(400, "otp_expired", "The code has expired or was not requested", "Request a new code"))
        if (otp.code != code.trim()) {
            if (++otp.attempts >= OTP_ATTEMPTS) otps.remove(key)
            throw HttpError(400, messageError(400, "invalid_otp", "The code is invalid", "Check the code and try again"))
        }
        otps.remove(key)
        val (access, refresh) = issuePair("user", user.id, mapOf("email" to user.email))
        return buildJsonObject {
            put("user", userJson(user))
            put("auth", authJson(access, refresh))
        }
    }

    private fun refreshUser(c: Call): JsonElement {
        val old = refreshable(c, "user")
        val user = users[old.subject] ?: throw HttpError(401, null)
        val (access, refresh) = issuePair("user", user.id, mapOf("email" to user.email))
        return buildJsonObject { put("auth", authJson(access, refresh)) }
    }

    private fun listTerminals(c: Call): JsonElement {
        auth(c, "user")
        val filter = c.query["filter"]
        val all = terminals.values.filter { t ->
            filter.isNullOrBlank() || t.tid.contains(filter, true) || t.name.orEmpty().contains(filter, true)
        }
        return page(c, all.map { terminalJson(it) })
    }

    private fun oneTerminal(c: Call, id: String): JsonElement {
        auth(c, "user")
        val t = terminals[id] ?: terminals.values.firstOrNull { it.tid == id } ?: notFound("terminal", id)
        return terminalJson(t)
    }

    private fun connect(c: Call, id: String): JsonElement {
        val userToken = auth(c, "user")
        val t = terminals[id] ?: terminals.values.firstOrNull { it.tid == id } ?: notFound("terminal", id)
        val device = c.need("device_token")
        // A new connection replaces the terminal's previous session.
        tokens.entries.removeIf { it.value.kind == "terminal" && it.value.subject == t.uuid }
        t.deviceToken = device
        t.connectedUser = userToken.subject
        return readerAuth(t)
    }

    private fun postLogs(c: Call): JsonElement {
        auth(c, "user", "terminal")
        val batch = c.need("batch_id")
        val records = c.json["logs"] as? JsonArray
            ?: throw HttpError(400, messageError(400, "validation_error", "logs is required", "Send the log records"))
        // A batch sent again (after a failed upload) replaces itself.
        logs[batch] = records
        return buildJsonObject { put("batch_id", batch); put("received", records.size) }
    }

    /** Login with a JWT this server issued for a terminal (its reader token, or [loginJwtFor]). */
    private fun loginJwt(c: Call): JsonElement {
        val jwt = c.need("jwt")
        val t = terminals[readerTokens[jwt] ?: tokens[jwt]?.takeIf { it.kind == "terminal" }?.subject]
            ?: throw HttpError(401, messageError(401, "unauthenticated", "The JWT is not valid", "Get a new JWT"))
        c.str("device_token")?.let { t.deviceToken = it }
        tokens.entries.removeIf { it.value.kind == "terminal" && it.value.subject == t.uuid }
        return readerAuth(t)
    }

    // ---- transaction service ---------------------------------------------------------------

    private fun pay(c: Call): JsonElement? {
        val s = c.segs.let { if (it.firstOrNull() == "terminals") it.drop(1) else it }
        fun p(vararg parts: String) = s.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == s[it] }
        if (c.method == "POST" && p("v1", "refresh")) return refreshTerminal(c)
        val t = terminals[auth(c, "terminal").subject] ?: throw HttpError(401, null)
        return when {
            c.method == "POST" && p("v2", "intents", "purchase") -> newIntent(c, t, "purchase")
            c.method == "POST" && p("v2", "intents", "authorization") -> newIntent(c, t, "authorization")
            c.method == "POST" && p("v2", "intents", "fast_refund") -> newIntent(c, t, "refund")
            c.method == "POST" && p("v2", "intents", "refund") -> refund(c, t)
            c.method == "POST" && p("v2", "intents", "capture") -> capture(c, t)
            c.method == "POST" && p("v2", "intents", "increment") -> increment(c, t)
            c.method == "POST" && p("v2", "intents", "edit") -> tip(c, t)
            c.method == "POST" && p("v2", "intents", "reverse") -> reverse(c, t, null)
            c.method == "POST" && p("v2", "transactions", "reverse") -> reverse(c, t, c.str("transaction_id"))
            c.method == "GET" && p("v2", "intents") -> listIntents(c, t)
            c.method == "GET" && p("v2", "intents", "*") -> buildJsonObject { put("details", details(intentOf(t, s[2]))) }
            c.method == "GET" && p("v1", "transactions") -> listIntents(c, t)
            c.method == "GET" && p("v1", "transactions", "lookup", "*") -> lookup(t, s[3])
            c.method == "GET" && p("v1", "transactions", "*") -> receipts(intentOf(t, s[2]))
            c.method == "POST" && p("v1", "transactions", "*", "confirmation") -> confirm(c, t, s[2])
            c.method == "POST" && p("v1", "reconciliations") -> reconcile(t)
            c.method == "GET" && p("v1", "reconciliations") -> listReconciliations(c, t)
            c.method == "GET" && p("v1", "reconciliations", "*") -> reconciliationJson(reconOf(t, s[2]))
            c.method == "GET" && p("v1", "pendingTransactions", "total") -> pendingTotal(t)
            c.method == "POST" && p("v1", "disconnect") -> disconnect(t)
            else -> null
        }
    }

    private fun refreshTerminal(c: Call): JsonElement {
        val old = refreshable(c, "terminal")
        val t = terminals[old.subject] ?: throw HttpError(401, null)
        return readerAuth(t)
    }

    private fun disconnect(t: TerminalRec): JsonElement {
        tokens.entries.removeIf { it.value.kind == "terminal" && it.value.subject == t.uuid }
        t.deviceToken = null
        t.connectedUser = null
        return buildJsonObject { put("disconnected", true) }
    }

    /** purchase, authorization and open (fast) refund: a new intent named by the client. */
    private fun newIntent(c: Call, t: TerminalRec, type: String): JsonElement {
        val id = uuidField(c, "intent_id")
        c.json["envelope"] as? JsonObject ?: throw HttpError(400, messageError(400, "validation_error", "envelope is required", "Read the card again"))
        val existing = intents[id]
        val intent = if (existing != null) {
            // The same intent comes again with the PIN after the server asked for it.
            if (existing.terminal != t.uuid || existing.type != type || existing.status != "pending")
                throw HttpError(400, messageError(400, "duplicate_intent", "This intent was already processed", "Start a new transaction"))
            existing
        } else {
            IntentRec(id, t.uuid, type, "pending", plainAmount(c), null, c.str("customer_reference_number"), now(), cardOf(c))
                .also { intents[id] = it }
        }
        val pinGiven = ((c.json["envelope"] as JsonObject)["pin_envelope"] as? JsonObject) != null
        if (c.str("pin_requested") == "true" && !pinGiven) {
            intent.pinRequired = true
            return responseOf(intent)
        }
        intent.pinRequired = false
        val approved = intent.amount == null || intent.amount!! <= MAX_AMOUNT
        addTx(t, intent, c.str("transaction_id"), type, approved, intent.amount)
        return responseOf(intent)
    }

    private fun refund(c: Call, t: TerminalRec): JsonElement {
        val id = uuidField(c, "intent_id")
        val original = intentOf(t, c.need("original_intent_id"))
        if (intents.containsKey(id)) throw HttpError(400, messageError(400, "duplicate_intent", "This intent was already processed", "Start a new refund"))
        if (original.type !in setOf("purchase", "capture") || original.status != "approved" || original.reversed)
            throw HttpError(400, messageError(400, "not_refundable", "Only an approved purchase can be refunded", "Check the original transaction"))
        val remaining = original.amount?.minus(original.refunded)
        val amount = plainAmount(c) ?: remaining
        if (remaining != null && (remaining <= BigDecimal.ZERO || amount!! > remaining))
            throw HttpError(400, messageError(400, "refund_amount_exceeded", "The refund is more than what is left to refund ($remaining)", "Enter a smaller amount"))
        val intent = IntentRec(id, t.uuid, "refund", "pending", amount, original.id, c.str("customer_reference_number") ?: original.customerReferenceNumber, now(), cardOf(c) ?: original.card)
        intents[id] = intent
        addTx(t, intent, c.str("transaction_id"), "refund", true, amount)
        if (amount != null) original.refunded = original.refunded + amount
        return responseOf(intent)
    }

    private fun capture(c: Call, t: TerminalRec): JsonElement {
        val id = uuidField(c, "intent_id")
        val auth = intentOf(t, c.need("original_intent_id"))
        val amount = plainAmount(c) ?: throw HttpError(400, messageError(400, "validation_error", "amount is required", "Enter the amount"))
        if (intents.containsKey(id)) throw HttpError(400, messageError(400, "duplicate_intent", "This intent was already processed", "Start a new capture"))
        if (auth.type != "authorization" || auth.reversed || auth.status !in setOf("approved"))
            throw HttpError(400, messageError(400, "not_capturable", "Only an open, approved authorization can be captured", "Check the authorization"))
        if (auth.amount != null && amount > auth.amount!!)
            throw HttpError(400, messageError(400, "capture_amount_exceeded", "The capture is more than the authorized ${auth.amount}", "Increment the authorization first"))
        val intent = IntentRec(id, t.uuid, "capture", "pending", amount, auth.id, c.str("customer_reference_number") ?: auth.customerReferenceNumber, now(), auth.card)
        intents[id] = intent
        addTx(t, intent, c.str("transaction_id"), "capture", true, amount)
        auth.captured = true
        auth.status = "captured"
        auth.completedAt = now()
        return responseOf(intent)
    }

    private fun increment(c: Call, t: TerminalRec): JsonElement {
        val id = uuidField(c, "intent_id")
        val auth = intentOf(t, c.need("original_intent_id"))
        val amount = plainAmount(c) ?: throw HttpError(400, messageError(400, "validation_error", "amount is required", "Enter the amount"))
        if (intents.containsKey(id)) throw HttpError(400, messageError(400, "duplicate_intent", "This intent was already processed", "Start a new increment"))
        if (auth.type != "authorization" || auth.reversed || auth.status != "approved")
            throw HttpError(400, messageError(400, "not_incrementable", "Only an open, approved authorization can be incremented", "Check the authorization"))
        auth.amount = auth.amount?.plus(amount)
        addTx(t, auth, c.str("transaction_id"), "increment", true, amount)
        val intent = IntentRec(id, t.uuid, "increment", "pending", amount, auth.id, c.str("customer_reference_number") ?: auth.customerReferenceNumber, now(), auth.card)
        intents[id] = intent
        addTx(t, intent, null, "increment", true, amount, authorized = auth.amount)
        return responseOf(intent)
    }

    private fun tip(c: Call, t: TerminalRec): JsonElement {
        val original = intentOf(t, c.need("original_intent_id"))
        val raw = c.str("amount")?.toLongOrNull() ?: throw HttpError(400, messageError(400, "validation_error", "amount is required", "Enter the tip"))
        // The tip comes as a whole number of minor units (TipTransactionDto2.amount is a Long).
        val tip = BigDecimal.valueOf(raw, 2)
        if (tip < BigDecimal.ZERO) throw HttpError(400, messageError(400, "invalid_amount", "The tip cannot be negative", "Enter a valid tip"))
        if (original.type != "purchase" || original.status != "approved" || original.reversed)
            throw HttpError(400, messageError(400, "not_editable", "Only an approved purchase can take a tip", "Check the transaction"))
        if (original.reconciliationId != null)
            throw HttpError(400, messageError(400, "intent_reconciled", "The transaction is already reconciled", "Tip before reconciling"))
        // The tip replaces any earlier tip of the intent.
        original.amount = original.amount?.let { it - (original.tip ?: BigDecimal.ZERO) + tip }
        original.tip = tip
        addTx(t, original, c.str("transaction_id"), "edit", true, original.amount)
        return responseOf(original)
    }

    private fun reverse(c: Call, t: TerminalRec, transactionId: String?): JsonElement {
        val intent = intentOf(t, c.need("intent_id"))
        if (transactionId != null && intent.transactions.none { it.id == transactionId }) notFound("transaction", transactionId)
        if (intent.reversed) throw HttpError(400, messageError(400, "intent_reversed", "The transaction is already reversed", "Nothing to do"))
        if (intent.reconciliationId != null)
            throw HttpError(400, messageError(400, "intent_reconciled", "The transaction is already reconciled", "Refund it instead"))
        if (intent.refunded > BigDecimal.ZERO)
            throw HttpError(400, messageError(400, "intent_refunded", "The transaction is already (partly) refunded", "Reverse the refunds first"))
        if (intent.type == "authorization" && intent.captured)
            throw HttpError(400, messageError(400, "intent_captured", "The authorization is already captured", "Reverse or refund the capture"))
        intent.transactions.filter { transactionId == null || it.id == transactionId }.forEach { it.reversed = true }
        intent.reversed = true
        intent.status = "reversed"
        intent.canceledAt = now()
        // Undo what the reversed intent did to the one it refers to.
        intents[intent.originalIntentId]?.let { orig ->
            when (intent.type) {
                "refund" -> intent.amount?.let { orig.refunded = orig.refunded - it }
                "capture" -> { orig.captured = false; orig.status = "approved"; orig.completedAt = null }
                "increment" -> intent.amount?.let { a -> orig.amount = orig.amount?.minus(a) }
            }
        }
        addTx(t, intent, null, "reversal", true, intent.amount)
        return buildJsonObject { put("details", details(intent)); put("status", intent.status) }
    }

    private fun confirm(c: Call, t: TerminalRec, id: String): JsonElement {
        val intent = intents[id]?.takeIf { it.terminal == t.uuid }
        val tx = intent?.transactions?.lastOrNull()
            ?: intents.values.filter { it.terminal == t.uuid }.flatMap { it.transactions }.firstOrNull { it.id == id }
            ?: notFound("transaction", id)
        tx.confirmation = c.json
        intent?.confirmation = c.json
        return buildJsonObject { put("confirmed", true) }
    }

    private fun listIntents(c: Call, t: TerminalRec): JsonElement {
        val q = c.query
        val from = q["from"]?.let { dayStart(it) } ?: q["date"]?.let { dayStart(it) }
        val to = q["to"]?.let { dayEnd(it) } ?: q["date"]?.let { dayEnd(it) }
        val list = intents.values.reversed().filter { i ->
            i.terminal == t.uuid &&
                (q["status"].isNullOrBlank() || q["status"].equals(i.status, true)) &&
                (q["is_reconciled"] == null || q["is_reconciled"].toBoolean() == (i.reconciliationId != null)) &&
                (q["has_qr"] == null || !q["has_qr"].toBoolean()) &&
                (q["is_refunded"] == null || q["is_refunded"].toBoolean() == (i.refunded > BigDecimal.ZERO)) &&
                (q["is_reversed"] == null || q["is_reversed"].toBoolean() == i.reversed) &&
                (q["customer_reference_number"] == null || q["customer_reference_number"] == i.customerReferenceNumber) &&
                (from == null || i.createdAt >= from) && (to == null || i.createdAt <= to)
        }
        return page(c, list.map { i ->
            buildJsonObject {
                put("id", i.id)
                put("type", i.type)
                put("status", i.status)
                put("amount", i.amount?.toPlainString())
                put("original_intent_id", i.originalIntentId)
                put("customer_reference_number", i.customerReferenceNumber)
                put("created_at", i.createdAt)
                put("completed_at", i.completedAt)
                put("cancelled_at", i.canceledAt)
                put("is_reconciled", i.reconciliationId != null)
                put("is_reversed", i.reversed)
                put("is_refunded", i.refunded > BigDecimal.ZERO)
            }
        })
    }

    private fun lookup(t: TerminalRec, rrn: String): JsonElement {
        val tx = intents.values.filter { it.terminal == t.uuid }.flatMap { it.transactions }.firstOrNull { it.rrn == rrn }
            ?: notFound("transaction with rrn", rrn)
        return buildJsonObject { put("uuid", tx.id) }
    }

    private fun receipts(i: IntentRec): JsonElement =
        buildJsonObject { put("receipts", JsonArray(i.transactions.map { receiptJson(i, it) })) }

    private fun reconcile(t: TerminalRec): JsonElement {
        val open = intents.values.filter { it.terminal == t.uuid && it.reconciliationId == null && it.status != "pending" }
        val counted = open.filter { it.status == "approved" && !it.reversed && it.type in SETTLED }
        fun sum(l: List<IntentRec>) = l.sumOf { it.amount ?: BigDecimal.ZERO }.setScale(2)
        fun group(l: List<IntentRec>) = buildJsonObject { put("count", l.size); put("total", sum(l).toPlainString()) }
        fun net(l: List<IntentRec>) = sum(l.filter { it.type != "refund" }) - sum(l.filter { it.type == "refund" })
        val totals = buildJsonObject {
            putJsonObject("total") { put("count", counted.size); put("total", net(counted).toPlainString()) }
            put("purchase", group(counted.filter { it.type == "purchase" }))
            put("capture", group(counted.filter { it.type == "capture" }))
            put("refund", group(counted.filter { it.type == "refund" }))
            putJsonObject("reversed") { put("count", open.count { it.reversed }) }
        }
        // Per card scheme (the brand the request named, else one group for unnamed cards): debit
        // = purchases and captures, credit = refunds. The terminal sends no totals of its own, so
        // the POS side is this server's count of what the terminal sent, and it balances.
        val schemes = JsonArray(counted.groupBy { (it.card?.get("brand_code") as? JsonPrimitive)?.content ?: "card" }.map { (brand, l) ->
            fun item(en: String, ar: String, items: List<IntentRec>, total: BigDecimal) = buildJsonObject {
                putJsonObject("label") { put("arabic", ar); put("english", en) }
                put("total", total.toPlainString()); put("count", items.size)
            }
            val side = buildJsonObject {
                put("credit", item("Credit", "دائن", l.filter { it.type == "refund" }, sum(l.filter { it.type == "refund" })))
                put("debit", item("Debit", "مدين", l.filter { it.type != "refund" }, sum(l.filter { it.type != "refund" })))
                put("total", item("Total", "الإجمالي", l, net(l)))
            }
            buildJsonObject {
                putJsonObject("name") { putJsonObject("label") { put("arabic", "الشبكة"); put("english", "Scheme") }; put("value", brand) }
                put("pos", side)
                put("host", side)
                put("is_balanced", true)
            }
        })
        t.stan = t.stan % 999_999 + 1
        val rec = Recon(newId(), t.uuid, now(), "%06d".format(t.stan), open.map { it.id }, totals, schemes, newId())
        open.forEach { it.reconciliationId = rec.id }
        reconciliations[rec.id] = rec
        return buildJsonObject {
            put("reconciliation_id", rec.id)
            put("receipt", reconciliationReceipt(rec))
        }
    }

    private fun pendingTotal(t: TerminalRec): JsonElement {
        val open = intents.values.filter {
            it.terminal == t.uuid && it.reconciliationId == null && it.status == "approved" && !it.reversed && it.type in SETTLED
        }
        val total = open.sumOf { i -> (i.amount ?: BigDecimal.ZERO).let { if (i.type == "refund") it.negate() else it } }.setScale(2)
        return buildJsonObject {
            put("total", total.toPlainString())
            putJsonObject("currency") { put("arabic", "ريال"); put("english", "SAR") }
        }
    }

    private fun listReconciliations(c: Call, t: TerminalRec): JsonElement {
        val from = c.query["from"]?.let { dayStart(it) }
        val to = c.query["to"]?.let { dayEnd(it) }
        val list = reconciliations.values.reversed().filter {
            it.terminal == t.uuid && (from == null || it.createdAt >= from) && (to == null || it.createdAt <= to)
        }
        return page(c, list.map { r ->
            buildJsonObject {
                put("id", r.id)
                put("is_balanced", balanced(r))
                put("created_at", r.createdAt)
                put("total", (r.totals["total"] as JsonObject)["total"]!!)
            }
        })
    }

    // ---- reader and trust services ---------------------------------------------------------

    private fun reader(c: Call): JsonElement? = when {
        c.method == "POST" && c.path("link") -> {
            val body = opaque(c.body)
            val id = newId()
            links[id] = sha256(body)
            buildJsonObject { put("status", "linked"); put("link_id", id) }
        }
        c.method == "POST" && c.path("jwt") -> {
            val body = opaque(c.body)
            val now = Instant.now().epochSecond
            buildJsonObject {
                put("jwt", unsignedJwt(buildJsonObject {
                    put("iss", "backend-stand-in"); put("sub", sha256(body)); put("iat", now); put("exp", now + 3600)
                }))
            }
        }
        else -> null
    }

    private fun trust(c: Call): JsonElement? = when {
        c.method == "GET" && c.path("nonce") -> {
            val nonce = b64(ByteArray(32).also { random.nextBytes(it) })
            nonces[nonce] = false
            buildJsonObject { put("nonce", nonce) }
        }
        c.method == "POST" && c.path("keys") -> {
            opaque(c.body)
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256, random) }.generateKeyPair()
            val id = newId()
            keys[id] = b64(pair.public.encoded)
            buildJsonObject { put("key_id", id); put("public_key", keys[id]) }
        }
        c.method == "POST" && c.path("provision") -> {
            val body = opaque(c.body)
            // A body that names a nonce must name one this server issued and not used yet.
            val nonce = runCatching { (Json.parseToJsonElement(body) as? JsonObject)?.get("nonce") as? JsonPrimitive }.getOrNull()?.content
            if (nonce != null) {
                if (nonces[nonce] != false) throw HttpError(400, messageError(400, "invalid_nonce", "The nonce is unknown or used", "Request a new nonce"))
                nonces[nonce] = true
            }
            val token = b64(ByteArray(32).also { random.nextBytes(it) })
            val deviceId = newId()
            devices[token] = deviceId
            buildJsonObject { put("device_token", token); put("device_id", deviceId) }
        }
        else -> null
    }

    /** Reader/trust bodies are sent as ready-made text; one wrapped as a JSON string is unwrapped. */
    private fun opaque(body: String): String {
        if (body.isBlank()) throw HttpError(400, messageError(400, "validation_error", "The request body is empty", "Send the request"))
        return runCatching { (Json.parseToJsonElement(body) as? JsonPrimitive)?.takeIf { it.isString }?.content }.getOrNull() ?: body
    }

    // ---- building answers ------------------------------------------------------------------

    private fun addTx(t: TerminalRec, intent: IntentRec, clientId: String?, type: String, approved: Boolean, amount: BigDecimal?, authorized: BigDecimal? = null) {
        val txId = clientId?.takeIf { it.isNotBlank() && intents.values.none { i -> i.transactions.any { x -> x.id == it } } } ?: newId()
        t.stan = t.stan % 999_999 + 1
        val stan = "%06d".format(t.stan)
        val day = LocalDate.now(ZoneOffset.UTC)
        val rrn = "%02d%03d%07d".format(day.year % 100, day.dayOfYear, (t.tid.hashCode() and 0x7f) * 10_000 + t.stan % 10_000).take(12)
        val status = if (approved) "approved" else "declined"
        val authCode = if (approved) "%06d".format(random.nextInt(1_000_000)) else null
        val action = if (approved) "000" else "121"
        val time = now()
        val receiptData = buildJsonObject {
            put("transaction_uuid", txId)
            put("intent_id", intent.id)
            put("receipt_type", type)
            put("status", status)
            putJsonObject("status_message") {
                put("english", if (approved) "Approved" else "Declined"); put("arabic", if (approved) "مقبولة" else "مرفوضة")
            }
            put("is_approved", approved)
            put("is_reversed", false)
            put("auth_code", authCode)
            put("approval_code", authCode)
            put("action_code", action)
            put("amount", amount?.toPlainString())
            putJsonObject("amount_authorized") {
                putJsonObject("label") { put("english", "Amount"); put("arabic", "المبلغ") }
                put("value", (authorized ?: amount)?.toPlainString())
            }
            intent.tip?.takeIf { type == "edit" }?.let { put("tip", it.toPlainString()) }
            putJsonObject("currency") { put("arabic", "ريال"); put("english", "SAR") }
            put("stan", stan)
            put("rrn", rrn)
            put("tid", t.tid)
            put("mid", merchant.id)
            put("start_at", intent.createdAt)
            put("end_at", time)
            put("customer_reference_number", intent.customerReferenceNumber)
            put("supported_languages", buildJsonArray { add(JsonPrimitive("ar")); add(JsonPrimitive("en")) })
            put("version", "1")
            intent.card?.let { put("card", it) }
            putJsonObject("merchant") {
                put("id", merchant.id)
                putJsonObject("name") { put("english", merchant.nameEn); put("arabic", merchant.nameAr) }
                putJsonObject("address") { put("english", merchant.addressEn); put("arabic", merchant.addressAr) }
            }
        }.toString()
        intent.transactions.add(Tx(txId, type, status, amount, rrn, stan, authCode, action, time, newId(), receiptData))
        if (type != "reversal" && type != "edit" && !(type == "increment" && intent.type == "authorization")) {
            intent.status = status
            intent.completedAt = time
        }
    }

    private fun responseOf(i: IntentRec) = buildJsonObject { put("details", details(i)); put("status", i.status) }

    private fun details(i: IntentRec) = buildJsonObject {
        put("intenet_id", i.id)
        put("reference_id", i.customerReferenceNumber)
        put("type", i.type)
        put("status", i.status)
        put("amount", i.amount?.toPlainString())
        put("pin_required", i.pinRequired)
        put("created_at", i.createdAt)
        put("completed_at", i.completedAt)
        put("canceled_at", i.canceledAt)
        put("group_receipts_url", null as String?)
        put("is_reconciled", i.reconciliationId != null)
        put("original_intent_id", i.originalIntentId)
        put("transactions", JsonArray(i.transactions.map { txJson(i, it) }))
    }

    private fun txJson(i: IntentRec, tx: Tx) = buildJsonObject {
        put("id", tx.id)
        put("type", tx.type)
        put("status", tx.status)
        put("amount", tx.amount?.toPlainString())
        put("currency", currencyJson())
        put("is_approved", tx.status == "approved")
        put("is_reversed", tx.reversed)
        put("retrieval_reference_number", tx.rrn)
        put("created_at", tx.createdAt)
        put("events", buildJsonArray {
            add(buildJsonObject {
                put("id", tx.receiptId)
                put("type", tx.type)
                put("status", tx.status)
                put("rrn", tx.rrn)
                put("stan", tx.stan)
                put("created_at", tx.createdAt)
                put("receipt", receiptJson(i, tx))
            })
        })
    }

    private fun receiptJson(i: IntentRec, tx: Tx) = buildJsonObject {
        put("id", tx.receiptId)
        put("standard", "mada")
        put("operation_type", tx.type)
        put("transaction_uuid", tx.id)
        put("intent_id", i.id)
        put("created_at", tx.createdAt)
        put("updated_at", tx.createdAt)
        put("data", tx.receiptData)
    }

    /** ReconciliationResponse, plus `details` (totals by type) and the intents it closed. */
    private fun reconciliationJson(r: Recon) = buildJsonObject {
        put("id", r.id)
        putJsonObject("merchant") {
            put("id", merchant.id)
            putJsonObject("name") { put("arabic", merchant.nameAr); put("english", merchant.nameEn) }
            putJsonObject("address") { put("arabic", merchant.addressAr); put("english", merchant.addressEn) }
            put("category_code", "5999")
        }
        put("date", r.createdAt.substring(0, 10))
        put("time", r.createdAt.substring(11, 19))
        put("card_acceptor_terminal_id", terminals[r.terminal]?.tid)
        put("system_trace_audit_number", r.stan)
        put("pos_software_version_number", "1.0")
        putJsonObject("is_balanced") {
            putJsonObject("label") { put("arabic", "متوازن"); put("english", "Balanced") }
            put("value", balanced(r))
        }
        putJsonObject("currency") { put("arabic", "ريال"); put("english", "SAR") }
        put("schemes", r.schemes)
        put("created_at", r.createdAt)
        put("details", r.totals)
        put("intents", JsonArray(r.intents.map { JsonPrimitive(it) }))
    }

    private fun balanced(r: Recon) = r.schemes.all { ((it as JsonObject)["is_balanced"] as JsonPrimitive).content == "true" }

    private fun reconciliationReceipt(r: Recon) = buildJsonObject {
        put("id", r.receiptId)
        put("standard", "mada")
        put("operation_type", "reconciliation")
        putJsonObject("reconciliation") { put("id", r.id) }
        put("created_at", r.createdAt)
        put("updated_at", r.createdAt)
        put("data", buildJsonObject { put("data", reconciliationJson(r)) }.toString())
    }

    private fun readerAuth(t: TerminalRec): JsonElement {
        val (access, refresh) = issuePair("terminal", t.uuid, mapOf("tid" to t.tid))
        val now = Instant.now().epochSecond
        val readerToken = readerToken(t)
        return buildJsonObject {
            put("auth", authJson(access, refresh))
            putJsonObject("reader") { put("token", readerToken) }
            putJsonObject("terminal") { put("id", t.uuid); put("tid", t.tid); put("name", t.name) }
            putJsonObject("merchant") {
                putJsonObject("name") { put("arabic", merchant.nameAr); put("english", merchant.nameEn) }
                putJsonObject("address") { put("arabic", merchant.addressAr); put("english", merchant.addressEn) }
            }
        }
    }

    private fun readerToken(t: TerminalRec): String {
        val now = Instant.now().epochSecond
        val token = unsignedJwt(buildJsonObject {
            put("iss", "backend-stand-in")
            put("sub", t.uuid)
            put("tid", t.tid)
            put("merchant_id", merchant.id)
            put("jti", newId())
            put("iat", now)
            put("exp", now + REFRESH_SECONDS)
            putJsonObject("vas_merchant") {
                put("merchant_hash", sha256(merchant.id))
                put("merchant_id", merchant.id)
            }
        })
        readerTokens.entries.removeIf { it.value == t.uuid }
        readerTokens[token] = t.uuid
        return token
    }

    private fun terminalJson(t: TerminalRec) = buildJsonObject {
        put("uuid", t.uuid)
        put("id", t.uuid)
        put("tid", t.tid)
        put("name", t.name)
        put("busy", t.deviceToken != null)
        put("mode", "softpos")
        put("is_locked", false)
        put("has_profile", true)
        putJsonObject("merchant") {
            put("id", merchant.id)
            putJsonObject("name") { put("arabic", merchant.nameAr); put("english", merchant.nameEn) }
            putJsonObject("address") { put("arabic", merchant.addressAr); put("english", merchant.addressEn) }
        }
        put("client", null as String?)
    }

    private fun userJson(u: User) = buildJsonObject { put("name", u.name); put("email", u.email); put("mobile", u.mobile) }

    private fun authJson(access: String, refresh: String) = buildJsonObject { put("access_token", access); put("refresh_token", refresh) }

    private fun currencyJson() = buildJsonObject { put("code", "SAR"); put("decimals", 2); put("name", "Saudi Riyal"); put("number", "682") }

    private fun page(c: Call, all: List<JsonElement>): JsonElement {
        val limit = (c.query["limit"] ?: c.query["page_size"] ?: c.query["pageSize"])?.toIntOrNull()?.coerceIn(1, 500) ?: 20
        val pageNo = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pages = maxOf(1, (all.size + limit - 1) / limit)
        return buildJsonObject {
            put("data", JsonArray(all.drop((pageNo - 1) * limit).take(limit)))
            putJsonObject("pagination") { put("total_pages", pages); put("current_page", pageNo); put("total_data", all.size) }
        }
    }

    // ---- tokens ----------------------------------------------------------------------------

    private fun issuePair(kind: String, subject: String, claims: Map<String, String>): Pair<String, String> {
        val pairId = newId()
        val nowMs = System.currentTimeMillis()
        val now = nowMs / 1000
        fun jwt(refresh: Boolean, ttl: Long): String {
            val token = unsignedJwt(buildJsonObject {
                put("iss", "backend-stand-in"); put("sub", subject); put("kind", kind)
                put("typ", if (refresh) "refresh" else "access"); put("jti", newId()); put("iat", now); put("exp", now + ttl)
                claims.forEach { (k, v) -> put(k, v) }
            })
            // Kept to the millisecond, so a token lives its whole ttl (the JWT's exp is in seconds).
            tokens[token] = Token(kind, subject, refresh, nowMs + ttl * 1000, pairId)
            return token
        }
        return jwt(false, accessTokenSeconds) to jwt(true, REFRESH_SECONDS)
    }

    private fun revokePair(pairId: String) = tokens.entries.removeIf { it.value.pairId == pairId }

    /** The access token of one of [kinds], unexpired, or a 401. */
    private fun auth(c: Call, vararg kinds: String): Token {
        val tok = c.bearer?.let { tokens[it] }
        if (tok == null || tok.refresh || tok.kind !in kinds || tok.expiresAt < System.currentTimeMillis())
            throw HttpError(401, messageError(401, "unauthenticated", "The session is not valid", "Log in again"))
        return tok
    }

    /** The unexpired refresh token (sent as bearer) of one of [kind]'s pairs; the pair is used up. */
    private fun refreshable(c: Call, kind: String): Token {
        val tok = c.bearer?.let { tokens[it] }
        if (tok == null || !tok.refresh || tok.kind != kind || tok.expiresAt < System.currentTimeMillis())
            throw HttpError(401, messageError(401, "unauthenticated", "The session is not valid", "Log in again"))
        revokePair(tok.pairId)
        return tok
    }

    // ---- small helpers ---------------------------------------------------------------------

    private fun intentOf(t: TerminalRec, id: String): IntentRec =
        intents[id]?.takeIf { it.terminal == t.uuid } ?: notFound("intent", id)

    private fun reconOf(t: TerminalRec, id: String): Recon =
        reconciliations[id]?.takeIf { it.terminal == t.uuid } ?: notFound("reconciliation", id)

    private fun notFound(what: String, id: String): Nothing =
        throw HttpError(404, messageError(404, "not_found", "No $what $id", "Check the id"))

    private fun uuidField(c: Call, key: String): String {
        val v = c.need(key)
        runCatching { UUID.fromString(v) }.getOrElse {
            throw HttpError(400, messageError(400, "validation_error", "$key must be a UUID", "Send a valid $key"))
        }
        return v
    }

    /**
     * A plain amount when the request carries one (the card envelope's is sealed), in minor units
     * as the SDK sends its amounts (capture and increment `amount`, the app's cents as a number).
     */
    private fun plainAmount(c: Call): BigDecimal? {
        val raw = c.str("amount") ?: return null
        val amount = raw.toBigDecimalOrNull()?.movePointLeft(2)?.setScale(2, RoundingMode.HALF_UP)
        if (amount == null || amount <= BigDecimal.ZERO)
            throw HttpError(400, messageError(400, "invalid_amount", "The amount $raw is not valid", "Enter an amount above zero"))
        return amount
    }

    /** Card brand and PAN suffix, when the request gives them in the clear. */
    private fun cardOf(c: Call): JsonObject? {
        val card = c.json["card"] as? JsonObject ?: return null
        return buildJsonObject {
            listOf("brand_code", "pan_suffix", "exp").forEach { k -> (card[k] as? JsonPrimitive)?.let { put(k, it) } }
            (card["pan"] as? JsonPrimitive)?.content?.let { pan -> put("pan", pan.takeLast(4).padStart(pan.length.coerceAtMost(16), '*')) }
            if (card["pan_suffix"] == null) (card["pan"] as? JsonPrimitive)?.content?.let { put("pan_suffix", it.takeLast(4)) }
        }
    }

    private fun findUser(key: String) = users.values.firstOrNull { loginKey(it.email) == key || (it.mobile.isNotEmpty() && loginKey(it.mobile) == key) }

    private fun newId() = UUID.randomUUID().toString()

    companion object {
        private val PREFIXES = listOf("mtls/pos/", "mtls/pay/", "pos/", "pay/", "reader/", "trust/")
        private val SETTLED = setOf("purchase", "capture", "refund")
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val MOBILE = Regex("^\\+?[0-9]{8,15}$")
        private val MAX_AMOUNT = BigDecimal("50000.00")

        /** Each error kind keeps one code (1000 + its place here). */
        private val ERROR_CODES = listOf(
            "internal_error", "invalid_request", "validation_error", "not_found", "unauthenticated", "service_unavailable",
            "invalid_email", "otp_expired", "invalid_otp", "invalid_nonce", "duplicate_intent", "invalid_amount",
            "not_refundable", "refund_amount_exceeded", "not_capturable", "capture_amount_exceeded", "not_incrementable",
            "not_editable", "intent_reconciled", "intent_reversed", "intent_captured", "intent_refunded",
        )
        private const val OTP_MILLIS = 5 * 60 * 1000L
        private const val OTP_ATTEMPTS = 5
        private const val REFRESH_SECONDS = 30L * 24 * 3600

        /** Starts the server on 127.0.0.1 ([port] 0 picks a free one) with two terminals. */
        fun start(port: Int = 0, accessTokenSeconds: Long = 3600): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = BackendServer(http, accessTokenSeconds)
            server.addTerminal("80000001", "Terminal 1")
            server.addTerminal("80000002", "Terminal 2")
            http.createContext("/") { server.handle(it) }
            http.executor = server.executor
            http.start()
            return server
        }

        private fun loginKey(s: String) = s.trim().lowercase().let { if (it.contains('@')) it else it.filter { ch -> ch.isDigit() } }

        private fun now(): String = DateTimeFormatter.ISO_INSTANT.format(Instant.now())

        private fun dayStart(s: String) = if (s.length == 10) "${s}T00:00:00Z" else s
        private fun dayEnd(s: String) = if (s.length == 10) "${s}T23:59:59.999999999Z" else s

        private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)

        private fun sha256(s: String) = sha256(s.toByteArray())

        internal fun sha256(b: ByteArray) =
            MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

        /** The request's query parameters, decoded (those without "=" left out). */
        internal fun queryOf(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

        /** A JWT with alg "none" and an empty signature ("header.payload."). */
        private fun unsignedJwt(payload: JsonObject): String {
            val enc = Base64.getUrlEncoder().withoutPadding()
            val header = buildJsonObject { put("alg", "none"); put("typ", "JWT") }
            return enc.encodeToString(header.toString().toByteArray()) + "." + enc.encodeToString(payload.toString().toByteArray()) + "."
        }

        private fun messageError(status: Int, codeText: String, english: String, solution: String) = buildJsonObject {
            put("code_text", codeText)
            put("code", ERROR_CODES.indexOf(codeText).let { if (it < 0) status else 1000 + it })
            put("statusCode", status)
            put("terminal_paused_seconds", 0)
            putJsonObject("error") { put("arabic", english); put("english", english) }
            putJsonObject("solution") { put("arabic", solution); put("english", solution) }
            put("level", if (status >= 500) "HIGH" else "LOW")
            putJsonObject("source") { put("arabic", "الخادم"); put("english", "Server"); put("color", "#000000") }
        }
    }
}

/** Standalone run: `BackendServerKt [port]` (default 18080); OTPs are printed as they are sent. */
fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toIntOrNull() ?: 18080)
    server.onOtp = { to, code -> println("OTP for $to: $code") }
    println("backend stand-in listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
