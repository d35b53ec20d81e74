package util.io

/**
 * Both methods return null when thumbnail creation fails, instead of throwing.
 */
interface ThumbnailMaker {
    /**
     * Makes an image thumbnail from an image file
     * @param file File of original image to make the thumbnail of
     * @param thumbnailFile File to write the thumbnail to
     * @return File of generated thumbnail. null if process errors
     */
    fun makeImageThumbnail(file : File, thumbnailFile: File) : File?

    /**
     * Makes a thumbnail from a video
     */
    fun makeVideoThumbnail(file : File, thumbnailFile: File) : File?
}
