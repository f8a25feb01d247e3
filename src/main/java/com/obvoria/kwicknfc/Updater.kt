package com.obvoria.kwicknfc

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * In-app update: reads the release feed of the KwickNFC home host, downloads the APK, checks its
 * SHA-256 against the feed and its signing certificate against the installed app's, and installs
 * it through a PackageInstaller session whose result goes to UpdateInstallReceiver.
 */
object Updater {

    /** Release feed of the home host (the host CallHome reports to). */
    private val FEED_URL get() = HomeHost.url("kwicknfc/update.json")
    private const val TIMEOUT_MS = 15_000
    private const val UPDATE_DIR = "updates"

    /**
     * One release of the feed: {"versionCode":..,"versionName":"..","url":"..","sha256":".."}.
     */
    data class Release(
        val versionCode: Long,
        val versionName: String,
        val url: String,
        val sha256: String
    )

    /** Reads the feed; throws IOException when it cannot be read or lacks a field. */
    fun fetchLatest(): Release {
        val conn = URL(FEED_URL).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        try {
            if (conn.responseCode != 200) throw IOException("update feed: http ${conn.responseCode}")
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            return Release(
                versionCode = json.getLong("versionCode"),
                versionName = json.getString("versionName"),
                url = json.getString("url"),
                sha256 = json.getString("sha256")
            )
        } finally {
            conn.disconnect()
        }
    }

    fun installedVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    fun installedVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"

    /** True when the release is newer than the installed app. */
    fun isNewer(context: Context, release: Release): Boolean =
        release.versionCode > installedVersionCode(context)

    /**
     * Blocking download into the cache; onProgress gets 0..100, or is not called when the server
     * gives no length. The file is deleted and IOException thrown when the SHA-256 or the signer
     * does not match.
     */
    fun downloadAndVerify(context: Context, release: Release, onProgress: (Int) -> Unit): File {
        val dir = File(context.cacheDir, UPDATE_DIR).apply { mkdirs() }
        val apk = File(dir, "kwicknfc-${release.versionCode}.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        val conn = URL(release.url).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        try {
            if (conn.responseCode != 200) throw IOException("download: http ${conn.responseCode}")
            val total = conn.contentLengthLong
            conn.inputStream.use { input ->
                apk.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    var done = 0L
                    var lastPercent = -1
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        digest.update(buf, 0, n)
                        done += n
                        if (total > 0) {
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                onProgress(percent)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            apk.delete()
            throw e
        } finally {
            conn.disconnect()
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(release.sha256.trim(), ignoreCase = true)) {
            apk.delete()
            throw IOException("SHA-256 mismatch")
        }
        if (!sameSigner(context, apk)) {
            apk.delete()
            throw IOException("APK is not signed by the installed app's signer")
        }
        return apk
    }

    /**
     * Compares the SHA-256 of every signing certificate of the APK with those of the installed
     * package; both sets must be equal and not empty.
     */
    private fun sameSigner(context: Context, apk: File): Boolean {
        val pm = context.packageManager
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            .signingInfo?.apkContentsSigners
        val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNING_CERTIFICATES)
            ?.signingInfo?.apkContentsSigners
        if (installed.isNullOrEmpty() || archive.isNullOrEmpty()) return false
        fun hashes(signers: Array<android.content.pm.Signature>) = signers.map { sig ->
            MessageDigest.getInstance("SHA-256").digest(sig.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }.toSet()
        return hashes(installed) == hashes(archive)
    }

    /**
     * Writes the APK into a PackageInstaller session and commits it. The result (a confirm
     * screen, success or failure) arrives in UpdateInstallReceiver.
     */
    suspend fun installWithSession(context: Context, apk: File) = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            apk.inputStream().use { input ->
                session.openWrite("kwicknfc.apk", 0, apk.length()).use { out ->
                    input.copyTo(out)
                    session.fsync(out)
                }
            }
            // Mutable, because the installer adds the status extras to this intent.
            val pending = PendingIntent.getBroadcast(
                context,
                sessionId,
                Intent(context, UpdateInstallReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            session.commit(pending.intentSender)
        }
        EventLog.log("UPDATE_INSTALL", "session=$sessionId ${apk.name}")
    }
}
