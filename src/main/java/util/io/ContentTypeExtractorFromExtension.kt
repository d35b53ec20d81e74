/*
 * Maps file extensions to MIME types with a fixed table. extract cuts a path down to its last
 * segment, takes the text after that segment's last dot, lowercases it and looks it up.
 */
package util.io

/**
 * Infers the content type from the file extension alone (the part after the last dot, or the whole
 * string when there is none, so a bare extension works too), without regard to case. Unknown
 * extensions give null.
 */
class ContentTypeExtractorFromExtension : ContentTypeExtractor {

    /**
     * Cutting at the last '/' first keeps a dot in a directory name from counting. "/a.b/readme"
     * gives "readme", which has no entry, so null. "photo.JPG" gives "jpg" and "image/jpeg".
     * "x.tar.gz" gives "gz" and null.
     */
    override fun extract(absolutePath: String): String? =
        contentTypes[absolutePath.substringAfterLast('/').substringAfterLast('.').lowercase()]

    private companion object {
        /**
         * Keys must be lowercase because lookups use the lowercased extension. Several keys may
         * share one type, as htm and html do.
         */
        val contentTypes = mapOf(
            "wav" to "audio/wav",
            "mp3" to "audio/mpeg",
            "m4a" to "audio/mp4",
            "xml" to "application/xml",
            "txt" to "text/plain",
            "csv" to "text/csv",
            "htm" to "text/html",
            "html" to "text/html",
            "md" to "text/markdown",
            "rtf" to "application/rtf",
            "pdf" to "application/pdf",
            "doc" to "application/msword",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg",
            "png" to "image/png",
            "gif" to "image/gif",
            "bmp" to "image/bmp",
            "webp" to "image/webp",
            "tif" to "image/tiff",
            "tiff" to "image/tiff",
            "heic" to "image/heic",
            "heif" to "image/heif",
            "mp4" to "video/mp4",
            "m4v" to "video/x-m4v",
            "mov" to "video/quicktime",
            "avi" to "video/x-msvideo",
            "wmv" to "video/x-ms-wmv",
            "flv" to "video/x-flv",
            "ts" to "video/vnd.dlna.mpeg-tts",
        )
    }
}
