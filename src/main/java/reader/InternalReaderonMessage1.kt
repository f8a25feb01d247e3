package reader

/** Loop cursor of the char-table string decoders (NfcManager, DeviceInfoHelpers). */
class InternalReaderonMessage1 {
    @JvmField
    var index: Int = 0
}
