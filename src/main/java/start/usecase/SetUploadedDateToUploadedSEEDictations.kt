/*
 * For every SpeechExec Enterprise user, fills in a missing upload time on dictations that have
 * left the draft states. Each matching dictation is saved again with uploadedMillisecondsUtc set
 * to its lastModifiedMillisecondsUtc.
 */
package start.usecase

import torleza.entity.DictationGroup
import torleza.repository.DictationRepository
import login.entity.Service
import login.repository.UserRepository
import util.log.Logger

class SetUploadedDateToUploadedSEEDictations(
    private val dictationRepository: DictationRepository,
    private val userRepository: UserRepository,
    private val logger: Logger
) : PerformAppMigration {

    override val id = "d697c680-c083-42be-b8c2-1b80cce4ca65"

    override suspend operator fun invoke(): Boolean {
        val users = userRepository.getUsers().filter { it.service == Service.SPEECHEXEC_ENTERPRISE }
        users.forEach { user ->
            val dictations = dictationRepository.getDictations(user.id)
            dictations
                .filter { !DictationGroup.DRAFT.states.contains(it.state) && it.uploadedMillisecondsUtc == 0L }
                .forEach {
                    logger.i("dictation upload date updated: $it ")
                    dictationRepository.updateOrAddDictation(
                        it.copy(
                            uploadedMillisecondsUtc = it.lastModifiedMillisecondsUtc
                        )
                    )
                }
        }
        // Nothing in this method reports failure, so it always returns true.
        return true
    }
}
