package io.weldaria.softpos.kernelsdk

import io.weldaria.spin.ISpinEMV

/**
 * Function object that starts a transaction on the kernel from kernelOf, using the reader's
 * transactionParams.
 */
internal class ReaderStartAction(
    private val reader: InternalReader
) : (ISpinEMV) -> Unit {
    override fun invoke(kernel: ISpinEMV) = startReaderTransaction(kernel)

    fun startReaderTransaction(kernel: ISpinEMV) {
        reader.kernelOf(reader).startTransaction(reader.transactionParams)
    }
}
