/*
 * Supplies the suffix used when an audio file name already exists.
 */
package torleza.usecase

interface GetDictationAudioFileNameExistsSuffix {
    suspend operator fun invoke(): String
}
