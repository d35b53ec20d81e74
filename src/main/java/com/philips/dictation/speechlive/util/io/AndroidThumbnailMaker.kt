/*
 * Builds JPEG thumbnails for video and image files by loading them with Glide on the IO
 * dispatcher, then writes the compressed bytes into the given thumbnail file. If the source cannot
 * be loaded, the generic attachment icon is used in its place. Both public entry points wrap the
 * same suspend routine in a runBlocking call.
 */
package com.philips.dictation.speechlive.util.io

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.philips.dictation.speechlive.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber
import util.io.File
import util.io.ThumbnailMaker
import java.io.ByteArrayOutputStream

class AndroidThumbnailMaker(val context: Context) : ThumbnailMaker {

    override fun makeVideoThumbnail(file: File, thumbnailFile: File): File? = util.runBlocking {
        makeThumbnail(file, thumbnailFile)
    }

    override fun makeImageThumbnail(file: File, thumbnailFile: File): File? = runBlocking {
        makeThumbnail(file, thumbnailFile)
    }

    /**
     * Returns the thumbnail file, or null when the written file is empty. The fallback load in the
     * catch block is not guarded, so an exception there propagates to the caller.
     */
    private suspend fun makeThumbnail(file: File, thumbnailFile: File): File? = withContext(Dispatchers.IO) {
        val byteStream = ByteArrayOutputStream()
        val bitmap = try {
            Glide.with(context).load(file.absolutePath).submit().get().toBitmap()
        } catch (ex: Exception) {
            // If Glide cannot load the file, add a thumbnail with the generic file icon instead.
            Timber.w("Failed to create thumbnail, adding generic image.")
            Glide.with(context).load(R.drawable.ic_attachment_generic).submit().get().toBitmap()
        }
        // JPEG quality 25 of 100 keeps the file small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, byteStream)
        thumbnailFile.overwrite(byteStream.toByteArray())
        thumbnailFile.takeUnless { it.sizeBytes <= 0 }
    }

}
