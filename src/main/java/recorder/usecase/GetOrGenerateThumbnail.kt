/*
 * Contract yielding a thumbnail file for an attachment's file, or null.
 */
package recorder.usecase

import torleza.entity.Attachment

import util.io.File

interface GetOrGenerateThumbnail {

    suspend operator fun invoke(attachment: Attachment, file: File): File?
}
