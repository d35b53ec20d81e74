/*
 * Builds the list of ways a user may add an attachment. Video is offered first when its feature
 * flag is on, and image is always offered.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import valvitro.entity.AddAttachmentOption
import util.config.FeatureFlagsConfig
import util.log.Logger

class DefaultGetAvailableAddAttachmentOptions(
    private val logger: Logger,
    private val featureFlagsConfig: FeatureFlagsConfig
) : GetAvailableAddAttachmentOptions {

    override suspend operator fun invoke(existingAttachments: List<AttachmentFile>): List<AddAttachmentOption> {
        val options = mutableListOf<AddAttachmentOption>()
        if (featureFlagsConfig.isAddingVideoAttachmentEnabled) {
            options += AddAttachmentOption.VIDEO
        }
        // With the flag on the result is [VIDEO, IMAGE], otherwise just [IMAGE].
        options += AddAttachmentOption.IMAGE
        logger.i("Available options for adding attachments: ${options.joinToString()}")
        return options
    }
}
