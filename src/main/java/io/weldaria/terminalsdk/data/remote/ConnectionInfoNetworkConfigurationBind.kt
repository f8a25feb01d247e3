/*
 * Supplies a kotlinx.serialization serializer for ConnectionInfoNetworkConfiguration through a
 * zero-argument function object, calling an internal library helper that the file-level
 * suppressions make reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.weldaria.terminalsdk.data.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createMarkedEnumSerializer

// Builds the enum serializer, mapping each constant to its serial name.
@OptIn(InternalSerializationApi::class)
internal object ConnectionInfoNetworkConfigurationBind : () -> KSerializer<ConnectionInfoNetworkConfiguration> {
    /**
     * Names pair with values() by position, so the first declared constant encodes as "default";
     * reordering either the enum or these arrays alone changes the wire format, and each array
     * needs one entry per constant.
     */
    override fun invoke(): KSerializer<ConnectionInfoNetworkConfiguration> =
        createMarkedEnumSerializer(
            "io.weldaria.terminalsdk.data.remote.ConnectionInfoNetworkConfiguration",
            ConnectionInfoNetworkConfiguration.values(),
            arrayOf<String?>("default", "sim_preferred", "sim_only"),
            arrayOf<Array<Annotation>?>(null, null, null)
        )
}
