package com.philips.dictation.speechlive.properties

import torleza.entity.AttachmentFile

/**
 * Shows the attachment's HTML content in a preview dialog.
 */
fun ValviTroFragment.previewOnWebView(attachment: AttachmentFile) {
    // Reads the whole file as text on the calling thread and passes it to the dialog, so a large
    // attachment is held in memory at once.
    HtmlPreviewFragment.newInstance(attachment.file.name, attachment.file.readText())
        .show(requireActivity().supportFragmentManager, "html_preview_fragment")
}
