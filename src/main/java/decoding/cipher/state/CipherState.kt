package decoding.cipher.state

/**
 * Cursor of the digraph string decoding in io.weldaria.terminalsdk.utils.LogUtils: the pair of
 * characters at [index] and their row/column positions.
 */
class CipherState {
    var index: Int = 0
    var first: Char = '\u0000'
    var second: Char = '\u0000'
    var firstRow: Int = 0
    var firstColumn: Int = 0
    var secondRow: Int = 0
    var secondColumn: Int = 0
}
