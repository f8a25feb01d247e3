package io.weldaria.softpos.trustsdk.obf.state

/** Cursor of the string decoding in io.weldaria.softpos.trustsdk.DeviceStatus. */
class DecodeCursor {
    @JvmField
    var index: Int = 0
}
