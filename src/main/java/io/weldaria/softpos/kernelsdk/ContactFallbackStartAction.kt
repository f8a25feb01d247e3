package io.weldaria.softpos.kernelsdk

import io.weldaria.spin.ISpinEMV

/**
 * Function object that starts a transaction on the kernel returned by kernelOf for the reader,
 * passing the reader's transactionParams.
 */
internal class ContactFallbackStartAction(
    private val reader: InternalReader
) : (ISpinEMV) -> Unit {
    override fun invoke(kernel: ISpinEMV) = startContactTransaction(kernel)

    fun startContactTransaction(kernel: ISpinEMV) {
        reader.kernelOf(reader).startTransaction(reader.transactionParams)
    }
}
