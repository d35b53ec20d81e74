/*
 * Holds app-wide compile-time constants: speaker, size and length limits, media and document MIME
 * type strings, intent and action keys, and playback tuning values.
 */
package com.philips.dictation.speechlive.util

object Constants {
    const val NUM_OF_SPEAKERS = 10
    const val MIN_PARSE_FILE_SIZE = 128
    const val COMPRESS_HEIGHT = 720.0
    const val COMPRESS_WIDTH = 1280.0

    const val MIN_WINDING_SPEED = 1
    const val MAX_WINDING_SPEED = 30
    const val IMAGE = "image"
    const val VIDEO = "video"
    const val IMAGE_TYPE = "$IMAGE/*"
    const val VIDEO_TYPE = "$VIDEO/*"
    const val VIDEO_PATH = "VIDEO_PATH"

    const val NOTIF_ACTION_STOP = "STOP"
    const val SHOWN_FROM_APP_START = "shownFromAppStart"

    /**
     * Limit for voice command recording length in UI.
     */
    const val MAX_VOICE_COMMAND_LENGTH = 1024

    const val PLAYER_ELAPSED_MILLS_DIFF = 10

    const val PDF_TYPE = "application/pdf"
    // doc and docx types
    const val MSWORD_TYPE = "application/msword"
    /**
     * The Office Open XML word-processing MIME type, used for .docx files.
     */
    const val DOCUMENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    const val PLAIN_TYPE = "text/plain"
    const val HTML_TYPE = "text/html"
    const val MARKDOWN_TYPE = "text/markdown"
    const val RTF_TYPE = "application/rtf"
    const val CSV_TYPE = "text/csv"
}
