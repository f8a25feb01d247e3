package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlin.jvm.internal.Ref

/**
 * Deferred card exchange tied to one generation. The command sits in a Ref so its element is read
 * when the action runs.
 */
internal class TransceiveCommandAction(
    private val reader: InternalReader,
    private val generation: Int,
    private val command: Ref.ObjectRef<ByteArray?>
) : () -> ByteArray? {
    override fun invoke(): ByteArray? = transceiveCommand()

    fun transceiveCommand(): ByteArray? {
        // Returns null without contacting the card if the generation is no longer current or a
        // response is already pending.
        if (!reader.isGenerationCurrent(generation) || reader.pendingResponse.get() != null) {
            KernelLogger.logInfo(
                "InternalReader skipping kernel exchange generation=$generation — transaction moved on while queued"
            )
            return null
        }
        // The generation stays set only while transceive runs, and the finally block removes it
        // even when transceive throws.
        reader.kernelGeneration.set(generation)
        try {
            return reader.kernelOf(reader).transceive(reader.cardType.id, command.element)
        } finally { reader.kernelGeneration.remove() }
    }
}
