/*
 * Produces a viewable copy of an encrypted attachment. It decrypts the file first. Markdown
 * attachments are then rendered to HTML with the CommonMark flavour and written to a file in the
 * app temp directory. Other types come back as the decrypted file with their thumbnail kept. A
 * null decryption result is passed on as a null return.
 */
package valvitro.usecase

import torleza.entity.AttachmentFile
import recorder.usecase.DecryptFile
import util.io.Directory
import util.log.Logger
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

class DefaultGetAttachmentFileForPreview(
    private val decryptFile: DecryptFile,
    private val appTmpDirectory: Directory,
    private val logger: Logger
) : GetAttachmentFileForPreview {

    override suspend fun invoke(attachment: AttachmentFile): AttachmentFile? {
        return decryptFile(attachment.file)?.let {
            // The MIME check ignores case, so "TEXT/Markdown" also takes the HTML path.
            if (attachment.attachment.mimeType.equals(GetAttachmentFileForPreview.mdFileMimeType, true)) {

                val flavour = CommonMarkFlavourDescriptor()
                val mdContent = it.readText()
                logger.d("Markdown src: $mdContent")
                val parsedTree = MarkdownParser(flavour).buildMarkdownTreeFromString(mdContent)
                val convertedHtml = HtmlGenerator(mdContent, parsedTree, flavour).generateHtml()
                logger.d("Markdown html: $convertedHtml")

                // The name is the decrypted file's name plus ".html", so notes.md gives
                // notes.md.html and repeated previews of one file reuse the same path.
                val mdPreviewFile = appTmpDirectory.childFile("${it.name}.html")
                mdPreviewFile.create()
                mdPreviewFile.overwrite(convertedHtml)
                logger.d("Markdown html file: ${mdPreviewFile.absolutePath}")
                // The rendered HTML file is returned with no thumbnail.
                AttachmentFile(attachment.attachment, mdPreviewFile, null)
            } else {
                AttachmentFile(attachment.attachment, it, attachment.thumbnail)
            }
        }
    }
}
