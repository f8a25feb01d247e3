package host

import android.app.Application
import android.app.ApplicationPackageManager
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowPackageInstaller
import java.io.File
import java.io.IOException
import java.security.cert.CertificateFactory
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.jar.JarFile

/*
 * The device's package manager and package installer, as far as the app's in-app update reaches
 * them: the installed app's signer, the signer of a downloaded APK, and the installer's answer to
 * a session the app commits. The two shadows below are registered in robolectric.properties.
 */

/** The platform installer's confirm screen (PackageInstaller.ACTION_CONFIRM_INSTALL, hidden). */
const val ACTION_CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL"

/**
 * Makes the X.509 certificate in [certPem] the installed app's signer, as a device has it from
 * the installed APK: getPackageInfo(GET_SIGNING_CERTIFICATES).signingInfo.apkContentsSigners
 * (and the older `signatures`) hold that certificate.
 */
fun giveInstalledSigner(app: Application, certPem: File) {
    val cert = certPem.inputStream().use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
    val signers = listOf(Signature(cert.encoded))
    val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
    info.signingInfo = signingInfoOf(signers)
    @Suppress("DEPRECATION")
    info.signatures = signers.toTypedArray()
}

/**
 * The signers of [apk] as a device's v1 (JAR signature) verifier finds them: every entry outside
 * META-INF is read to its end, which checks its digest against the signed manifest, and every
 * one must carry the same signer certificates. Null when the APK has no AndroidManifest.xml, an
 * entry is unsigned, signed by others or altered, or the signature block does not verify.
 */
fun apkSigners(apk: File): List<Signature>? {
    try {
        JarFile(apk, true).use { jar ->
            if (jar.getEntry("AndroidManifest.xml") == null) return null
            var signers: Set<Signature>? = null
            for (entry in jar.entries()) {
                if (entry.isDirectory) continue
                jar.getInputStream(entry).use { it.readBytes() }
                if (entry.name.startsWith("META-INF/")) continue
                val these = entry.codeSigners?.map { Signature(it.signerCertPath.certificates[0].encoded) }?.toSet()
                if (these.isNullOrEmpty() || (signers != null && these != signers)) return null
                signers = these
            }
            return signers?.toList()
        }
    } catch (e: SecurityException) {
        return null
    } catch (e: IOException) {
        return null
    }
}

/** A SigningInfo whose apkContentsSigners are [signers]. */
private fun signingInfoOf(signers: List<Signature>): SigningInfo =
    SigningInfo().also { shadowOf(it).setSignatures(signers.toTypedArray()) }

/**
 * Answers each committed, not yet answered install session as a device answers an app that is
 * not a system installer: the user has to confirm. The session's status receiver gets
 * STATUS_PENDING_USER_ACTION with the session id and, as EXTRA_INTENT, the installer's confirm
 * screen ([ACTION_CONFIRM_INSTALL] with the session id). Called on each pump; tells [onEvent].
 */
fun answerCommittedSessions(app: Application, onEvent: (String) -> Unit) {
    // Sessions are opened only once one is committed: opening one that the app is still opening
    // on its IO thread could give the two of them different Session objects.
    if (DeviceInstallSession.unanswered.isEmpty()) return
    val installer = app.packageManager.packageInstaller
    for (info in installer.mySessions) {
        val session = Shadow.extract<Any>(installer.openSession(info.sessionId)) as? DeviceInstallSession ?: continue
        val receiver = session.committedTo ?: continue
        if (!DeviceInstallSession.unanswered.remove(session)) continue
        val confirm = Intent(ACTION_CONFIRM_INSTALL).putExtra(PackageInstaller.EXTRA_SESSION_ID, info.sessionId)
        val status = Intent()
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, info.sessionId)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm)
        onEvent("install session ${info.sessionId} (${info.appPackageName}) committed: waits for the user to confirm")
        receiver.sendIntent(app, 0, status, null, null, null)
    }
}

/**
 * The installer confirm screen an intent asks for, as a line
 * ("install confirm screen: session 1 (com.obvoria.kwicknfc)"); null for other intents.
 */
fun describeConfirm(intent: Intent): String? {
    if (intent.action != ACTION_CONFIRM_INSTALL) return null
    val id = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
    val info = RuntimeEnvironment.getApplication().packageManager.packageInstaller.getSessionInfo(id)
    return "install confirm screen: session $id (${info?.appPackageName ?: "no such session"})"
}

/**
 * The device's package manager where Robolectric's cannot answer the update: an archive's
 * signers. Robolectric parses an APK with the platform's parser, which collects certificates
 * through StrictJarFile (a native zip reader Robolectric does not stand in for; on Java 17 it
 * already fails at the file descriptor it reflects on), so with GET_SIGNING_CERTIFICATES (or
 * GET_SIGNATURES) every parse fails and the answer is null. Here the APK is parsed without them
 * and its signers are read from its own signature block ([apkSigners]); an APK without valid
 * signers gives null, as on a device, where the parse then fails.
 */
@Implements(ApplicationPackageManager::class, isInAndroidSdk = false)
class DevicePackageManager : ShadowApplicationPackageManager() {

    @Suppress("DEPRECATION")
    @Implementation
    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? {
        val signing = flags and (PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES)
        // Archives a test registered, and installed packages by their path, stay Robolectric's.
        if (signing == 0 || getShadowPackageArchiveInfo(archiveFilePath, flags) != null) {
            return super.getPackageArchiveInfo(archiveFilePath, flags)
        }
        val signers = apkSigners(File(archiveFilePath)) ?: return null
        val info = super.getPackageArchiveInfo(archiveFilePath, flags and signing.inv()) ?: return null
        if (flags and PackageManager.GET_SIGNING_CERTIFICATES != 0) info.signingInfo = signingInfoOf(signers)
        if (flags and PackageManager.GET_SIGNATURES != 0) info.signatures = signers.toTypedArray()
        return info
    }
}

/**
 * An install session as the device runs it for an app that is not a system installer: commit
 * keeps the status receiver, and [answerCommittedSessions] answers that the user has to confirm.
 * (Robolectric's own commit sends the status receiver, at once, an intent without any status,
 * which the app reads as a failure.)
 */
@Implements(PackageInstaller.Session::class)
class DeviceInstallSession : ShadowPackageInstaller.ShadowSession() {

    /** The status receiver given to commit (on the app's IO thread); null until then. */
    @Volatile
    var committedTo: IntentSender? = null
        private set

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        committedTo = statusReceiver
        unanswered.add(this)
    }

    companion object {
        /** Committed sessions that [answerCommittedSessions] has not answered yet. */
        internal val unanswered = ConcurrentLinkedQueue<DeviceInstallSession>()
    }
}
