/*
 * Contract for collecting a dictation's files in a form ready for sharing.
 */
package recorder.usecase

import torleza.entity.Dictation
import util.io.File

interface PrepareDictationForSharing {

    suspend operator fun invoke(workingCopy: Dictation): List<File>
}
