/*
 * Holds only the event name string for recognition-completed messages, with no payload.
 */
package recorder.speechtotext.speechlive.dto

object RecognitionCompletedEvent {
    const val NAME = "RecognitionCompleted"
}
