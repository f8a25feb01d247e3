package io.weldaria.terminalsdk.data.dto

/**
 * Countries the SDK serves; chooses the receipt host, the QR flows and the operations allowed
 * (see CountryOperationSupport).
 */
enum class Country {
    SA,
    JO,
    UAE,
    TR,
    USA,
}
