/*
 * Non-suspending file check answering with a sealed Output.
 */
package valvitro.usecase

import util.io.File

interface CheckAttachmentFileIsSupported {

    operator fun invoke(file: File): Output

    sealed class Output {
        object Supported : Output()
        /**
         * Carries a content type alongside the supported MIME types.
         */
        data class NotSupported(
            val contentType: String,
            val supportedMimeTypes: List<String>,
        ) : Output()
    }
}
