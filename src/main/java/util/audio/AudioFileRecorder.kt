package util.audio

/**
 * Interface over the system-level audio provider for recording audio to a file.
 */
interface AudioFileRecorder {

  /**
   * Callbacks for recorder events.
   */
  interface Listener {
    fun onRecordingStarted()
    /**
     * interrupted tells whether the recording ended on its own rather than through stop().
     */
    fun onRecordingStopped(compositionInfo: CompositionInfo, interrupted: Boolean)
    fun onRecorderError(message: String)
  }

  /**
   * Interface for receiving just the raw byte buffers associated with recording.
   */
  interface BufferListener {
    /**
     * Defaults to 4096 bytes per buffer unless an implementation overrides it.
     */
    val preferredRecordingBufferSize: Int
      get() = 4096
    /**
     * Receives the raw bytes of each recorded buffer.
     */
    fun onBuffered(data: ByteArray)
  }

  sealed class AudioInput {
    object MicrophoneInput : AudioInput()
    /**
     * Records from an existing file at absolutePath, with iterationCount giving the number of
     * passes over it.
     */
    data class FileInput(val absolutePath: String, val iterationCount: Int) : AudioInput()
  }

  /**
   * Timing of a finished recording: total file length plus where this session started and stopped.
   */
  data class CompositionInfo(
    val totalDurationMilliseconds: Long,
    val startedAtMilliseconds: Long,
    val stoppedAtMilliseconds: Long
  ) {
    /**
     * Length of the part recorded in this session, e.g. stopped at 9000 and started at 4000 gives
     * 5000.
     */
    val newPartDurationMilliseconds get() = stoppedAtMilliseconds - startedAtMilliseconds
  }

  /** Each mode dictates how a recording is written to the file. */
  enum class Mode(val id: Int) {
    /**
     * Fallback for ids that match no mode, so fromId never fails on unknown input.
     */
    UNKNOWN(id = 0),
    APPEND(id = 1),
    INSERT(id = 2),
    OVERWRITE(id = 3),
    OVERWRITE_AND_DELETE_REST(id = 4);

    /**
     * Lower-case text names for each mode; UNKNOWN stays upper-case.
     */
    fun modeName(): String = when (this) {
      APPEND -> "append"
      INSERT -> "insert"
      OVERWRITE -> "overwrite"
      OVERWRITE_AND_DELETE_REST -> "overwrite_delete"
      UNKNOWN -> "UNKNOWN"
    }

    companion object {
      /**
       * Any id not listed here, including negatives, maps to UNKNOWN instead of throwing.
       */
      fun fromId(id: Int) = Mode.values().firstOrNull { it.id == id } ?: UNKNOWN
    }
  }

  /** Length of the audio file (in milliseconds). */
  val durationMilliseconds: Long

  /** Current recording position (in milliseconds). */
  val elapsedMilliseconds: Long

  /** Whether or not an audio recording is currently happening by this instance of the recorder. */
  val isRecording: Boolean

  /** Initialize and prepare the file at the given path for recording. */
  fun createEmptyFile(filePath: String, audioSettings: AudioSettings): Boolean

  /**
   * Prepare the incoming audio (from the indicated recording device) and save at the given
   * [filePath]. The given [audioSettings] informs any byte processing step of the format and
   * bit rate to expect.
   *
   * @param filePath absolute location to store the user's recording
   * @param audioSettings generic representation of the audio data
   * @param mode indicates how to handle writing the file
   * @param startTimeMilliseconds where to start writing to the file, 0 from the beginning
   * @param audioInput Either is MicrophoneInput or FileInput
   */
  fun start(filePath: String, audioSettings: AudioSettings, mode: Mode, startTimeMilliseconds: Long, audioInput: AudioInput)

  /** Stop recording. */
  fun stop()

  /**
   * Returns the current sound level of the given channel.
   */
  fun getAudioLevel(channel: Int): Float

  /** Add a [Listener] that should receive callbacks. */
  fun addListener(listener: Listener)

  /** Remove a [Listener] from this recorder. */
  fun removeListener(listener: Listener)

  /** Add a [BufferListener] that should receive callbacks. */
  fun addBufferListener(listener: BufferListener)

  /** Remove a [BufferListener] from this recorder. */
  fun removeBufferListener(listener: BufferListener)
}
