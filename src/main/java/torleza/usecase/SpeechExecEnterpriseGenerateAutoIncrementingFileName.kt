/*
 * Computes the next numbered file name from a pattern holding one %d placeholder. It strips the
 * pattern text around the placeholder from the existing names, plus the last uploaded dictation
 * name kept in settings, parses what is left as integers, and puts the largest found plus the
 * increment into the pattern. A pattern without exactly one placeholder yields an empty string.
 */
package torleza.usecase

import settings.entity.AppSettings
import util.log.Logger

class SpeechExecEnterpriseGenerateAutoIncrementingFileName(
    private val logger: Logger,
    private val appSettings: AppSettings
) : GenerateAutoIncrementingFileName {

    companion object {
        val SPECIAL_CHARS_REGEX by lazy { Regex("[!@#%\$&*()+:',`;^\"=|<>?{}\\[\\]~]") }
    }

    override suspend fun invoke(
        existingNames: List<String>,
        existingNamesContainExtension: Boolean,
        namePattern: String,
        extension: String,
        increment: Int,
        fileNameExistsSuffix: String
    ): String {
        logger.i("Generating auto-incrementing file name with pattern ${namePattern}...")

        val namePatternSplit = namePattern.split("%d").toMutableList()
        if (namePatternSplit.size != 2) {
            logger.e("Could not find placeholder %d in pattern!")
            return ""
        }
        // Only one side of the pattern gets special characters replaced: the suffix when the
        // prefix is empty, otherwise only the prefix.
        if (namePatternSplit[0].isEmpty()) {
            namePatternSplit[1] = replaceSpecialCharsWithUnderscore(namePatternSplit[1])
        } else {
            namePatternSplit[0] = replaceSpecialCharsWithUnderscore(namePatternSplit[0])
        }

        val lastUploadedDictationNameFileName = appSettings.seeLastUploadedDictationName
        val existingNamesAndLastUploadedDictationName = if (!lastUploadedDictationNameFileName.isNullOrEmpty()) {
            existingNames + lastUploadedDictationNameFileName
        } else {
            existingNames
        }
        val existingNamesWithoutExtension =
            if (existingNamesContainExtension) {
                // Drops everything after the last dot, so "Rec_12.dss" becomes "Rec_12"; a name
                // without a dot becomes empty and gives no number.
                existingNamesAndLastUploadedDictationName.map {
                    it.split(".").dropLast(1).joinToString(".")
                }
            } else {
                existingNamesAndLastUploadedDictationName
            }
        // Names that still don't parse after the retry are skipped; with pattern "Rec%d", "Rec7"
        // reduces to 7.
        val existingNamesNumbers = existingNamesWithoutExtension.mapNotNull {
            it.replace(namePatternSplit[0], "")
                .replace(namePatternSplit[1], "")
                .replace("_$fileNameExistsSuffix", "")
                .toIntOrNull() ?: dropLastUnderscoreAndSixCharsAfter(
                it.replace(namePatternSplit[0], "")
                    .replace(namePatternSplit[1], "")
                    .replace("_$fileNameExistsSuffix", "")
            ).toIntOrNull()
        }
        // Starts at 0, so with no numbered names and increment 1 the result is numbered 1.
        val maxExistingNumber = existingNamesNumbers.fold(0) { acc, n ->
            if (n > acc) n else acc
        }

        // A non-empty suffix goes in as "_" plus the suffix before the number; the extension is
        // lowercased and gets a leading dot unless blank.
        return if (fileNameExistsSuffix.isEmpty()) {
            "${namePatternSplit[0]}${maxExistingNumber + increment}${namePatternSplit[1]}" +
                    if (extension.isBlank()) "" else ".${extension.lowercase()}"
        } else {
            "${namePatternSplit[0]}_${fileNameExistsSuffix}${maxExistingNumber + increment}${namePatternSplit[1]}" +
                    if (extension.isBlank()) "" else ".${extension.lowercase()}"
        }.also {
            logger.i("Generated file name: $it")
        }
    }

    private fun replaceSpecialCharsWithUnderscore(str: String) =
        str.replace(SPECIAL_CHARS_REGEX, "_")
            .replace("\\", "_").replace("/", "_")

    /**
     * Cuts the last underscore and the six characters after it, so "12_abcdefX" becomes "12X". The
     * input is returned unchanged when there is no underscore or fewer than six characters follow
     * it.
     */
    private fun dropLastUnderscoreAndSixCharsAfter(input: String): String {
        val lastIndexOfUnderscore = input.lastIndexOf('_')
        val numberOfCharsToRemoveAfterUnderscore = 6

        return if (
            lastIndexOfUnderscore >= 0 &&
            lastIndexOfUnderscore + 1 + numberOfCharsToRemoveAfterUnderscore <= input.length
        ) {
            val firstPart = input.substring(0, lastIndexOfUnderscore)
            val secondPart = input.substring(lastIndexOfUnderscore + 1 + numberOfCharsToRemoveAfterUnderscore)
            firstPart + secondPart
        } else {
            input
        }
    }
}
