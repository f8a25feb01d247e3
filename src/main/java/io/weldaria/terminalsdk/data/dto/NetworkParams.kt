package io.weldaria.terminalsdk.data.dto

import io.weldaria.softpos.utils.Environment

/**
 * The environment and country the SDK was built with, handed to every user, terminal and use case.
 */
data class NetworkParams(
    val environment: Environment,
    val country: Country,
)
