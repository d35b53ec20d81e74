/*
 * Migration that collects every child of each dictation's files directory, keeps only those of
 * type util.io.File, and passes each one to encryptFile in list order. It always reports success,
 * and an exception from encryptFile escapes invoke, leaving later files unprocessed.
 */
package start.usecase

import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import recorder.usecase.EncryptFile
import util.io.File
import util.log.Logger

class MigrateToEncryptedFiles(
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val encryptFile: EncryptFile,
    private val logger: Logger,
): PerformAppMigration {
    override val id: String = "85316119-cc08-4b86-b759-973161df4a01"

    override suspend fun invoke(): Boolean {
        val files = dictationRepository
            .getDictations()
            .map { dictationFilesRepository.getDictationFilesDirectory(it.id).children }
            .flatten()
            .filterIsInstance<File>()

        logger.i("Found ${files.size} dictation files to encrypt")

        files.forEach { encryptFile(it) }
        return true
    }

}
