package io.weldaria.softpos.utils

import kotlin.math.sin

// 8 kHz PCM sine tone over the whole buffer
val continuousTone: (Int, Int) -> ShortArray = { size, frequency ->
    val samples = DoubleArray(size)
    val pcmData = ShortArray(size)

    for (i in pcmData.indices) {
        samples[i] = sin(2.0 * Math.PI * i / (8000.0 / frequency))
        pcmData[i] = (samples[i] * Short.MAX_VALUE).toInt().toShort()
    }

    pcmData
}
