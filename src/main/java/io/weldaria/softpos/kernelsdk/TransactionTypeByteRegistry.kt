/*
 * Maps kernel transaction types to transaction-type bytes for each country, and maps bytes back to
 * types. The init block builds one standard table, registers it for SA, and registers copies for
 * EUR and USA that send AUTHORIZATION to 0x00. Both lookups fall back to the SA tables when a
 * country has no entry. The maps are filled only during init and are only read afterwards.
 */
package io.weldaria.softpos.kernelsdk

/**
 * Registry of the transaction-type byte for each [KernelTransactionType], per [KernelCountry].
 */
object TransactionTypeByteRegistry {

    /**
     * Forward tables used by lookupByte; keyed first by country, then by type.
     */
    private val byteByTypeByCountry: MutableMap<KernelCountry, Map<KernelTransactionType, Byte>> =
        mutableMapOf()

    /**
     * Reverse tables used by lookupType; built from the forward tables, so types that share a byte
     * collapse to one entry.
     */
    private val typeByByteByCountry: MutableMap<KernelCountry, Map<Byte, KernelTransactionType>> =
        mutableMapOf()

    init {
        // Several types share a byte here, such as 0x00, 0x90 and 0x02; the mapOf insertion order
        // decides which type the reverse lookup returns.
        val standardMapping = mapOf(
            KernelTransactionType.PURCHASE to 0x00.toByte(),
            KernelTransactionType.MANUAL_CASH to 0x00.toByte(),
            KernelTransactionType.CASH to 0x01.toByte(),
            KernelTransactionType.PURCHASE_WITH_CASHBACK to 0x09.toByte(),
            KernelTransactionType.QUASI_CASH to 0x11.toByte(),
            KernelTransactionType.REFUND to 0x20.toByte(),
            KernelTransactionType.BALANCE_INQUIRY to 0x31.toByte(),
            KernelTransactionType.AUTHORIZATION to 0x90.toByte(),
            KernelTransactionType.CAPTURE to 0x00.toByte(),
            KernelTransactionType.EXTENSION_AUTHORIZATION to 0x90.toByte(),
            KernelTransactionType.PURCHASE_VOID to 0x02.toByte(),
            KernelTransactionType.REFUND_VOID to 0x02.toByte()
        )

        registerCountry(KernelCountry.SA, standardMapping)
        // Overwriting an existing key in the copied map keeps that key's original position, so the
        // byte-collision order stays as in the standard table.
        registerCountry(KernelCountry.EUR, standardMapping.toMutableMap().apply {
            this[KernelTransactionType.AUTHORIZATION] = 0x00.toByte()
        })
        registerCountry(KernelCountry.USA, standardMapping.toMutableMap().apply {
            this[KernelTransactionType.AUTHORIZATION] = 0x00.toByte()
        })
    }

    // Countries without their own mapping fall back to the SA mapping.
    fun lookupByte(type: KernelTransactionType, country: KernelCountry): Byte {
        // An unregistered country uses the SA table; a type missing from the chosen table throws
        // instead of returning a default.
        return (byteByTypeByCountry[country] ?: byteByTypeByCountry[KernelCountry.SA])?.get(type)
            ?: throw IllegalArgumentException(
                "Unsupported transaction type $type for country $country"
            )
    }

    // Returns null when the byte is not mapped for the country.
    fun lookupType(byte: Byte, country: KernelCountry): KernelTransactionType? {
        // For a shared byte, this returns the last type listed with it: 0x00 gives CAPTURE, 0x02
        // gives REFUND_VOID, and 0x90 gives EXTENSION_AUTHORIZATION.
        return (typeByByteByCountry[country] ?: typeByByteByCountry[KernelCountry.SA])?.get(byte)
    }

    private fun registerCountry(country: KernelCountry, mapping: Map<KernelTransactionType, Byte>) {
        byteByTypeByCountry[country] = mapping
        // associate keeps the last pair for a repeated key, so later types with the same byte
        // replace earlier ones in the reverse map.
        typeByByteByCountry[country] = mapping.entries.associate { (type, byte) -> byte to type }
    }
}
