package decoder.text.state

/** Cursor of SunmiPayReaderCheckCardCallback's string decoder: position, current char, rotation. */
class InternalReadernfcCommunicationRunner1 {
    @JvmField
    var position: Int = 0

    @JvmField
    var currentChar: Int = 0

    @JvmField
    var rotation: Int = 0
}
