/*
 * Singleton AudioFormat returned when a type or format ID has no match.
 */
package util.audio

object UnknownAudioFormat : AudioFormat {

    override val id = 0
    override val formatName = "Unknown"
}
