/*
 * Holds an audio stream's format parameters and derives its byte rate.
 */
package util.audio

data class AudioSettings(
  val type: AudioType,
  val format: AudioFormat,
  val channels: Int,
  val sampleRateHz: Int,
  val bitsPerSample: Int,
  val bitRate: Int,
  val blockAlign: Int
) {
  /**
   * Integer division: a bitRate of 128000 gives 16000, and 12 truncates to 1.
   */
  val byteRate = (bitRate / 8)
}
