package util.audio

interface AudioFilePlayer {

  /**
   * Whether a file has been prepared; playback calls before this is true have no prepared file to
   * act on.
   */
  val isPrepared: Boolean

  /** Length of the audio file (in milliseconds). */
  val durationMilliseconds: Long

  /** Current playback position (in milliseconds). */
  val elapsedMilliseconds: Long

  /**
   * True only while audio is actively playing, not while paused or merely prepared.
   */
  val isPlaying: Boolean

  /** Playback speed multiplier, such as 1.25 which plays back the audio at 125% speed. */
  var playbackSpeed: Float

  /** Prepare the file at the given path for playback. */
  fun prepare(filePath: String)

  /** Reset to an empty player. */
  fun reset()

  /** Add a [Listener] that should receive callbacks. */
  fun addListener(listener: Listener)

  /** Remove a [Listener] from this audio player. */
  fun removeListener(listener: Listener)

  /** Play the prepared file. */
  fun play()

  /** Pause playback. */
  fun pause()

  /**
   * Seek to a given location.
   */
  fun seek(millisecond: Long)

  /**
   * Callbacks for player events.
   */
  interface Listener {
    // Each callback reports a player event to every added listener; an error arrives as a message
    // string rather than an exception.
    fun onPlayerPrepared()
    fun onPlaybackStarted()
    fun onPlaybackPaused()
    fun onPlayerError(message: String)
  }
}
