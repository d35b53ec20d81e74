/*
 * Rejects a dictation if its audio type id or format id is blacklisted. Otherwise it rejects the
 * dictation if its file name extension matches a blacklisted type's extension.
 */
package torleza.usecase

import torleza.entity.Dictation
import util.audio.AudioFormat
import util.audio.AudioType

class CheckIfAudioFormatSupportedWithBlacklist(
    private val unsupportedAudioTypes: List<AudioType>,
    private val unsupportedAudioFormats: List<AudioFormat>
): CheckIfAudioFormatSupported {

    override suspend fun invoke(dictation: Dictation): Boolean {
        val audioTypeId = dictation.audioTypeId
        val audioFormatId = dictation.audioFormatId

        return if (unsupportedAudioTypes.map { it.id }.contains(audioTypeId) || unsupportedAudioFormats.map { it.id }.contains(audioFormatId)) {
            false
        } else {
            // The extension is the text after the last dot, compared case-insensitively. A name
            // without a dot is compared as a whole.
            !unsupportedAudioTypes.map { it.extension.lowercase() }.contains(dictation.audioFileName.split(".").last().lowercase())
        }
    }
}
