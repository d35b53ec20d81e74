package recorder

import util.io.File

/**
 * Returns the files to attach when sharing the working copy of the dictation.
 */
private suspend fun SpeechToTextRecorderPresenter.archiveForSharing(): List<File> {
    return prepareDictationForSharing(workingCopy)
}
