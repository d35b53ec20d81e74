/*
 * Records 16-bit PCM from the microphone, or feeds a WAV file's sample data in its place, into a
 * temporary file, and on stop splices that take into a base WAV file according to a Mode. start()
 * stores the settings, requests audio focus, measures the base file, builds an AudioRecord and
 * launches an IO coroutine that reads buffers into the temporary file and hands each buffer to
 * buffer listeners on the main thread. stop() fixes the stop time, cancels the job, releases the
 * AudioRecord and the service binding, then composes the files on an IO coroutine and returns to
 * the main thread to give back audio focus and the EventBus subscription. Listeners hear about
 * start, stop (with a CompositionInfo) and errors on the main thread.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.philips.dictation.speechlive.util.audio.WavFileUtil
import com.philips.dictation.speechlive.util.extensions.audioFocusToString
import com.philips.dictation.speechlive.util.extensions.writeFileOnInternalStorage
import com.philips.dictation.speechlive.util.services.RecordingService
import com.philips.dictation.speechlive.util.services.StopRecordingEvent
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.audio.AudioFileRecorder
import util.audio.AudioFileRecorder.AudioInput
import util.audio.AudioFileRecorder.BufferListener
import util.audio.AudioFileRecorder.CompositionInfo
import util.audio.AudioFileRecorder.Listener
import util.audio.AudioFileRecorder.Mode
import util.audio.AudioSettings
import util.audio.AudioType
import util.log.Logger

// 100 milliseconds
private const val EMPTY_AUDIO_DURATION_MS_THRESHOLD = 100

/**
 * Runs on the main thread once a stopped recording is composed: gives back the ringer mode, the
 * audio focus and the event subscription.
 */
private fun finishStop(recorder: AudioRecorder) {
    AudioRecorderStopTask(recorder).run()
}

/**
 * Runs on the main thread when the read loop ends; a negative AudioRecord code is an error that
 * is reported and stops the recorder.
 */
private fun onReadEnded(code: Int, recorder: AudioRecorder) {
    // Only negative values, the AudioRecord error codes, are reported; a read of 0 bytes ends the
    // loop without any error.
    if (code < 0) {
        AudioRecorderChunkReadError(code, recorder).run()
    }
}

/**
 * Also reacts to audio focus: losing focus in any form stops an active recording through
 * onStopEvent.
 */
