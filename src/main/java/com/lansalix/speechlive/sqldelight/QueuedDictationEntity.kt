/*
 * Holds one queued entry for a dictation, keyed by dictationId, with its upload state, retry count
 * and creation time stored as Long values.
 */
package com.lansalix.speechlive.sqldelight

data class QueuedDictationEntity (
  val dictationId: String,
  val targetState: Long,
  val speechRecognitionLanguageCode: String,
  val teamId: String?,
  val uploadState: Long,
  val retryCount: Long,
  val createdMillisecondsUtc: Long,
  val numberOfSpeakers: Long,
) {
  /**
   * trimMargin drops the | prefixes, and a null teamId prints as null.
   */
  override fun toString(): String = """
  |QueuedDictationEntity [
  |  dictationId: $dictationId
  |  targetState: $targetState
  |  speechRecognitionLanguageCode: $speechRecognitionLanguageCode
  |  teamId: $teamId
  |  uploadState: $uploadState
  |  retryCount: $retryCount
  |  createdMillisecondsUtc: $createdMillisecondsUtc
  |  numberOfSpeakers: $numberOfSpeakers
  |]
  """.trimMargin()
}
