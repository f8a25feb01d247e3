package com.obvoria.kwicknfc

/**
 * The KwickNFC home host (the host CallHome reports to) of the update feed, the log push and the
 * IP echo. One setting moves them: the system property `kwicknfc.homeUrl` (ending in "/"). Unset,
 * the given host is used. CallHome keeps its own address.
 */
internal object HomeHost {
    private const val GIVEN_URL = "https://gate.example/"

    fun url(path: String): String =
        (System.getProperty("kwicknfc.homeUrl")?.takeIf { it.isNotBlank() } ?: GIVEN_URL) + path
}
