package io.weldaria.terminalsdk.utils

/**
 * Kind of mobile services on the device: Google Play services, or anything else.
 */
enum class MobileServices {
    GMS,
    Other,
}
