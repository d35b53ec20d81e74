/*
 * Downloads a dictation's attachment files from the server into a local per-dictation directory,
 * then stores the server's latest dictation record. The one suspend entry point first checks the
 * user, the upload time and connectivity, then fetches the remote attachment list. It replaces
 * local attachment records that have a zero upload time with server details, then downloads only
 * the attachments whose hash differs from the stored one. Each downloaded file is thumbnailed and
 * encrypted on the IO dispatcher before its record is saved, and progress is reported as a running
 * total across all files. API errors become Output variants through one mapping function, and the
 * first download or file-system failure ends the run.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Attachment
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.usecase.GetCurrentUser
import recorder.usecase.EncryptFile
import recorder.usecase.GetOrGenerateThumbnail
import util.Failure
import util.Success
import util.ioDispatcher
import util.log.Logger
import util.mainDispatcher
import util.network.ApiError
import util.network.ClientError
import util.network.NetworkConnectivityMonitor
import util.network.NetworkError
import util.network.ServerError

class DefaultDownloadDictationFiles(
    private val dictationApi: DictationApi,
    private val attachmentRepository: AttachmentRepository,
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val getCurrentUser: GetCurrentUser,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val encryptFile: EncryptFile,
    private val getOrGenerateThumbnail: GetOrGenerateThumbnail,
    private val logger: Logger
) : DownloadDictationFiles {

    override suspend fun invoke(
        dictation: Dictation,
        onProgress: (Long, Long) -> Unit
    ): DownloadDictationFiles.Output {
        val user = getCurrentUser() ?: return DownloadDictationFiles.Output.UserNotAuthenticated
        // A zero upload time means there is nothing to fetch, so the dictation is returned
        // unchanged without any network call.
        if (dictation.uploadedMillisecondsUtc == 0L) return DownloadDictationFiles.Output.Success(dictation)

        // Only the NONE connection type stops the run here; every other type goes on to the API
        // calls.
        if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE)
            return DownloadDictationFiles.Output.NetworkError

        // UNKNOWN and METADATA are left out of the requested categories, so files of those
        // categories are never listed or downloaded here.
        val categories = DictationFileCategory.values().toList()
            .filter { it != DictationFileCategory.UNKNOWN && it != DictationFileCategory.METADATA }
        val attachmentsResponse = dictationApi.getAttachments(user.id, dictation.id, categories, 1, 100)
        if (attachmentsResponse is Failure) return toOutput(attachmentsResponse.error)
        // The map is keyed by name, so if two remote attachments share a name, the later one in
        // the list wins.
        val apiAttachmentsByName =
            (attachmentsResponse as Success<List<Attachment>>).value.associateBy { it.name }

        // Local attachments that are not uploaded yet get their details replaced from the server
        run {
            val attachments: List<Attachment> =
                attachmentRepository.getAttachments(dictation.id)
            val oldAttachments: List<Attachment> =
                attachments.filter { it.uploadedMillisecondsUtc == 0L }

            // A local attachment whose name has no remote match is skipped and keeps its local
            // details.
            for (oldAttachment in oldAttachments) {
                val remoteAttachment: Attachment =
                    apiAttachmentsByName[oldAttachment.name] ?: continue
                val attachmentDataResponse = dictationApi.getAttachment(
                    user.id,
                    remoteAttachment.dictationId,
                    remoteAttachment.id
                )
                logger.i("attachment found for updating")
                attachmentDataResponse.run {
                    getOrNull()?.run {
                        if (oldAttachment.uploadedMillisecondsUtc == 0L) {
                            logger.w("Attachment ${oldAttachment.name} is not uploaded yet, but it has been updated on the server")
                            logger.i("Attachment details loaded from API and will be saved locally")
                            // The local record is removed by its own id before the server record
                            // is saved, so only the server's version remains for that name even if
                            // the ids differ.
                            attachmentRepository.removeAttachment(oldAttachment.id)
                            attachmentRepository.updateOrAddAttachment(this)
                        }
                    }
                        // Attachment details not available from the server
                        // Just leave the local attachment as it is
                        ?: logger.w("Could not load latest attachment details from API. File may have to be re-downloaded before opening dictation next time.")
                }
            }
        }
        // Local attachments are read again after the replacement step, so replaced records take
        // part in the hash comparison below.
        val apiAttachmentsById =
            (attachmentsResponse as Success<List<Attachment>>).value.associateBy { it.id }
        val localAttachmentsById = attachmentRepository.getAttachments(dictation.id)
            .associateBy { it.id }
        // Only attachments whose hash differs from the local copy are downloaded
        val attachmentsToDownload = apiAttachmentsById
            .asSequence()
            .filter { (attachmentId, attachment) ->
                val oldHash = localAttachmentsById[attachmentId]
                    ?.originalFileHash ?: ""
                oldHash != attachment.originalFileHash
            }
            .map { it.value }
        // The sequence is lazy, so sumOf runs the filter once and forEach runs it again against
        // the same maps; for two files of 300 and 700 bytes, the total is 1000.
        val totalBytesToDownload = attachmentsToDownload.sumOf { it.sizeBytes }
        logger.d("Total size of attachments to download is $totalBytesToDownload bytes")
        var totalDownloadedBytes = 0L

        val dictationFilesDirectory =
            dictationFilesRepository.getDictationFilesDirectory(dictationId = dictation.id)
        // The directory is created only when it is missing, and a failed creation ends the run
        // before any file is touched.
        if (!dictationFilesDirectory.exists) {
            if (!dictationFilesDirectory.create()) {
                return DownloadDictationFiles.Output.FileSystemError
            }
        }

        attachmentsToDownload.forEach { attachment ->
            var currentFileDownloadedBytes = 0L

            // Attachment names come from the server and become child file names, so empty, dot,
            // separator or NUL names end the run instead of being written.
            if (!isPlainFileName(attachment.name)) {
                logger.e("Attachment name is not a plain file name: ${attachment.name}")
                return DownloadDictationFiles.Output.FileSystemError
            }
            val newFile = dictationFilesDirectory.childFile(attachment.name)
            val fileExists = newFile.exists
            // A delete is always attempted, but a failed delete only counts as an error when the
            // file existed beforehand.
            val wasDeleted = newFile.delete()

            logger.d("Preparing file ${newFile.absolutePath}")
            logger.d("Exists $fileExists, delete $wasDeleted")

            if (fileExists && wasDeleted.not()) {
                return DownloadDictationFiles.Output.FileSystemError
            }
            val wasFileCreated = newFile.create()
            logger.d("Create $wasFileCreated")

            if (wasFileCreated.not()) {
                return DownloadDictationFiles.Output.FileSystemError
            }

            logger.d("Downloading attachment...")
            // The progress callback stores this file's byte count and posts the running total to
            // the main dispatcher; with 300 bytes already finished and 200 received for the
            // current file, it reports (500, 1000).
            val downloadResult = withContext(ioDispatcher) {
                dictationApi.downloadAttachment(
                    userId = user.id,
                    attachment = attachment,
                    destinationFile = newFile,
                    onProgress = { downloadedBytes, _ ->
                        currentFileDownloadedBytes = downloadedBytes
                        GlobalScope.launch(mainDispatcher) {
                            onProgress(
                                totalDownloadedBytes + currentFileDownloadedBytes,
                                totalBytesToDownload,
                            )
                        }
                    }
                )
            }
            // A partly written file is deleted on failure, and a failed delete is only logged, so
            // the API error alone decides the output.
            if (downloadResult is Failure) {
                if (newFile.exists && !newFile.delete()) {
                    logger.e("Could not delete partially downloaded attachment $attachment")
                }
                logger.e("Downloading attachment failed with ${downloadResult.error}")
                return toOutput(downloadResult.error)
            }
            // A success that wraps false is treated as a file-system error, not an API error.
            if (!(downloadResult as Success<Boolean>).value) {
                val error = DownloadDictationFiles.Output.FileSystemError
                logger.e("Downloading attachment failed with ${error}")
                return error
            }
            // The last byte count reported by the callback is added, not sizeBytes, so later
            // progress starts from what was actually reported.
            totalDownloadedBytes += currentFileDownloadedBytes

            // The thumbnail is made from the downloaded file before encryptFile runs on that same
            // file.
            withContext(ioDispatcher) {
                getOrGenerateThumbnail(attachment, newFile)
                encryptFile(newFile)
            }
            // Records are saved one file at a time, so if a later file fails, the earlier ones
            // already carry matching hashes and are not downloaded again on the next run.
            attachmentRepository.updateOrAddAttachment(attachment)
        }
        // To get dictation with latest attachments
        val result = dictationApi.getDictation(user.id, dictation.id)
        // Even after every file has downloaded, a failure here returns an error output, and the
        // stored dictation record stays unchanged.
        if (result is Failure) {
            logger.e("Getting dictation details failed with ${result.error}")
            return toOutput(result.error)
        }
        val updatedDictation = (result as Success<Dictation>).value
        dictationRepository.updateOrAddDictation(updatedDictation)
        return DownloadDictationFiles.Output.Success(updatedDictation)
    }

    /**
     * A name such as notes.txt passes, while ../x fails because it contains a slash.
     */
    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() &&
            name != "." &&
            name != ".." &&
            !name.contains('/') &&
            !name.contains('\\') &&
            !name.contains('\u0000')

    /**
     * Among client errors only code 401 maps to UserNotAuthenticated; other codes and any unlisted
     * error type map to UnexpectedError.
     */
    private fun toOutput(apiError: ApiError): DownloadDictationFiles.Output = when (apiError) {
        is ClientError -> when (apiError.code) {
            401 -> DownloadDictationFiles.Output.UserNotAuthenticated
            else -> DownloadDictationFiles.Output.UnexpectedError
        }
        is ServerError -> DownloadDictationFiles.Output.ServerError
        is NetworkError -> DownloadDictationFiles.Output.NetworkError
        else -> DownloadDictationFiles.Output.UnexpectedError
    }
}
