/*
 * Enumerates the three send targets passed to showAvailableRecorderDoneActions.
 */
package recorder

enum class RecorderDoneAction { SEND_TO_TRANSCRIPTIONIST, SEND_TO_SPEECH_TO_TEXT, SEND_TO_TRANSCRIPTION_SERVICE }
