/*
 * Plays short generated sine tones as audio feedback: one higher tone for success and a lower tone
 * played twice for errors. Each tone is built once into a static AudioTrack, cached in successBeep
 * or errorBeep, and replayed by rewinding it. A token per kind lets repeated calls with the same
 * token be skipped. release() frees both tracks and clears the tokens, and the next call builds
 * them again.
 */
package io.weldaria.softpos.reader_ui.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.math.max
import kotlin.math.sin

object Beeper {

    fun playSuccessBeep(token: String? = null) {
        if (token != null && token == lastSuccessToken) {
            Log.i(LOG_TAG, "beep type=success suppressed-duplicate token=$token")
            return
        }
        // A null token is stored too, so after a null call the same non-null token plays again
        // once.
        lastSuccessToken = token
        Log.i(LOG_TAG, "beep type=success")
        val track = successBeep ?: generateTone(1500, 0.1f).also { successBeep = it }
        playOnce(track)
    }


    /**
     * Plays the error tone twice with a brief gap, so it sounds different from the single-tone success beep.
     */
    fun playErrorBeep(token: String? = null) {
        if (token != null && token == lastErrorToken) {
            Log.i(LOG_TAG, "beep type=error suppressed-duplicate token=$token")
            return
        }
        lastErrorToken = token
        Log.i(LOG_TAG, "beep type=error")
        val track = errorBeep ?: generateTone(600, 0.12f).also { errorBeep = it }
        playOnce(track)
        val second = track
        // The second play is posted to the main looper 180 ms later on the same track, and
        // playOnce rewinds it before playing.
        mainHandler.postDelayed({ playOnce(second) }, ERROR_BEEP_GAP_MS)
    }

    private fun playOnce(track: AudioTrack) {
        // A static track keeps its data, so stopping it and rewinding to frame 0 replays it from
        // the start. Each step's exception is swallowed, so a beep never throws to the caller.
        runCatching { track.stop() }
        runCatching { track.setPlaybackHeadPosition(0) }
        runCatching { track.play() }
    }

    fun release() {
        successBeep?.release()
        successBeep = null
        errorBeep?.release()
        errorBeep = null
        lastSuccessToken = null
        lastErrorToken = null
    }

    private fun generateTone(frequency: Int, duration: Float): AudioTrack {
        // Example: success at 1500 Hz for 0.1 gives 0.1 × 8000 × 2 = 1600 samples, raised to the
        // platform's minimum buffer size if that is larger.
        val samples = (duration * SAMPLE_RATE * 2).toInt()
        val numBytes = max(samples, AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT))

        val audioData = ShortArray(numBytes)
        for (i in audioData.indices) {
            val sample = sin(i * (2.0 * Math.PI) / (SAMPLE_RATE.toDouble() / frequency))
            audioData[i] = (sample * Short.MAX_VALUE).toInt().toShort()
        }

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        val audioFormat = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build()

        return AudioTrack(
            audioAttributes, audioFormat, numBytes,
            AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE
        ).also { it.write(audioData, 0, numBytes) }
    }

    private const val LOG_TAG = "WeldariaBeeper"
    private const val ERROR_BEEP_GAP_MS = 180L
    private val mainHandler = Handler(Looper.getMainLooper())
    private const val SAMPLE_RATE = 8000
    private var successBeep: AudioTrack? = null
    private var errorBeep: AudioTrack? = null

    // Token bookkeeping: if the host calls playSuccessBeep("approved") twice in a row, the second
    // call is suppressed so the beep only plays on real state changes. Null token = always play.
    private var lastSuccessToken: String? = null
    private var lastErrorToken: String? = null
}
