/*
 * One shared instance. start opens the microphone and starts a worker thread that reads 100 ms
 * chunks into a growing array; stop or cancel ends the thread and frees the recorder. The volatile
 * recording flag tells the worker to quit. The array and its size are shared with callers, so
 * every access holds lock.
 */
package com.baidu.newbridge

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper

/**
 * The microphone of the hold-to-talk input: records 16 kHz mono 16-bit audio with AudioRecord on
 * its own thread, reports the loudness while recording, and hands the audio over when stopped.
 */
class RecordManager private constructor() {

    /**
     * level is the loudness of the last 100 ms, 0..100.
     */
    interface RecordListener {
        fun onVolume(level: Int)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    private var samples = ShortArray(0)
    private var size = 0

    @Volatile
    private var recording = false

    fun isRecording(): Boolean {
        return recording
    }

    /**
     * False when the microphone cannot be opened (no permission or busy).
     */
    fun start(listener: RecordListener?): Boolean {
        // A second start during a recording keeps the running one, and the first listener stays in
        // use.
        if (recording) {
            return true
        }
        val minBuffer = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // The size is in bytes: SAMPLE_RATE / 5 * 2 is 6400 bytes, which is 3200 samples or 200
        // ms, unless the platform minimum is larger.
        val record = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer, SAMPLE_RATE / 5 * 2)
            )
        } catch (e: Exception) {
            return false
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            // Released at once so a recorder that failed to initialize does not keep the
            // microphone.
            record.release()
            return false
        }
        try {
            record.startRecording()
        } catch (e: Exception) {
            record.release()
            return false
        }
        synchronized(lock) {
            // Room for 10 s, which is 160000 samples; audio from an earlier session is dropped
            // here.
            samples = ShortArray(SAMPLE_RATE * 10)
            size = 0
        }
        audioRecord = record
        // Set before the worker starts; otherwise readLoop would see false and exit at once.
        recording = true
        val worker = Thread({ readLoop(record, listener) }, "record")
        thread = worker
        worker.start()
        return true
    }

    /**
     * Stops recording and returns what was recorded (empty when nothing was).
     */
    fun stop(): ShortArray {
        finishRecording()
        synchronized(lock) {
            return samples.copyOf(size)
        }
    }

    /**
     * Stops recording and drops the audio.
     */
    fun cancel() {
        finishRecording()
        synchronized(lock) {
            // Only size is cleared, so a stop after this returns an empty array.
            size = 0
        }
    }

    fun getSampleRate(): Int {
        return SAMPLE_RATE
    }

    private fun finishRecording() {
        if (!recording) {
            return
        }
        recording = false
        // The worker leaves its loop after the read in progress, and the join waits up to 500 ms
        // for that before the recorder is stopped and released.
        thread?.join(500)
        thread = null
        val record = audioRecord
        audioRecord = null
        try {
            record?.stop()
        } catch (e: Exception) {
        }
        record?.release()
    }

    private fun readLoop(record: AudioRecord, listener: RecordListener?) {
        val buffer = ShortArray(SAMPLE_RATE / 10)
        while (recording) {
            val read = record.read(buffer, 0, buffer.size)
            if (read <= 0) {
                // Nothing to read yet; wait a little instead of spinning.
                Thread.sleep(20)
                continue
            }
            synchronized(lock) {
                if (size + read > samples.size) {
                    // Grows by doubling: after 10 s, 160000 + 1600 exceeds 160000 and the array
                    // becomes 320000.
                    samples = samples.copyOf(maxOf(samples.size * 2, size + read))
                }
                System.arraycopy(buffer, 0, samples, size, read)
                size += read
            }
            if (listener != null) {
                var sum = 0.0
                for (i in 0 until read) {
                    sum += buffer[i].toDouble() * buffer[i]
                }
                // Root mean square of the chunk, scaled so that an RMS of 4000 gives 50 and 8000
                // or more gives 100.
                val level = (Math.sqrt(sum / read) * 100 / 8000).toInt().coerceIn(0, 100)
                mainHandler.post { listener.onVolume(level) }
            }
        }
    }

    companion object {
        const val SAMPLE_RATE = 16000
        private val instance = RecordManager()

        @JvmStatic
        fun getInstance(): RecordManager {
            return instance
        }
    }
}
