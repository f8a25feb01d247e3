/*
 * Lets a String field read either a JSON string or a JSON number, and always writes it back as a
 * string.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object POSLineStringOrNumberSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("POSLineStringOrNumber", PrimitiveKind.STRING)

    // Accepts a JSON string or number and returns its text form
    override fun deserialize(decoder: Decoder): String =
        if (decoder is JsonDecoder) {
            // An object or array makes jsonPrimitive throw, so only scalar values get through
            // here.
            val prim = decoder.decodeJsonElement().jsonPrimitive
            // Content keeps the raw literal text, so 12.50 stays "12.50"; a JSON null has no
            // content and falls back to the text null.
            prim.contentOrNull ?: prim.toString()
        } else {
            decoder.decodeString()
        }

    /**
     * Numbers read in are written out quoted, so 5 becomes "5".
     */
    override fun serialize(encoder: Encoder, value: String) =
        encoder.encodeString(value)
}
