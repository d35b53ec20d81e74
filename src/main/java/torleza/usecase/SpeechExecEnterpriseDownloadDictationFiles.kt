/*
 * Fetches a dictation's transcription from the server into local storage when the local copy is
 * missing or differs from the server's copy. invoke runs a fixed chain of steps: it checks the
 * current user, upload status and connectivity, then refreshes the dictation's metadata from the
 * server and saves it. If the server reports a transcription, it lists the attachments and
 * compares the local and remote transcription by name and size. When they differ, it replaces the
 * local file by deleting, creating, downloading, encrypting and then recording the attachment.
 * Every API failure is turned into an Output by toOutput.
 */
package torleza.usecase

import torleza.dictationapi.speechExecEnterprise.SpeechExecEnterpriseDictationApi
import torleza.entity.DictationFileCategory
import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import valvitro.usecase.DeleteAttachment
import login.usecase.GetCurrentUser
import recorder.usecase.EncryptFile
import util.Failure
import util.Success
import util.log.Logger
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError

class SpeechExecEnterpriseDownloadDictationFiles(
    private val dictationApi: SpeechExecEnterpriseDictationApi,
    private val attachmentRepository: AttachmentRepository,
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val getCurrentUser: GetCurrentUser,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val encryptFile: EncryptFile,
    private val deleteAttachment: DeleteAttachment,
    private val logger: Logger
) : DownloadDictationFiles {
    /**
     * Each early return yields an Output. Once remote details are fetched, every Success carries
     * the merged remoteDictation, not the dictation passed in.
     */
    override suspend fun invoke(
        dictation: Dictation,
        onProgress: (downloaded: Long, total: Long) -> Unit
    ): DownloadDictationFiles.Output {
        logger.i("Downloading files for dictation $dictation")

        val user =
            getCurrentUser() ?: return DownloadDictationFiles.Output.UserNotAuthenticated

        if (dictation.uploadedMillisecondsUtc == 0L) {
            // Dictation has not been uploaded so it has no files on server
            return DownloadDictationFiles.Output.Success(dictation)
        }

        // Only a connection type of NONE stops here. Any other type goes on, and later network
        // failures reach the caller through toOutput.
        if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
            return DownloadDictationFiles.Output.NetworkError
        }

        val remoteDictation = when (val result = dictationApi.getDictation(userId = user.id, dictationId = dictation.id)) {
            is Failure -> {
                logger.e("Getting dictation details failed with ${result.error}")
                return toOutput(result.error)
            }
            is Success -> result.value
        }
            .let {
                // The copy keeps every local field and overwrites only the four server-owned ones.
                // This merged value is what gets stored and returned.
                dictation.copy(
                    stateId = it.stateId,
                    isArchived = it.isArchived,
                    hasTranscription = it.hasTranscription,
                    lastModifiedMillisecondsUtc = it.lastModifiedMillisecondsUtc
                )
            }

        // Update dictation metadata
        dictationRepository.updateOrAddDictation(remoteDictation)

        // When hasTranscription is false, no attachment request is made. The empty list then makes
        // remoteExists false, so the call ends in Success.
        val remoteAttachmentList = if (remoteDictation.hasTranscription) {
            val fileCategoriesToDownload =
                DictationFileCategory.values()
                    .filter {
                        it != DictationFileCategory.UNKNOWN && it != DictationFileCategory.METADATA
                    }

            // Only page 1 with up to 100 entries is requested, so any entries beyond that are
            // never examined.
            when (val result = dictationApi.getAttachments(
                userId = user.id,
                dictationId = remoteDictation.id,
                categories = fileCategoriesToDownload,
                page = 1,
                pageSize = 100
            )) {
                is Failure -> return toOutput(result.error)
                is Success -> result.value
            }
        } else {
            emptyList()
        }

        // More than one entry only logs a warning. The first entry in the TRANSCRIPTION category
        // is still the one used.
        if (remoteAttachmentList.size > 1)
            logger.w("Unexpected remote attachment list size: ${remoteAttachmentList.size}")

        val remoteTranscriptionAttachment =
            remoteAttachmentList.firstOrNull { it.category == DictationFileCategory.TRANSCRIPTION }
        val localTranscriptionAttachment =
            attachmentRepository.getAttachments(dictationId = remoteDictation.id)
                .firstOrNull {
                    it.category == DictationFileCategory.TRANSCRIPTION
                }

        val localExists = localTranscriptionAttachment != null
        val remoteExists = remoteTranscriptionAttachment != null
        // Local and remote transcription are treated as equal when name and size match
        val localAndRemoteAreAligned =
            localTranscriptionAttachment?.name == remoteTranscriptionAttachment?.name
                    && localTranscriptionAttachment?.sizeBytes == remoteTranscriptionAttachment?.sizeBytes

        logger.i("Local transcription exists: $localExists")
        logger.i("Remote transcription exists: $remoteExists")
        logger.i("Local equals remote: $localAndRemoteAreAligned")

        // Download continues only when a remote transcription exists and the local one is either
        // absent or differs in name or size.
        if (!remoteExists || (localExists && localAndRemoteAreAligned)) {
            return DownloadDictationFiles.Output.Success(remoteDictation)
        }

        // The name becomes a child file name, so empty names, "." and "..", either path separator,
        // and the NUL character are rejected before any file work.
        if (!isPlainFileName(remoteTranscriptionAttachment!!.name)) {
            logger.e("Remote attachment name is not a plain file name: ${remoteTranscriptionAttachment.name}")
            return DownloadDictationFiles.Output.UnexpectedError
        }

        // The stale local attachment is removed before the new file is created. A FileSystemError
        // from the deletion aborts the whole call.
        if (localExists) {
            when (deleteAttachment(localTranscriptionAttachment!!)) {
                DeleteAttachment.Output.Success -> Unit
                DeleteAttachment.Output.FileSystemError -> return DownloadDictationFiles.Output.FileSystemError
            }
        }

        val attachment = remoteTranscriptionAttachment!!

        logger.d("Total size of attachment to download is ${attachment.sizeBytes} bytes")

        val directory = dictationFilesRepository.getDictationFilesDirectory(remoteDictation.id)
        // Because of short-circuiting, create is called only when the directory does not exist
        // yet.
        val directoryCreated = directory.exists || directory.create()

        if (!directoryCreated) {
            return DownloadDictationFiles.Output.FileSystemError
        }

        val file = directory.childFile(attachment.name)
        // A false result here ends the call with FileSystemError before any network transfer
        // starts.
        val wasFileCreated = file.create()

        logger.d("Create $wasFileCreated")
        if (!wasFileCreated) {
            return DownloadDictationFiles.Output.FileSystemError
        }

        logger.d("Downloading attachment...")

        // The API may report an unknown total as null. That is forwarded as 0, so callers must
        // handle a total of 0.
        val wasDownloaded = when (val result = dictationApi.downloadAttachment(
            userId = user.id,
            attachment = attachment,
            destinationFile = file,
            onProgress = { downloaded, total -> onProgress(downloaded, total ?: 0) }
        )) {
            is Failure -> {
                // The partial file is removed on failure. If the delete fails it is only logged,
                // and the API error still decides the Output.
                if (file.exists) {
                    if (!file.delete()) {
                        logger.e("Could not delete partially downloaded attachment $attachment")
                    }
                }

                logger.e("Downloading attachment failed with ${result.error}")

                return toOutput(result.error)
            }
            is Success -> result.value
        }

        // A Success carrying false from the API is treated as a FileSystemError.
        if (!wasDownloaded) {
            logger.e("Downloading attachment failed with ${DownloadDictationFiles.Output.FileSystemError}")
            return DownloadDictationFiles.Output.FileSystemError
        }

        // Encryption happens after the download and before the attachment is recorded.
        encryptFile(file)

        // Saving the remote attachment's metadata means a later call finds local and remote
        // aligned by name and size and skips the download.
        attachmentRepository.updateOrAddAttachment(attachment)

        return DownloadDictationFiles.Output.Success(remoteDictation)
    }

    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() &&
            name != "." &&
            name != ".." &&
            !name.contains('/') &&
            !name.contains('\\') &&
            !name.contains('\u0000')

    /**
     * Only a ClientError with code 401 maps to UserNotAuthenticated. Any other client code, such
     * as 404, becomes UnexpectedError, and so do unrecognised error types.
     */
    private fun toOutput(apiError: ApiError): DownloadDictationFiles.Output {
        return when (apiError) {
            is ClientError -> when (apiError.code) {
                401 -> DownloadDictationFiles.Output.UserNotAuthenticated
                else -> DownloadDictationFiles.Output.UnexpectedError
            }
            is ServerError -> DownloadDictationFiles.Output.ServerError
            is NetworkError -> DownloadDictationFiles.Output.NetworkError
            else -> DownloadDictationFiles.Output.UnexpectedError
        }
    }
}
