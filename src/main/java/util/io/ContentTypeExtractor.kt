package util.io

/**
 * Detects a content type from a path and returns null when none can be inferred.
 */
interface ContentTypeExtractor {

    /**
     * Attempt to detect the media content type from a path.
     * @param absolutePath the absolute path to check
     * @return if a content type can be inferred, a string in the format type/subtype, ex.: "image/png", null otherwise
     */
    fun extract(absolutePath: String): String?
}
