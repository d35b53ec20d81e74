package torleza.repository

import torleza.entity.Attachment
import torleza.entity.Dictation
import util.io.Directory
import util.io.File

/**
 * Default implementation for dictation file
 * methods.
 */
class DefaultDictationFilesRepository(
    private val appFilesDirectory: Directory
) : DictationFilesRepository {

    /**
     * Returns the directory in which all dictation files are
     * stored locally.
     *
     * The "dictations" directory name is the part that makes
     * this an implementation detail.
     */
    override suspend fun getAllDictationsDirectory() =
        appFilesDirectory.childDirectory(name = "dictations")

    override suspend fun getDictationFilesDirectory(
        dictationId: String
    ) = getAllDictationsDirectory().childDirectory(
        name = dictationId
    )

    /**
     * Temporary files of a dictation live in a "tmp" subdirectory of its files directory, so
     * removing that directory removes them too.
     */
    override suspend fun getDictationTempDirectory(
        dictationId: String
    ) = getDictationFilesDirectory(
        dictationId
    ).childDirectory(
        name = "tmp"
    )

    /**
     * The audio file sits directly in the dictation's directory, named by its audioFileName.
     */
    override suspend fun getAudioFile(
        dictation: Dictation
    ): File =
        getDictationFilesDirectory(
            dictation.id
        ).childFile(
            name = dictation.audioFileName
        )

    /**
     * Same name as the audio file, but placed in the temp directory, so both can exist at once
     * without clashing.
     */
    suspend fun getTempAudioFile(
        dictation: Dictation
    ): File =
        getDictationTempDirectory(
            dictation.id
        ).childFile(
            name = dictation.audioFileName
        )

    /**
     * Attachments share the dictation's directory with its audio file, so an attachment named like
     * the audio file would point at the same file.
     */
    override suspend fun getAttachmentFile(
        attachment: Attachment
    ): File =
        getDictationFilesDirectory(
            attachment.dictationId
        ).childFile(
            name = attachment.name
        )

}
