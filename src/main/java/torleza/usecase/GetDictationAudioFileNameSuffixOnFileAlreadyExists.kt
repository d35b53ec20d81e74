/*
 * Returns the stored file-exists suffix. On first use it generates six random lowercase letters
 * and saves them in the settings, so later calls reuse the same suffix.
 */
package torleza.usecase

import settings.entity.AppSettings

class GetDictationAudioFileNameSuffixOnFileAlreadyExists(
    private val appSettings: AppSettings,
) : GetDictationAudioFileNameExistsSuffix {

    override suspend operator fun invoke(): String {
        // An empty stored value counts as unset.
        return appSettings.fileNameExistsSuffix.takeIf { it.isNotEmpty() }
            ?: generateRandomSuffix().also {
                appSettings.fileNameExistsSuffix = it
            }
    }

    private fun generateRandomSuffix(): String = (1..SUFFIX_LENGTH)
        .map { ('a'..'z').random() }
        .joinToString("")

    companion object {

        const val SUFFIX_LENGTH = 6

    }

}
