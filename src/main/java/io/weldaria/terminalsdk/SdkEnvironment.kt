/*
 * Maps each SDK environment constant one-to-one onto the library Environment; the exhaustive when
 * stops compilation if a constant lacks a branch.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.Environment

enum class SdkEnvironment {
    SANDBOX,
    PRODUCTION,
    INTERNAL;

    fun toEnvironment() = when (this) {
        SANDBOX -> Environment.SANDBOX
        PRODUCTION -> Environment.PRODUCTION
        INTERNAL -> Environment.INTERNAL
    }
}
