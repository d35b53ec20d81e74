package torleza.usecase

import util.log.Logger

/**
 * GenerateAutoIncrementingFileName implementation.
 */
class DefaultGenerateAutoIncrementingFileName(
  private val logger: Logger
) : GenerateAutoIncrementingFileName {

  override suspend fun invoke(
    existingNames: List<String>,
    existingNamesContainExtension: Boolean,
    namePattern: String,
    extension: String,
    increment: Int,
    fileNameExistsSuffix: String
  ): String {
    logger.i("Generating auto-incrementing file name with pattern $namePattern...")

    // Splitting on the first placeholder must yield exactly two parts; zero or several "%d"
    // occurrences fall through to the empty-string result.
    val splitOnPlaceholder = namePattern.split("%d").toMutableList()
    if (splitOnPlaceholder.size == 2) {
      // The basic idea is to iterate over all existing dictations/files with the same name pattern
      // and incrementing number to find max number and return a new name using the next number.
      // To do this, we replace chunks of the the pattern with blanks to get the number and compare results.
      var maxFoundIncrement = 0

      // Handle chars not allowed in file names, like colons and quotes
      if (splitOnPlaceholder[0].isEmpty()) {
        // Only one side is sanitised: the prefix when it is non-empty, otherwise the suffix after
        // the number.
        splitOnPlaceholder[1] = splitOnPlaceholder[1].replace(SPECIAL_CHARS_REGEX, "_")
      } else {
        splitOnPlaceholder[0] = splitOnPlaceholder[0].replace(SPECIAL_CHARS_REGEX, "_")
      }

      // Handle slash separators
      if (splitOnPlaceholder[0].isEmpty()) {
        splitOnPlaceholder[1] = splitOnPlaceholder[1].replace("\\", "_")
        splitOnPlaceholder[1] = splitOnPlaceholder[1].replace("/", "_")
      } else {
        splitOnPlaceholder[0] = splitOnPlaceholder[0].replace("\\", "_")
        splitOnPlaceholder[0] = splitOnPlaceholder[0].replace("/", "_")
      }

      // If dictation list file names contain extension, drop it for our logic to find the max number
      val existingFileNamesNoExtension = when {
        existingNamesContainExtension -> {
          // Everything after the last dot is dropped, so "Note_12.wav" becomes "Note_12"; a name
          // with no dot becomes empty and yields no number.
          existingNames.map { fileName ->
            fileName.split(".").dropLast(1).joinToString(separator = ".")
          }
        }
        else -> existingNames
      }

      existingFileNamesNoExtension.forEach {
        var fileNameChunk = it
        // Remove pattern chunks
        for (i in splitOnPlaceholder.indices) {
          val split = splitOnPlaceholder[i]
          // Each chunk is removed wherever it occurs, not only at the start or end, so a chunk
          // repeated inside the name is also stripped.
          fileNameChunk = fileNameChunk.replace(split, "")
        }
        // If there is a suffix (like "E"), remove it to get the number
        if (fileNameExistsSuffix.isNotEmpty()) fileNameChunk = fileNameChunk.replace("_$fileNameExistsSuffix","")

        // What's left is hopefully the file number
        var number = fileNameChunk.toIntOrNull()

        // Try one more way if no success
        if (number == null) {
          // Retry after cutting an underscore and six trailing characters, e.g. "12_abcdef"
          // becomes "12".
          number = dropLastUnderscoreAndSixCharsAfter(fileNameChunk).toIntOrNull()
        }

        // Check if we found a higher number
        if (number != null && number > maxFoundIncrement) {
          // Numbers of zero or below never raise the maximum, so with no matches the first name
          // uses 0 + increment.
          maxFoundIncrement = number
        }
      }

      return when {
        // With a suffix, "_" plus the suffix sits before the number, e.g. prefix "Dict_", suffix
        // "E", max 4, increment 1 gives "Dict__E5".
        fileNameExistsSuffix.isEmpty() ->
          "${splitOnPlaceholder[0]}${maxFoundIncrement + increment}${splitOnPlaceholder[1]}${if (extension.isBlank()) "" else ".${extension.lowercase()}"}"
        else ->
          "${splitOnPlaceholder[0]}_$fileNameExistsSuffix${maxFoundIncrement + increment}${splitOnPlaceholder[1]}${if (extension.isBlank()) "" else ".${extension.lowercase()}"}"
      }

    } else {
      logger.e("Could not find placeholder %d in pattern!")
      return ""
    }
  }

  /**
   * Removes the last underscore together with the six characters following it,
   * if the input is long enough; otherwise returns the input unchanged.
   */
  private fun dropLastUnderscoreAndSixCharsAfter(input: String): String {
    val lastIndex = input.lastIndexOf('_')
    if (lastIndex >= 0) {
      // For "12_abcdef", the underscore is at 2, so 9 equals the length and the cut is allowed.
      val indexAfterNextSixChars = lastIndex + 7 // Add 7 to account for the underscore + six chars
      if (indexAfterNextSixChars <= input.length) {
        return input.substring(0, lastIndex) + input.substring(indexAfterNextSixChars)
      }
    }
    return input // Return the original string if conditions are not met
  }

  companion object {
    /**
     * Built on first access and shared by all instances.
     */
    val SPECIAL_CHARS_REGEX: Regex by lazy { Regex("[!@#%$&*()+:',`;^\"=|<>?{}\\[\\]~]") }
  }
}
