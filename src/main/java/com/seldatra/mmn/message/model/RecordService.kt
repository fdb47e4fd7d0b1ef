package com.seldatra.mmn.message.model

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/** Records a voice clip from the microphone into an AMR file in the cache folder. */
class RecordService(private val context: Context) {

    private var recorder: MediaRecorder? = null

    private var file: File? = null

    fun start() {
        val target = File(context.cacheDir, "voice_" + System.currentTimeMillis() + ".amr")
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder.setOutputFile(target.absolutePath)
        mediaRecorder.prepare()
        mediaRecorder.start()
        recorder = mediaRecorder
        file = target
    }

    /** Stops recording; the recorded file, which is gone when nothing was captured. */
    fun stop(): File {
        recorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // Stopped before any audio was captured: the file holds no clip.
                file?.delete()
            } finally {
                it.release()
            }
        }
        recorder = null
        return file!!
    }
}