internal class AudioRecorder(private val context: Context, logger: Logger?) : AudioFileRecorder,
    OnAudioFocusChangeListener {

    private var audioSettings: AudioSettings? = null
    /**
     * Internal so that AudioRecorderChunkReadError can log through it.
     */
    internal val logger: Logger? = logger
    private val wavFileUtil = WavFileUtil()
    /**
     * A new cache file per start() that holds raw PCM without a header; composition adds the
     * header or merges it, and stop() deletes whatever is left at this path afterwards.
     */
    private var tempFile: File? = null
    private var baseFile: File? = null
    /**
     * 1280 bytes of 16-bit mono audio at 16 kHz is 640 samples, that is 40 ms (16000 samples per
     * second times 2 bytes is 32000 bytes per second).
     */
    private val defaultBufferSize = 1280
    /**
     * Length of the base file in milliseconds, measured in start() before recording; the timing
     * getters and every composition branch use it.
     */
    private var baseFileDuration: Long = 0
    /**
     * Wall-clock time in milliseconds at which the current take started reading; 0 until the first
     * take starts.
     */
    private var recordingStartTime: Long = 0
    /**
     * Null while a take is running, so the timing getters use the current time; stop() sets it and
     * composition needs it to be set.
     */
    private var recordingStopTime: Long? = null
    /**
     * True only while the AudioRecord is in the recording state. Both read loops check it on every
     * pass, so stopping the AudioRecord ends them.
     */
    override val isRecording: Boolean
        get() = recorder?.recordingState == AudioRecord.RECORDSTATE_RECORDING

    /**
     * Position on the base file's timeline. Example: startTime 3000 and a take that has run for
     * 2500 ms gives 5500.
     */
    override val elapsedMilliseconds: Long
        get() = startTime + (recordingStopTime ?: System.currentTimeMillis()) - recordingStartTime

    /**
     * Predicted length of the resulting file. Example with a 10000 ms base, startTime 3000 and a
     * 2000 ms take: OVERWRITE gives max(5000, 10000) = 10000, OVERWRITE_AND_DELETE_REST gives
     * 5000, and APPEND or INSERT (the else branch) gives 12000.
     */
    override val durationMilliseconds: Long
        get() {
            // Wall-clock length of this take, or 0 before the microphone ever started. File input
            // sets recordingStartTime as well when it starts reading.
            val elapsed = if (recordingStartTime > 0) (recordingStopTime
                ?: System.currentTimeMillis()) - recordingStartTime else 0
            // Before start() the mode is null, which falls into the else branch.
            return when (mode) {
                Mode.OVERWRITE -> {
                    val duration = startTime + elapsed
                    if (duration < baseFileDuration) baseFileDuration else duration
                }

                Mode.OVERWRITE_AND_DELETE_REST -> startTime + elapsed
                else -> baseFileDuration + elapsed
            }
        }

    private var sampleRate = 16_000
    private var channels = 1
    /**
     * Holds bits per sample from AudioSettings and is passed to the WAV header and merge code. The
     * AudioRecord itself is always built with ENCODING_PCM_16BIT.
     */
    private var audioFormat = 16
    private var bufferSize = defaultBufferSize
    /**
     * Internal so that the helper classes can notify listeners; being a list, the same listener
     * added twice is called twice.
     */
    internal val listeners = ArrayList<Listener>()
    /**
     * Only the first buffer listener's preferredRecordingBufferSize affects the buffer size chosen
     * in start().
     */
    private val bufferListeners = ArrayList<BufferListener>()
    private var startTime: Long = 0
    /**
     * Replaced every time getAudioRecorder() builds a new instance; stop() stops and releases it
     * but keeps the reference.
     */
    private  var recorder: AudioRecord? = null
    /**
     * The last level computed by calculateVolumeAmplitude on the IO thread, returned for every
     * channel.
     */
    private var audioLevel = 0.0f
    private var recordingJob: Job? = null
    private var mode: Mode? = null
    private lateinit var recordingService: RecordingService
    /**
     * Becomes true only when onServiceConnected runs, not when bindService() is called, so stop()
     * unbinds only once the connection has been reported.
     */
    private var isServiceBound: Boolean = false

    /**
     * Requests full, lasting focus for speech. Pausing when ducked makes the system pass duck
     * losses to onAudioFocusChange instead of lowering volume, and that listener stops the
     * recording. Internal so that AudioRecorderStopTask can abandon the same request.
     */
    internal val focusRequest: AudioFocusRequestCompat =
        AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setWillPauseWhenDucked(true)
            .setOnAudioFocusChangeListener(this)
            .build()
    internal val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * A missing permission throws inside the try and is caught below, so callers never see the
     * exception. Listeners get onRecorderError and the method returns whatever the recorder field
     * already held, which may be an earlier instance or null.
     */
    fun getAudioRecorder(): AudioRecord? {
        try {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalStateException(
                    "Trying to initialize the recorder without having the Manifest.permission.RECORD_AUDIO permission!",
                )
            }
            // The microphone foreground-service permission is checked only on Android 14
            // (UPSIDE_DOWN_CAKE) and later.
            if (SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalStateException(
                    "Trying to initialize the recorder without having the Manifest.permission.FOREGROUND_SERVICE_MICROPHONE permission!",
                )
            }
            // Uses the sample rate, channel layout and buffer size that start() has just set.
            // Callers check the AudioRecord's state before using it.
            recorder = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate, getChannelConfig(), AudioFormat.ENCODING_PCM_16BIT, bufferSize,
            )
        } catch (e: Throwable) {
            listeners.forEach {
                it?.onRecorderError(
                    "Cannot initiate recorder with: $sampleRate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT: ${e.localizedMessage}",
                )
            }
        }
        return recorder
    }

    /**
     * Returns true only when the file did not exist, the type is WAV and no IOException occurred.
     * An existing file is left untouched and gives false, and so does any non-WAV type.
     */
    override fun createEmptyFile(filePath: String, audioSettings: AudioSettings): Boolean {
        logger?.d("createEmptyFile: $filePath")
        var fileCreated: Boolean
        val emptyAudioFile = File(filePath)
        if (emptyAudioFile.exists()) {
            logger?.d("Empty file already exist!")
            fileCreated = false
        } else {
            fileCreated = when (audioSettings.type) {
                AudioType.WAV -> {
                    try {
                        wavFileUtil.writeEmptyWavFile(emptyAudioFile)
                        // Its return value is ignored; success depends only on no IOException
                        // being thrown.
                        emptyAudioFile.createNewFile()
                        logger?.d("Empty WAV file size: ${emptyAudioFile.length()}")
                        true
                    } catch (e: IOException) {
                        logger?.d("Error creating empty wav file ${e.message}")

                        listeners.forEach {
                            it?.onRecorderError(
                                "Error creating empty wav file: ${e.localizedMessage}",
                            )
                        }
                        false
                    }
                }

                else -> {
                    false
                }
            }

        }
        return fileCreated
    }

    /**
     * The steps must run in this order: settings first, because the buffer size and AudioRecord
     * depend on them; then the base duration, because APPEND needs it for startTime; and the
     * AudioRecord must exist before either input starts.
     */
    override fun start(
        filePath: String,
        audioSettings: AudioSettings,
        mode: Mode,
        startTimeMilliseconds: Long,
        audioInput: AudioInput,
    ) {
        logger?.d("start")
        // Where on the base file's timeline the new take begins; APPEND later replaces it with the
        // base file's length.
        this.startTime = startTimeMilliseconds
        this.mode = mode
        this.audioSettings = audioSettings
        sampleRate = audioSettings.sampleRateHz
        channels = audioSettings.channels
        audioFormat = audioSettings.bitsPerSample
        logger?.d(
            "Starting with settings : startTime - $startTime, mode - $mode, sampleRate - $sampleRate, " +
                    "numOfChannels - $channels, audioFormat - $audioFormat",
        )
        // The result of the focus request is not checked; recording goes ahead either way.
        AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)

        tempFile = writeFileOnInternalStorage(
            context.cacheDir,
            "${UUID.randomUUID()}.${audioSettings.type.extension}",
        )
        baseFile = File(filePath)
        // Requires a readable duration for the path; composition later checks whether the file
        // actually exists.
        baseFileDuration = baseFile?.let { wavFileUtil.getDurationFromAudioFile(it) }!!
        logger?.d("Base file duration: $baseFileDuration")

        // getMinBufferSize returns a negative error code for parameters the device does not
        // support, in which case the max() below takes the other value.
        val minBufferSize = AudioRecord.getMinBufferSize(
            sampleRate,
            getChannelConfig(),
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // Example: a minimum of 1280 with no buffer listener gives 1280; a minimum of 640 with a
        // listener preferring 3200 gives 3200.
        bufferSize = Math.max(
            minBufferSize,
            bufferListeners.firstOrNull()?.preferredRecordingBufferSize ?: defaultBufferSize,
        )

        logger?.d("Recorder buffer size: $bufferSize")
        // The return value is not used; the method sets the recorder field, which the start
        // methods read.
        getAudioRecorder()

        // An append begins at the end of the base file, so elapsedMilliseconds and the reported
        // start count from there.
        if (mode == Mode.APPEND) {
            this.startTime = baseFileDuration
        }

        when (audioInput) {
            is AudioInput.MicrophoneInput -> {
                startRecordingWithMicrophone()
            }

            is AudioInput.FileInput -> {
                startReadingAudioFile(audioInput.absolutePath, audioInput.iterationCount)
            }

            else -> logger?.w("Unhandled audio input $audioInput")
        }
    }

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older versions always
     * pass.
     */
    private fun hasBluetoothPermission(): Boolean =
        SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED

    /**
     * The stop time is fixed first so the timing getters and composition see a final take length.
     * Ending the AudioRecord also ends the read loops through isRecording. Composition then runs
     * off the main thread, and finishStop runs on the main thread in all cases, even when
     * composition throws.
     */
    override fun stop() {
        logger?.d("stop")
        recordingStopTime = System.currentTimeMillis()

        recordingJob?.cancel()

        recorder?.apply {
            // Only an initialized AudioRecord is stopped and released; an uninitialized one is
            // left as it is.
            if (state == AudioRecord.STATE_INITIALIZED) {
                stop()
                release()
            }
        }
        if (isServiceBound) {
            unbindService()
            isServiceBound = false
        }
        // Bluetooth SCO is stopped on every stop, whether or not start turned it on.
        audioManager.stopBluetoothSco()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                composeAudioFiles()
            } catch (e: Exception) {
                logger?.e("Failed during composeAudioFiles: ${e.localizedMessage}")
            } finally {
                // Runs whether composition succeeded or not. After a successful rename into the
                // base file, nothing is left at this path to delete.
                tempFile?.delete()
                withContext(Dispatchers.Main) {  // Ensure finishStop is called on the main thread
                    finishStop(this@AudioRecorder)
                }

            }
        }

    }

    /**
     * The channel is ignored; every channel gets the same level.
     */
    override fun getAudioLevel(channel: Int): Float {
        return audioLevel
    }

    override fun addListener(listener: Listener) {
        logger?.d("addListener")
        listeners.add(listener)
    }

    override fun removeListener(listener: Listener) {
        logger?.d("removeListener")
        listeners.remove(listener)
    }

    override fun addBufferListener(listener: BufferListener) {
        logger?.d("addBufferListener")
        bufferListeners.add(listener)
    }

    override fun removeBufferListener(listener: BufferListener) {
        logger?.d("removeBufferListener")
        bufferListeners.remove(listener)
    }

    /**
     * Reads up to bufferSize bytes per pass, computes the level, appends the bytes to the
     * temporary file and hands a copy to buffer listeners. The withContext call suspends the loop
     * until listeners return, so slow listeners slow down reading.
     */
    private suspend fun writeAudioDataToFile() {
        val filePathDataStream = tempFile ?: return
        FileOutputStream(filePathDataStream).use { fos ->
            val buffer = ByteArray(bufferSize)
            while (isRecording) {
                val bytesRead = recorder!!.read(buffer, 0, bufferSize)

                if (bytesRead > 0) {
                    // A separate copy of just the bytes read, because the read buffer is reused on
                    // the next pass.
                    val data = buffer.copyOfRange(0, bytesRead)
                    try {
                        calculateVolumeAmplitude(data)
                        fos.write(data)
                        withContext(Dispatchers.Main) {
                            bufferListeners.forEach { it?.onBuffered(data) }
                        }
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            logger?.e("IOException ${e.message}")
                            logger?.e("writing audio file to stream failed: ${e.message}")
                            listeners.forEach {
                                it?.onRecorderError(
                                    "Writing audio stream to file failed: ${e.message}",
                                )
                            }
                            // Stopping from the main thread ends the loop on its next isRecording
                            // check and composes whatever was written so far.
                            stop()
                        }
                    }
                } else {
                    // A result of 0 or less ends the loop; only negative results are reported,
                    // through onReadEnded.
                    withContext(Dispatchers.Main) {
                        onReadEnded(bytesRead, this@AudioRecorder)
                    }
                    break
                }
            }
        }
    }

    /**
     * Works on single bytes, not on 16-bit samples, so each term is between 0 and 128. The log10
     * and pow steps cancel each other out, leaving the mean absolute byte value divided by 100.
     * Example: a mean of 50 gives about 33.98 dB and a level of 0.5. An all-zero buffer gives
     * -Infinity dB and a level of 0.
     */
    private fun calculateVolumeAmplitude(data: ByteArray) {
        var sum: Long = 0
        data.forEach { sum += Math.abs(it.toLong()) }
        val average = sum.toDouble() / data.size

        val volume = 20.0 * log10(average)
        val rms = 10.0.pow(volume / 20.0).toFloat()
        this.audioLevel = rms / 100
        logger?.d("volume: $volume, audioLevel: $audioLevel")
    }

    /**
     * A new cache file with a random name and the extension of the current settings' type, used
     * for trimmed pieces and merge output.
     */
    private fun newCacheFile(): File? {
        return writeFileOnInternalStorage(
            context.cacheDir,
            "${UUID.randomUUID()}.${audioSettings?.type?.extension}",
        )
    }

    /**
     * Picks one of three paths: no base file, where the take becomes the file; a base of at most
     * 100 ms, where the take replaces it; otherwise the mode decides how the base is cut and
     * joined with the take. Every path that succeeds reports onRecordingStopped on the main
     * thread.
     */
    private suspend fun composeAudioFiles() {
        if (baseFile == null || tempFile == null) {
            withContext(Dispatchers.Main) {
                val error = "Trying to compose parts of audio when both " +
                        "the base file and the temp file are null!"
                listeners.forEach { it?.onRecorderError(error) }
                logger?.e(error)
            }
            return
        }

        if (baseFile?.exists() == false) {
            withContext(Dispatchers.Main) {
                logger?.d("Base file does not exist, we will create it.")
            }
            // The temporary file holds headerless PCM, so it gets a WAV header before it takes the
            // base file's name.
            wavFileUtil.writeHeaderToAudioFile(tempFile!!, sampleRate, channels, audioFormat)
            // The target is deleted first because File.renameTo can fail when the destination
            // exists on some platforms.
            baseFile!!.delete()
            tempFile!!.renameTo(baseFile!!)
            val compositionInfo = CompositionInfo(
                totalDurationMilliseconds = durationMilliseconds,
                startedAtMilliseconds = 0,
                stoppedAtMilliseconds = durationMilliseconds,
            )
            withContext(Dispatchers.Main) {
                listeners.forEach { it?.onRecordingStopped(compositionInfo, false) }
            }
            return
        }

        // Take length from wall-clock times, not from the number of bytes written. stop() sets
        // recordingStopTime before composition starts.
        val tempFileDuration = recordingStopTime!! - recordingStartTime
        withContext(Dispatchers.Main) {
            logger?.d("Temp file length: ${tempFile?.length()}")
            logger?.d("Temp file duration $tempFileDuration")
            logger?.d("Audio mode: $mode")
        }

        // A base file of 100 ms or less counts as empty and is replaced by the take, with the
        // take's position reported from startTime.
        if (baseFileDuration <= 100) {
            withContext(Dispatchers.Main) {
                logger?.d("Base audio is empty, replace it with our temp file")
                logger?.d("Base audio length: ${baseFile?.length()}")
                logger?.d("Temp audio length: ${tempFile?.length()}")
            }
            wavFileUtil.writeHeaderToAudioFile(tempFile!!, sampleRate, channels, audioFormat)
            baseFile!!.delete()
            tempFile!!.renameTo(baseFile!!)

            val compositionInfo = CompositionInfo(
                totalDurationMilliseconds = durationMilliseconds,
                startedAtMilliseconds = startTime,
                stoppedAtMilliseconds = (startTime + tempFileDuration),
            )

            withContext(Dispatchers.Main) {
                logger?.d("Moved combined file to final directory")
                listeners.forEach { it?.onRecordingStopped(compositionInfo, false) }
            }
            return
        } else {
            when (mode) {
                // This exception is thrown on the IO coroutine and caught in stop(), which only
                // logs it; listeners are not told.
                null -> throw IllegalStateException("The recorder mode is null!")
                Mode.UNKNOWN -> {
                    withContext(Dispatchers.Main) {
                        logger?.e("Mode UNKNOWN not handled!")
                        listeners.forEach { it?.onRecorderError("Mode UNKNOWN not handled!") }
                    }
                    return
                }
                // Joins base and take in that order; the reported stop point equals the new total
                // length (base plus take).
                Mode.APPEND -> {
                    val combinedFile = newCacheFile()
                    withContext(Dispatchers.Main) {
                        logger?.d("Merging base and temp audio file")
                    }
                    // When merging fails, mergeAudioFiles has already reported the error and no
                    // onRecordingStopped is sent.
                    if (!mergeAudioFiles(
                            combinedFile!!,
                            arrayListOf(baseFile!!, tempFile!!),
                        )
                    ) {
                        return
                    }
                    val compositionInfo = CompositionInfo(
                        totalDurationMilliseconds = durationMilliseconds,
                        startedAtMilliseconds = startTime,
                        stoppedAtMilliseconds = durationMilliseconds,
                    )
                    withContext(Dispatchers.Main) {
                        logger?.d("Moved combined file to final directory")
                        listeners.forEach {
                            it?.onRecordingStopped(compositionInfo, false)
                        }
                    }
                    return
                }
                // Splits the base at startTime and puts the take in between. Example: base 10000,
                // startTime 4000, take 2000 gives 0–4000, the take, then 4000–10000, so 12000 in
                // total, reported as 4000 to 6000.
                Mode.INSERT -> {
                    val combinedFile = newCacheFile()
                    val startOfBaseFile = newCacheFile()
                    val endOfBaseFile = newCacheFile()
                    wavFileUtil.trimAudioFile(
                        baseFile!!,
                        startOfBaseFile,
                        0f,
                        startTime.toFloat(),
                        logger,
                    )
                    wavFileUtil.trimAudioFile(
                        baseFile!!,
                        endOfBaseFile,
                        startTime.toFloat(),
                        baseFileDuration.toFloat(),
                    )

                    if (!mergeAudioFiles(
                            combinedFile!!,
                            arrayListOf(startOfBaseFile!!, tempFile!!, endOfBaseFile!!),
                        )
                    ) {
                        return
                    }
                    // Only the two trimmed pieces are deleted here; the temporary file is removed
                    // by stop().
                    startOfBaseFile.delete()
                    endOfBaseFile.delete()
                    val compositionInfo = CompositionInfo(
                        totalDurationMilliseconds = durationMilliseconds,
                        startedAtMilliseconds = startTime,
                        stoppedAtMilliseconds = (startTime + tempFileDuration),
                    )
                    withContext(Dispatchers.Main) {
                        logger?.d("Moved combined file to final directory")
                        listeners.forEach {
                            it?.onRecordingStopped(compositionInfo, false)
                        }
                    }
                    return
                }
                Mode.OVERWRITE -> {
                    val combinedFile = newCacheFile()
                    // How much of the base lies after the insertion point. Example: base 10000 and
                    // startTime 4000 give 6000.
                    val lengthToBeReplaced = baseFileDuration - startTime
                    val audioList = ArrayList<File>()
                    // Example with 6000 left: an 8000 ms take goes past the end, so only the head
                    // 0–4000 plus the take are kept (12000); a 2000 ms take keeps 0–4000, the take
                    // and the base from 6000 to 10000 (10000 in total).
                    if (tempFileDuration > lengthToBeReplaced) {
                        val startOfBaseFile = newCacheFile()
                        wavFileUtil.trimAudioFile(
                            baseFile!!,
                            startOfBaseFile,
                            0f,
                            startTime.toFloat(),
                        )
                        audioList.add(startOfBaseFile!!)
                        audioList.add(tempFile!!)
                    } else {
                        val startOfBaseFile = newCacheFile()
                        wavFileUtil.trimAudioFile(
                            baseFile!!,
                            startOfBaseFile,
                            0f, startTime.toFloat(),
                        )
                        val endOfBaseFile = newCacheFile()
                        wavFileUtil.trimAudioFile(
                            baseFile!!,
                            endOfBaseFile,
                            startTime.toFloat() + tempFileDuration,
                            baseFileDuration.toFloat(),
                        )
                        audioList.add(startOfBaseFile!!)
                        audioList.add(tempFile!!)
                        audioList.add(endOfBaseFile!!)
                    }
                    if (!mergeAudioFiles(combinedFile!!, audioList)) {
                        return
                    }
                    // Deletes every piece, including the temporary file, once the merged result
                    // has replaced the base.
                    audioList.forEach { it.delete() }
                    val compositionInfo = CompositionInfo(
                        totalDurationMilliseconds = durationMilliseconds,
                        startedAtMilliseconds = startTime,
                        stoppedAtMilliseconds = (startTime + tempFileDuration),
                    )
                    withContext(Dispatchers.Main) {
                        logger?.d("Moved combined file to final directory")
                        listeners.forEach {
                            it?.onRecordingStopped(compositionInfo, false)
                        }
                    }
                    return
                }
                // Both branches build the same list, the base head up to startTime plus the take,
                // so whatever followed the take is dropped. Example: startTime 4000 and a 2000 ms
                // take give 6000.
                Mode.OVERWRITE_AND_DELETE_REST -> {
                    val combinedFile = newCacheFile()
                    val lengthToBeReplaced = baseFileDuration - startTime
                    val audioList = ArrayList<File>()
                    if (tempFileDuration > lengthToBeReplaced) {
                        val startOfBaseFile = newCacheFile()
                        wavFileUtil.trimAudioFile(
                            baseFile!!,
                            startOfBaseFile,
                            0f,
                            startTime.toFloat(),
                        )
                        audioList.add(startOfBaseFile!!)
                        audioList.add(tempFile!!)
                    } else {
                        val startOfBaseFile = newCacheFile()
                        wavFileUtil.trimAudioFile(
                            baseFile!!,
                            startOfBaseFile,
                            0f,
                            startTime.toFloat(),
                        )
                        audioList.add(startOfBaseFile!!)
                        audioList.add(tempFile!!)
                    }
                    if (!mergeAudioFiles(combinedFile!!, audioList)) {
                        return
                    }
                    audioList.forEach { it.delete() }
                    val compositionInfo = CompositionInfo(
                        totalDurationMilliseconds = durationMilliseconds,
                        startedAtMilliseconds = startTime,
                        stoppedAtMilliseconds = (startTime + tempFileDuration),
                    )
                    withContext(Dispatchers.Main) {
                        logger?.d("Moved combined file to final directory")
                        listeners.forEach {
                            it?.onRecordingStopped(compositionInfo, false)
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * Returns true once combining, deleting the base and renaming finish without a file exception.
     * Only FileNotFoundException and IOException are caught; any other exception goes up to
     * stop()'s catch.
     */
    private suspend fun mergeAudioFiles(outputFile: File, audioList: ArrayList<File>): Boolean {
        var success = false
        try {
            wavFileUtil.combineAudioFiles(audioList, outputFile, sampleRate, channels, audioFormat)
            baseFile!!.delete()
            outputFile.renameTo(baseFile!!)
            success = true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                listeners.forEach {
                    it?.onRecorderError(
                        "Unable to compose asset track: ${e.localizedMessage}",
                    )
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                listeners.forEach {
                    it?.onRecorderError(
                        "Unable to compose asset track: ${e.localizedMessage}",
                    )
                }
            }
        }
        return success
    }

    private fun getChannelConfig(): Int {
        // A value of 1 means mono; any other value, including 0, means stereo.
        return if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
    }

    // region AudioManager callbacks
    override fun onAudioFocusChange(focusChange: Int) {
        // Any kind of focus loss, including transient and duck losses, stops an active recording;
        // focus gains are only logged.
        logger?.d("onAudioFocusChange - ${audioFocusToString(focusChange)}")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
            -> onStopEvent(null)
        }
    }
    // endregion

    // region EventBus callbacks
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopEvent(event: StopRecordingEvent?) {
        // Registered with EventBus in start(), so a StopRecordingEvent posted anywhere stops an
        // active recording on the main thread. When not recording it does nothing, so repeated
        // events have no effect.
        logger?.d("onStopEvent")
        if (isRecording) {
            logger?.d("Stopping recording")
            stop()
        }
    }
    // endregion

    // region Service callbacks
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            logger?.d("ServiceConnection - connected to service.")
            // Cast the IBinder to get the RecordingService instance
            val binder: RecordingService.MyBinder = iBinder as RecordingService.MyBinder
            recordingService = binder.getService()
            isServiceBound = true
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            logger?.d("ServiceConnection - disconnected from service.")
            // Clearing the flag keeps stop() from unbinding a connection that the system has
            // already dropped.
            isServiceBound = false
        }
    }

    private fun bindService() {
        val bindIntent = Intent(context, RecordingService::class.java)
        // Binding is asynchronous: BIND_AUTO_CREATE creates the service if needed, and
        // isServiceBound is set only when the connection callback arrives.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindService() {
        val unbindIntent = Intent(context, RecordingService::class.java)
        context.unbindService(serviceConnection)
    }
    // endregion

    // region Recording
    private fun startNewRecordingJob(): Job =
        GlobalScope.launch(Dispatchers.IO) {
            // Runs in GlobalScope on IO, so it is not tied to any lifecycle; recordingJob is the
            // only handle that can cancel it.
            writeAudioDataToFile()
        }

    private fun startNewReadingAudioFileJob(absolutePath: String, numIterations: Int): Job =
        GlobalScope.launch(Dispatchers.IO) {
            readAndWriteAudioFromFile(absolutePath, numIterations)
        }

    private fun startRecordingWithMicrophone() {
        logger?.i("Start recording with microphone")
        // Starts Bluetooth SCO when it is off and permitted, so a connected headset microphone can
        // be used.
        if (!audioManager.isBluetoothScoOn && hasBluetoothPermission()) {
            audioManager.startBluetoothSco()
        }

        val localRecorder = recorder

        if (localRecorder?.state == AudioRecord.STATE_INITIALIZED) {
            try {
                // The service is bound before recording begins and unbound in stop().
                bindService()

                // Timestamps are set just before startRecording so the take length covers the
                // whole time audio is being captured.
                recordingStartTime = System.currentTimeMillis()
                recordingStopTime = null

                // Cancels a job left from an earlier start so that only one loop writes into the
                // temporary file.
                recordingJob?.cancel()

                localRecorder.startRecording()
                recordingJob = startNewRecordingJob()

                listeners.forEach { it?.onRecordingStarted() }
            } catch (error: IllegalStateException) {
                logger?.e("startRecording() failed" + error.message)
                listeners.forEach { it?.onRecorderError(error.message.toString()) }
            }
        } else {
            listeners.forEach { it?.onRecorderError("cannot initiate recorder with: $sampleRate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT") }
        }

        // Registers even when starting failed; the check is needed because EventBus rejects
        // registering the same subscriber twice. finishStop unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun startReadingAudioFile(absolutePath: String, iterationCount: Int) {
        logger?.i("Start reading audio file")
        val localRecorder = recorder
        // File input still needs an initialized AudioRecord and starts it, because the read loop
        // runs only while isRecording, which reads the AudioRecord's state. No service is bound
        // and no Bluetooth SCO is started here.
        if (localRecorder?.state == AudioRecord.STATE_INITIALIZED) {
            try {
                recordingJob?.cancel()

                recordingStartTime = System.currentTimeMillis()
                recordingStopTime = null

                localRecorder.startRecording()
                recordingJob = startNewReadingAudioFileJob(absolutePath, iterationCount)

                listeners.forEach { it?.onRecordingStarted() }
            } catch (error: IllegalStateException) {
                logger?.e("startReading failed" + error.message)
                listeners.forEach { it?.onRecorderError(error.message.toString()) }
            }
        } else {
            listeners.forEach { it?.onRecorderError("cannot initiate recorder with: $sampleRate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT") }
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Copies the input file's data iterationCount times into the temporary file in bufferSize
     * chunks, pausing 400 ms after each. Example: 1280 bytes at 16 kHz mono is 40 ms of audio
     * every 400 ms, slower than real time. An iterationCount of 0 writes nothing. Every path ends
     * with stop(), which composes the take like a microphone recording.
     */
    private suspend fun readAndWriteAudioFromFile(path: String, iterationCount: Int) {
        val inputFile = File(path)
        if (!inputFile.exists()) {
            withContext(Dispatchers.Main) {
                logger?.e("Input file does not exist: $path")
                listeners.forEach { it?.onRecorderError("Input file does not exist: $path") }
                stop()
            }
            return
        }
        val filePathDataStream = tempFile
        try {
            // With no temporary file nothing is written, but stop() below still runs.
            if (filePathDataStream != null) {
                FileOutputStream(filePathDataStream).use { fos ->
                    for (i in 0 until iterationCount) {
                        FileInputStream(inputFile).use { fis ->
                            fis.skip(44) // Skip the 44 header bytes typical for WAV files
                            while (isRecording) {
                                val buffer = getBuffer(fis) ?: break
                                fos.write(buffer)
                                withContext(Dispatchers.Main) {
                                    bufferListeners.forEach { it?.onBuffered(buffer) }
                                }
                                // delay can be cancelled, so cancelling recordingJob in stop()
                                // ends the loop here.
                                delay(400L)
                            }
                        }
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            withContext(Dispatchers.Main) {
                logger?.e("FileNotFoundException while reading: ${e.message}")
                listeners.forEach { it?.onRecorderError("File not found: ${e.localizedMessage}") }
                stop()
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                logger?.e("IOException while reading: ${e.message}")
                listeners.forEach { it?.onRecorderError("Error reading file: ${e.localizedMessage}") }
                stop()
            }
        }
        // Reached after all iterations or after an error, so a file-fed take stops and is composed
        // on its own.
        withContext(Dispatchers.Main) {
            stop()
        }
    }

    /**
     * Returns the whole buffer whenever at least one byte was read; a return of -1 at the end of
     * the file gives null, which ends the inner loop.
     */
    @Throws(IOException::class)
    private fun getBuffer(fis: FileInputStream): ByteArray? {
        val buffer = ByteArray(bufferSize)
        val bytesRead = fis.read(buffer)
        return if (bytesRead > 0) buffer else null
    }
    // endregion
}
