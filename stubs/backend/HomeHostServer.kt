/*
 * Stand-in for the KwickNFC home host, which is not reachable here. It serves the three routes the
 * app calls under `kwicknfc.homeUrl`:
 *  - the release feed that Updater.fetchLatest reads (kwicknfc/update.json) and the APK it names,
 *    from one folder as the build makes it in target/update: update.properties (versionCode,
 *    versionName, apk) and the signed APK. The feed's sha256 is computed from the APK's bytes as
 *    they are when the feed is asked for. Without a release folder these answer 404;
 *  - log.php, where LogPush.push posts the day's event log (sn and reason in the query, the log as
 *    the body): each push is kept and answered 200;
 *  - ip.php, the IP echo NetworkInfoManager reads: the caller's address as plain text.
 * Served by BackendServer under home/ (BackendServer.serveHome).
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.util.Collections
import java.util.Properties
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class HomeHostServer(private val dir: File?, private val baseUrl: String) : HttpHandler {

    /** A log push as received: the device id (sn), the reason and the log text. */
    data class LogPush(val sn: String, val reason: String, val text: String)

    /** Every log push received, oldest first. */
    val logPushes: MutableList<LogPush> = Collections.synchronizedList(mutableListOf())

    /** Called with each log push received (host side: tells that it arrived). */
    @Volatile
    var onLogPush: ((LogPush) -> Unit)? = null

    override fun handle(ex: HttpExchange) {
        ex.use {
            val path = ex.requestURI.rawPath.removePrefix("/home/")
            val get = ex.requestMethod == "GET"
            val (status, bytes) = when {
                path == "log.php" && ex.requestMethod == "POST" -> 200 to logPush(ex)
                path == "ip.php" && get -> 200 to ex.remoteAddress.address.hostAddress.toByteArray()
                path == "log.php" || path == "ip.php" -> 405 to "method not allowed".toByteArray()
                !get -> 405 to "GET only".toByteArray()
                else -> release(path)
            }
            ex.responseHeaders.add("Content-Type", when {
                status == 200 && path.endsWith(".apk") -> APK_TYPE
                status == 200 && path.endsWith(".php") -> "text/plain; charset=utf-8"
                else -> "application/json"
            })
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    /** The update feed's routes, from the release folder as it is now. */
    private fun release(path: String): Pair<Int, ByteArray> {
        val release = dir?.let { d -> Properties().apply { File(d, "update.properties").reader().use { load(it) } } }
        val apk = release?.let { File(dir, it.getProperty("apk")) }
        return when {
            apk != null && path == "kwicknfc/update.json" -> 200 to feed(release, apk).toString().toByteArray()
            apk != null && path == "kwicknfc/${apk.name}" -> 200 to apk.readBytes()
            else -> 404 to "not found".toByteArray()
        }
    }

    private fun logPush(ex: HttpExchange): ByteArray {
        val query = BackendServer.queryOf(ex)
        val push = LogPush(query["sn"].orEmpty(), query["reason"].orEmpty(), ex.requestBody.readBytes().toString(Charsets.UTF_8))
        logPushes.add(push)
        onLogPush?.invoke(push)
        return "ok".toByteArray()
    }

    private fun feed(release: Properties, apk: File) = buildJsonObject {
        put("versionCode", release.getProperty("versionCode").toLong())
        put("versionName", release.getProperty("versionName"))
        put("url", "${baseUrl}kwicknfc/${apk.name}")
        put("sha256", BackendServer.sha256(apk.readBytes()))
    }

    private companion object {
        const val APK_TYPE = "application/vnd.android.package-archive"
    }
}
