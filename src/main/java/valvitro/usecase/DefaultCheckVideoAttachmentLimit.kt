/*
 * Decides whether the current user's video attachments have hit the cap for their subscription
 * package, following the same steps as the image check but matching video MIME types and reporting
 * VIDEO. An absent user yields UserNotAuthenticated. Otherwise the count of matching attachments
 * is compared with the package limit.
 */
package valvitro.usecase

import valvitro.usecase.CheckVideoAttachmentLimit.Output
import torleza.entity.AttachmentFile
import valvitro.entity.AttachmentLimit
import valvitro.entity.AttachmentType
import login.entity.SubscriptionPackage
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultCheckVideoAttachmentLimit(
    private val getCurrentUser: GetCurrentUser,
    private val logger: Logger
) : CheckVideoAttachmentLimit {

    override suspend operator fun invoke(attachments: List<AttachmentFile>): Output {
        val currentUser = getCurrentUser()
            ?: return Output.UserNotAuthenticated
        val videoAttachmentLimit = when (currentUser.subscriptionPackage) {
            SubscriptionPackage.UNKNOWN -> Int.MAX_VALUE
            SubscriptionPackage.BASIC -> 1
            SubscriptionPackage.PRO -> 2
            SubscriptionPackage.ENTERPRISE -> 5
        }
        logger.i(
            "Attachment limit for User ${currentUser.email} with " +
                    "subscription package ${currentUser.subscriptionPackage} " +
                    "determined to be $videoAttachmentLimit"
        )

        // Only the first destructured component of each AttachmentFile is read, and its mimeType
        // prefix decides whether it counts as a video.
        val numberOfVideoAttachments = attachments.count { (attachment, _) ->
            attachment.mimeType.startsWith("video/")
        }
        // Reached includes equality: a PRO user with two videos gets LimitReached with limit 2,
        // while one video gives LimitNotReached.
        return if (numberOfVideoAttachments >= videoAttachmentLimit) {
            logger.i("Attachment limit reached!")
            Output.LimitReached(
                attachmentLimit = AttachmentLimit(
                    limit = videoAttachmentLimit,
                    attachmentType = AttachmentType.VIDEO
                )
            )
        } else {
            logger.i("Attachment limit not reached!")
            Output.LimitNotReached
        }
    }
}
