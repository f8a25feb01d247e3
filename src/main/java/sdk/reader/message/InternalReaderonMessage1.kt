package sdk.reader.message

/** Loop counter of the char-table string decoder of MockVisaMadaCard. */
class InternalReaderonMessage1 {
    @JvmField
    var counter: Int = 0
}
