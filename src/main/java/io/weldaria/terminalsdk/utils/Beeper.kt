/*
 * Synthesizes two short notification tones as 16-bit mono PCM at 8000 Hz and keeps each in a
 * static AudioTrack. getBeep and doubleBeep build their track on first access through createTrack,
 * then reuse that same track. createTrack sizes the buffer, fills it with one of the two generator
 * lambdas and writes it once. stopAll halts both tracks and rewinds them to the start.
 */
package io.weldaria.terminalsdk.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.sin

object Beeper {
    private var beepTrack: AudioTrack? = null
    private var doubleBeepTrack: AudioTrack? = null

    private val sineToneGenerator:(Int, Int)-> ShortArray = { sampleCount, frequencyHz ->
        val sampleRate = 8000
        val samples = DoubleArray(sampleCount)
        val buffer = ShortArray(sampleCount)

        for (i in 0 until sampleCount) {
            // t counts wave cycles as i * frequencyHz / 8000, so at 1500 Hz one cycle spans about
            // 5.3 samples.
            val t = i / (sampleRate.toDouble() / frequencyHz)
            samples[i] = sin(2.0 * PI * t)
            buffer[i] = (samples[i] * Short.MAX_VALUE).toInt().toShort()
        }
        buffer
    }

    private val fadingToneGenerator: (Int,Int) -> ShortArray = { sampleCount, frequencyHz ->
        val sampleRate = 8000
        val samples = DoubleArray(sampleCount)
        val buffer = ShortArray(sampleCount)
        
        for (i in 0 until sampleCount/2 ) {
            // Calculate current progress through the tone
            val progress = i.toFloat() / (sampleCount/2)
            
            // Only the first half of the buffer is visited. Within it, the first and last thirds
            // carry the tone and the middle stays zero, giving two pulses with silence between
            // them and a silent second half. For 4800 samples there is tone below 792, silence up
            // to 1584, tone up to 2399, then silence.
            if (progress < 0.33f) {
                // First third: single tone
                val t = i / (sampleRate.toDouble() / frequencyHz)
                samples[i] = sin(2.0 * PI * t)
            } else if (progress > 0.66f) {
                // Last third: single tone
                val t = i / (sampleRate.toDouble() / frequencyHz)
                samples[i] = sin(2.0 * PI * t)
            }
            // ignore in - between
            
            buffer[i] = (samples[i] * Short.MAX_VALUE).toInt().toShort()
        }
        buffer
    }


    private fun createTrack(frequencyHz: Int,durationSeconds: Float,function: (Int,Int)-> ShortArray): AudioTrack {
        val sampleRate = 8000
        val minBufferSize = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        // The duration is multiplied by 8000 and by 2, so 0.1 s gives 1600, raised to the platform
        // minimum when that is larger. The generator receives this number as its sample count.
        val bufferSize = maxOf((durationSeconds * sampleRate * 2).toInt() , minBufferSize) // 2 bytes per sample

        val sineWave = function(bufferSize, frequencyHz)

        // MODE_STATIC plays from the buffer written once below.
        return AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
            AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build(),
            sineWave.size,
            AudioTrack.MODE_STATIC,
            AudioManager.AUDIO_SESSION_ID_GENERATE
        ).also { track ->
            track.write(sineWave, 0, sineWave.size)
        }
    }

    @JvmStatic
    fun getBeep(): AudioTrack {
        if (beepTrack == null) {
            beepTrack = createTrack(1500, 0.1f, sineToneGenerator)
        }
        return beepTrack!!
    }

    @JvmStatic
    val doubleBeep: AudioTrack
        get() {
            if (doubleBeepTrack == null) {
                doubleBeepTrack = createTrack(750, 0.3f, fadingToneGenerator)
            }
            return doubleBeepTrack!!
        }

    fun stopAll() {
        try {
            beepTrack?.apply {
                stop()
                // Rewinding the head to zero lets a static track play again from the start. Any
                // Throwable is swallowed, so the second track is still handled if the first fails.
                setPlaybackHeadPosition(0)
            }
        } catch (e: Throwable) {
        }
        

        try {
            doubleBeepTrack?.apply {
                stop()
                setPlaybackHeadPosition(0)
            }
        } catch (e: Throwable) {
        }
    }
}
