/*
 * Prepares the presenter's working copy for sharing and returns the resulting files.
 */
package recorder

import util.io.File

suspend fun RecorderPresenter.archiveDictationForSharing(): List<File> {
    return this.prepareDictationForSharing(this.workingCopy)
}
