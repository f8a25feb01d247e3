@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createMarkedEnumSerializer

/**
 * Serializer for the Status enum, which is written under lowercase names.
 */
internal object StatusSerializerDelegate : KSerializer<TransactionResponse.Status> by (
        createMarkedEnumSerializer(
            "io.weldaria.terminalsdk.data.dto.TransactionResponse.Status",
            TransactionResponse.Status.values(),
            arrayOf<String?>("approved", "declined", "pending", "claimed", "error"),
            arrayOfNulls<Array<Annotation>>(5)
        )
        )
