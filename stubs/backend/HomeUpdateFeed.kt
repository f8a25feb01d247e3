/*
 * Stand-in for the KwickNFC home host's update feed, which is not reachable here: the release feed
 * that Updater.fetchLatest reads (kwicknfc/update.json) and the APK it names. It serves the release
 * in one folder, as the build makes it in target/update: update.properties (versionCode,
 * versionName, apk) and the signed APK. The feed's sha256 is computed from the APK's bytes as they
 * are when the feed is asked for. Served by BackendServer under home/ (BackendServer.serveUpdates).
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.security.MessageDigest
import java.util.Properties
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class HomeUpdateFeed(private val dir: File, private val baseUrl: String) : HttpHandler {

    override fun handle(ex: HttpExchange) {
        ex.use {
            val path = ex.requestURI.rawPath.removePrefix("/home/")
            val release = Properties().apply { File(dir, "update.properties").reader().use { load(it) } }
            val apk = File(dir, release.getProperty("apk"))
            val (status, bytes) = when {
                ex.requestMethod != "GET" -> 405 to "GET only".toByteArray()
                path == "kwicknfc/update.json" -> 200 to feed(release, apk).toString().toByteArray()
                path == "kwicknfc/${apk.name}" -> 200 to apk.readBytes()
                else -> 404 to "not found".toByteArray()
            }
            ex.responseHeaders.add("Content-Type", if (path.endsWith(".apk") && status == 200) APK_TYPE else "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    private fun feed(release: Properties, apk: File) = buildJsonObject {
        put("versionCode", release.getProperty("versionCode").toLong())
        put("versionName", release.getProperty("versionName"))
        put("url", "${baseUrl}kwicknfc/${apk.name}")
        put("sha256", MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) })
    }

    private companion object {
        const val APK_TYPE = "application/vnd.android.package-archive"
    }
}
