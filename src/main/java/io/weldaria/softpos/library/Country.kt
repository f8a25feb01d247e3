package io.weldaria.softpos.library

/**
 * Country the reader SDK runs in; callers map their own country to it by name.
 */
enum class Country {
    SA,
    JO,
    UAE,
    TR,
    USA
}
