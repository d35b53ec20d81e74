/*
 * Names the two kinds of new item: dictation or speech-to-text.
 */
package torleza.entity

enum class TorleZaNewItemAction {
    DICTATION,
    SPEECH_TO_TEXT
}
