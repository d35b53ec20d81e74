/*
 * Decides from its content type whether a file can be attached. The type is looked up from the
 * file's absolute path and routed by whether it mentions video or image. It is then matched
 * exactly against that group's list. A failure returns the type together with the list the user
 * may choose from.
 */
package valvitro.usecase

import util.io.ContentTypeExtractor
import util.io.File

class DefaultCheckAttachmentFileIsSupported(private val contentTypeExtractor: ContentTypeExtractor) : CheckAttachmentFileIsSupported {

    override fun invoke(file: File): CheckAttachmentFileIsSupported.Output {
        // When no type is found, the value matches neither branch and ends in the last one.
        val contentType = contentTypeExtractor.extract(file.absolutePath).orEmpty()
        // A substring test picks the group, and the exact list check follows. "video/webm" lands
        // here but is rejected, and the result lists only video types.
        if (contentType.contains("video")) {
            return if (supportedVideoList.contains(contentType)) {
                CheckAttachmentFileIsSupported.Output.Supported
            } else {
                CheckAttachmentFileIsSupported.Output.NotSupported(contentType, supportedVideoList)
            }
        } else if (contentType.contains("image")) {
            return if (supportedImageList.contains(contentType)) {
                CheckAttachmentFileIsSupported.Output.Supported
            } else {
                CheckAttachmentFileIsSupported.Output.NotSupported(contentType, supportedImageList)
            }
        } else {
            // For any other type, such as "application/pdf", the result lists the image types
            // followed by the video types.
            val allSupported = ArrayList<String>()
            allSupported.addAll(supportedImageList)
            allSupported.addAll(supportedVideoList)
            return CheckAttachmentFileIsSupported.Output.NotSupported(contentType, allSupported)
        }
    }

    /**
     * Exact, case-sensitive comparison against whole type strings; parameters or other spellings
     * do not match.
     */
    companion object {
        val supportedImageList = listOf("image/webp", "image/tiff", "image/tif", "image/jpeg", "image/jpg", "image/png", "image/bmp", "image/gif", "image/heif", "image/heic")
        val supportedVideoList = listOf("video/x-msvideo", "video/mp4", "video/quicktime", "video/x-ms-wmv", "video/x-m4v", "video/mp4", "video/vnd.dlna.mpeg-tts", "video/x-flv")
    }
}
