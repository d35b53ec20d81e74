/*
 * Decides whether the current user's image attachments have hit the cap set by their subscription
 * package. The user is fetched first and the package picks a fixed limit. Attachments with an
 * image MIME type are then counted and compared with that limit. The result is
 * UserNotAuthenticated, LimitReached carrying the limit and the IMAGE type, or LimitNotReached.
 */
package valvitro.usecase

import valvitro.usecase.CheckImageAttachmentLimit.Output
import torleza.entity.AttachmentFile
import valvitro.entity.AttachmentLimit
import valvitro.entity.AttachmentType
import login.entity.SubscriptionPackage
import login.usecase.GetCurrentUser
import util.log.Logger

class DefaultCheckImageAttachmentLimit(
    private val getCurrentUser: GetCurrentUser,
    private val logger: Logger
) : CheckImageAttachmentLimit {

    override suspend operator fun invoke(attachments: List<AttachmentFile>): Output {
        val currentUser = getCurrentUser()
            ?: return Output.UserNotAuthenticated
        val imageAttachmentLimit = when (currentUser.subscriptionPackage) {
            // UNKNOWN maps to Int.MAX_VALUE, so a list can only reach it by holding that many
            // images.
            SubscriptionPackage.UNKNOWN -> Int.MAX_VALUE
            SubscriptionPackage.BASIC -> 1
            SubscriptionPackage.PRO -> 75
            SubscriptionPackage.ENTERPRISE -> 85
        }
        logger.i(
            "Attachment limit for User ${currentUser.email} with " +
                    "subscription package ${currentUser.subscriptionPackage} " +
                    "determined to be $imageAttachmentLimit"
        )

        val numberOfImageAttachments = attachments.count { (attachment, _) ->
            attachment.mimeType.startsWith("image/")
        }
        // A count equal to the limit already counts as reached: a BASIC user with one image gets
        // LimitReached with limit 1.
        return if (numberOfImageAttachments >= imageAttachmentLimit) {
            logger.i("Attachment limit reached!")
            Output.LimitReached(
                attachmentLimit = AttachmentLimit(
                    limit = imageAttachmentLimit,
                    attachmentType = AttachmentType.IMAGE
                )
            )
        } else {
            logger.i("Attachment limit not reached!")
            Output.LimitNotReached
        }
    }
}
