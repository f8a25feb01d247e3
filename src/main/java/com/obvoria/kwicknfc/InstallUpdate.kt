package com.obvoria.kwicknfc

import android.content.Context
import java.io.File

/** Installs a downloaded update APK through a package installer session. */
internal suspend fun installUpdate(context: Context, apk: File) {
    // Exceptions from the session call reach the caller unchanged.
    Updater.installWithSession(context, apk)
}
