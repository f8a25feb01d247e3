package io.weldaria.softpos.utils

import kotlin.math.sin

// 8 kHz PCM sine tone: only the first half is filled, with its middle third left silent
val pulsedTone: (Int, Int) -> ShortArray = { size, frequency ->
    val samples = DoubleArray(size)
    val pcmData = ShortArray(size)
    val half = size / 2

    for (i in 0 until half) {
        val ratio = i.toFloat() / half
        if (ratio < 0.33f || ratio > 0.66f) {
            samples[i] = sin(2.0 * Math.PI * i / (8000.0 / frequency))
        }
        pcmData[i] = (samples[i] * Short.MAX_VALUE).toInt().toShort()
    }

    pcmData
}
