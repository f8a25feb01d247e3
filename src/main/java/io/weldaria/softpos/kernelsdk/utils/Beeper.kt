/*
 * Synthesizes 16-bit mono sine tones at 8000 Hz and wraps each in a static AudioTrack set up for
 * notification use. Each getter builds its track once through createTrack, passing a frequency, a
 * length in seconds and one of two sample generators, then caches the result. createTrack sizes
 * the sample array, has the generator fill it, and writes the whole array into the track before
 * returning it.
 */
package io.weldaria.softpos.kernelsdk.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.sin

/**
 * Builds short beep tones as static [AudioTrack]s. Each track is created on first
 * use and reused afterwards.
 *
 * Two tones are available:
 *  - a single 1500 Hz tone,
 *  - a 750 Hz tone split into two pulses by a silent gap.
 */
@Suppress("ktlint")
internal object Beeper {

    /**
     * Stays null until the matching getter first runs; every later call returns the same track.
     */
    private var shortBeepTrack: AudioTrack? = null
    private var longBeepTrack: AudioTrack? = null

    /** Single, higher-pitched tone. */
    @JvmStatic
    fun getShortBeep(): AudioTrack = shortBeepTrack ?: createTrack(1500, 0.1f, singleToneGenerator).also { shortBeepTrack = it }

    /** Two-pulse, lower-pitched tone. */
    @JvmStatic
    fun getLongBeep(): AudioTrack = longBeepTrack ?: createTrack(750, 0.3f, doubleToneGenerator).also { longBeepTrack = it }

    /**
     * Writes a full-scale sine into every slot; i divided by (8000 / freq) counts tone periods, so
     * at 1500 Hz one period spans about 5.33 samples.
     */
    private val singleToneGenerator: (Int, Int) -> ShortArray = { numSamples, freqOfTone ->
        val sample = DoubleArray(numSamples)
        val generatedSnd = ShortArray(numSamples)
        val sampleRateHertz = 8000.0
        for (i in 0 until numSamples) {
            sample[i] = sin(2 * PI * i / (sampleRateHertz / freqOfTone))
            generatedSnd[i] = (sample[i] * Short.MAX_VALUE).toInt().toShort()
        }
        generatedSnd
    }

    /**
     * Only the first half of the array is written, so the tone is followed by silence; inside that
     * half, indices whose fraction lies in 0.33..0.66 stay zero, giving two pulses. Example: 4800
     * slots give length 2400, and about indices 792 to 1584 stay silent.
     */
    private val doubleToneGenerator: (Int, Int) -> ShortArray = { numSamples, freqOfTone ->
        val sample = DoubleArray(numSamples)
        val generatedSnd = ShortArray(numSamples)
        val sampleRateHertz = 8000.0
        val length = numSamples / 2
        for (i in 0 until length) {
            val progress = i.toFloat() / length
            if (progress in 0.33f..0.66f) continue // silent gap in the middle
            sample[i] = sin(2 * PI * i / (sampleRateHertz / freqOfTone))
            generatedSnd[i] = (sample[i] * Short.MAX_VALUE).toInt().toShort()
        }
        generatedSnd
    }

    private fun createTrack(
        freqInHz: Int,
        beepLength: Float,
        pickGenerator: (Int, Int) -> ShortArray,
    ): AudioTrack {
        val sampleRateHertz = 8000.0f
        val channelCount = 1
        val bytesPerSample = 2
        // Examples: 0.1 s gives 0.1 × 8000 × 1 × 2 = 1600, and 0.3 s gives 4800; this number is
        // then used as a count of shorts.
        val numSamples = (beepLength * sampleRateHertz * channelCount * bytesPerSample).toInt()
        val minBuffSize = AudioTrack.getMinBufferSize(
            sampleRateHertz.toInt(),
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // The count is raised to the platform minimum when smaller, and it sets both the generated
        // array's length and the buffer size given to the track.
        val bufferSize = if (numSamples < minBuffSize) minBuffSize else numSamples
        val generatedSnd = pickGenerator(bufferSize, freqInHz)
        val audioAttributes =
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        val audioFormat =
            AudioFormat.Builder()
                .setSampleRate(sampleRateHertz.toInt())
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build()
        // In MODE_STATIC the whole array is written once, right after construction, so the track
        // can play without streaming; session id 0 asks the platform to generate one.
        return AudioTrack(
            audioAttributes,
            audioFormat,
            generatedSnd.size,
            AudioTrack.MODE_STATIC,
            0,
        ).apply { write(generatedSnd, 0, generatedSnd.size) }
    }
}
