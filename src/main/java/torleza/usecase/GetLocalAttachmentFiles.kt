/*
 * Lists a dictation's attachments that have a file in its directory, each with a thumbnail when
 * one is produced. Files are matched to attachments by name. Thumbnails are built first on the IO
 * dispatcher, then the attachments are read again in last-modified order and filtered by MIME
 * type.
 */
package torleza.usecase

import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import kotlinx.coroutines.withContext
import recorder.usecase.GetOrGenerateThumbnail
import util.io.File
import util.ioDispatcher
import util.log.Logger

internal class GetLocalAttachmentFiles(
  private val dictationFilesRepository: DictationFilesRepository,
  private val attachmentRepository: AttachmentRepository,
  private val supportedTypes: Set<String>,
  private val getOrGenerateThumbnail: GetOrGenerateThumbnail,
  private val supportedSubtypes: Set<String>,
  private val logger: Logger,
) : GetAttachmentFiles {

  override suspend fun invoke(dictation: Dictation): List<AttachmentFile> {

    logger.i("Getting local attachment files for dictation ${dictation.id}")

    val dictationDir = dictationFilesRepository.getDictationFilesDirectory(dictation.id)
    // Only File children count; with duplicate names the last one wins.
    val dictationFiles = dictationDir.children.asSequence().filterIsInstance<File>().associateBy { it.name }
    // Thumbnails keyed by attachment id
    val thumbnails = mutableMapOf<String, File>()

    attachmentRepository.getAttachments(dictation.id).forEach {
      dictationFiles[it.name]?.apply {
        // Runs before the type filter, so unsupported attachments get thumbnails too; a null
        // result adds nothing.
        withContext(ioDispatcher) { getOrGenerateThumbnail(it, this@apply) }?.let { tn ->
          thumbnails.put(it.id, tn)
        }
      }
    }

    return attachmentRepository.getAttachmentsOrderedByLastModified(dictation.id)
      .asSequence()
      .filter {
        // For example, "image/png" passes if it is listed whole in supportedSubtypes or if "image"
        // is in supportedTypes.
        it.mimeType in supportedSubtypes || it.mimeType.split("/").first() in supportedTypes
      }
      .mapNotNull {
        dictationFiles[it.name]?.let { f ->
          AttachmentFile(it, f, thumbnails[it.id])
        }
      }
      .toList()
  }
}
