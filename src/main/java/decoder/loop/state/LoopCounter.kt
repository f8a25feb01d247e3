package decoder.loop.state

/** Loop cursor of AndroidReaderCallback's char-table string decoder. */
class LoopCounter {
    @JvmField
    var index: Int = 0
}
