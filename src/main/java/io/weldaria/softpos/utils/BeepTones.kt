package io.weldaria.softpos.utils

import kotlin.math.sin

/**
 * Sine-tone sample generators.
 * Each entry is a function (durationMs: Int, sampleRate: Int) -> ShortArray
 * returning durationMs 16-bit PCM samples.
 */
internal object BeepTones {

    /** Fills only the first half; samples between 33% and 66% of it stay silent. */
    val intermittentTone = { durationMs: Int, sampleRate: Int ->
        val numSamples = durationMs
        val buffer = DoubleArray(numSamples)
        val data = ShortArray(numSamples)
        val half = numSamples / 2
        for (i in 0 until half) {
            // ratio runs from 0 up to just below 1 across the first half. For durationMs 100, half
            // is 50 and samples 17..33 stay silent.
            val ratio = i.toFloat() / half
            if (ratio < 0.33f || ratio > 0.66f) {
                // The period is 8000 / sampleRate samples, e.g. sampleRate 2000 repeats every 4
                // samples.
                buffer[i] = sin(i * (2 * Math.PI) / (8000.0 / sampleRate))
            }
            // Skipped samples keep the DoubleArray default 0.0 and become 0; the second half of
            // data is never written and stays 0.
            data[i] = (buffer[i] * Short.MAX_VALUE).toInt().toShort()
        }
        data
    }

    val continuousTone = { durationMs: Int, sampleRate: Int ->
        val numSamples = durationMs
        val buffer = DoubleArray(numSamples)
        val data = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            buffer[i] = sin(i * (2 * Math.PI) / (8000.0 / sampleRate))
            // sin stays within -1..1, so scaling by Short.MAX_VALUE cannot overflow the Short
            // range.
            data[i] = (buffer[i] * Short.MAX_VALUE).toInt().toShort()
        }
        data
    }
}
