/*
 * Always answers LimitNotReached without inspecting the attachments and logs only how many there
 * are. It keeps no state, so one instance can serve any number of checks.
 */
package valvitro.usecase

import valvitro.usecase.CheckImageAttachmentLimit.Output
import torleza.entity.AttachmentFile
import util.log.Logger

/**
 * SpeechExec Enterprise has no subscription packages and uploads all attachments of a dictation
 * together in one archive, so no image limit applies there.
 */
class SpeechExecEnterpriseCheckImageAttachmentLimit(
    private val logger: Logger
) : CheckImageAttachmentLimit {

    override suspend operator fun invoke(attachments: List<AttachmentFile>): Output {
        logger.i("No image attachment limit for SpeechExec Enterprise (${attachments.size} attachments).")
        return Output.LimitNotReached
    }
}
