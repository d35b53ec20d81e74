/*
 * Packs a file or directory into a ZIP archive placed beside it, and extracts archives into their
 * own directory, using zt-zip. Both operations log and swallow any exception. Archiving then
 * returns null and extracting returns false, so callers must check the result.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import org.zeroturnaround.zip.ZipUtil
import timber.log.Timber
import util.io.File
import util.io.FileArchiver
import util.io.JvmFile
import java.io.File as JavaFile

class ZipFileArchiver(val context: Context) : FileArchiver {

    override fun archive(path: String, overwriteExisting: Boolean): File? {
        Timber.d("archive path: $path, overwriteExisting: $overwriteExisting")

        val inputFile = JavaFile(path)
        // The last dot-separated part is dropped and the remaining parts are joined without dots:
        // "notes.v2.txt" gives "notesv2.zip", "audio" gives "audio.zip".
        val zipFileName = inputFile.name.split(".").dropLast(if (inputFile.name.contains(".")) 1 else 0).joinToString("") + ".zip"

        // The archive is written next to the input; an existing one is kept unless overwriteExisting is set.
        val zipFile = JavaFile(inputFile.parentFile, zipFileName)
        // When the archive is kept, null is returned just as for a failure, so callers cannot tell
        // the two apart.
        if (!overwriteExisting && zipFile.exists()) {
            Timber.d("Zip file already exists, not overwriting: ${zipFile.absolutePath}")
            return null
        }

        var zippedFile: File? = null
        try {
            // A directory is packed with its contents as entries, while a single file becomes one
            // entry.
            if (inputFile.isDirectory) {
                ZipUtil.pack(inputFile, zipFile)
            } else {
                ZipUtil.packEntry(inputFile, zipFile)
            }

            Timber.d("Archived zip file: ${zipFile.absolutePath}")

            zippedFile = JvmFile(zipFile)
        } catch (e: Exception) {
            Timber.d(e, "Packing ZIP archive failed with error:")
        }

        return zippedFile
    }

    override fun unarchive(path: String) : Boolean {
        Timber.d("unarchive path: $path")
        val zipFile = JavaFile(path)
        var isZipExtracted = false
        try {
            // Entries are written into the directory that holds the archive.
            ZipUtil.unpack(zipFile, zipFile.parentFile)
            isZipExtracted = true
        } catch (e: Exception) {
            Timber.d(e,"Extraction of ZIP archive failed with error:")
        }
        return isZipExtracted
    }
}
