/*
 * Declares suspending lookups that locate dictation storage: a root directory, a per-dictation
 * directory and its temporary subdirectory, plus each dictation's audio file and attachment files.
 */
package torleza.repository

import torleza.entity.Attachment
import torleza.entity.Dictation
import util.io.Directory
import util.io.File

interface DictationFilesRepository {

    suspend fun getAllDictationsDirectory(): Directory

    suspend fun getDictationFilesDirectory(
        dictationId: String
    ): Directory

    suspend fun getDictationTempDirectory(
        dictationId: String
    ): Directory

    suspend fun getAudioFile(
        dictation: Dictation
    ): File

    suspend fun getAttachmentFile(
        attachment: Attachment
    ): File

}
