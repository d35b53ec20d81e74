/*
 * Creates, copies and names files in the app's cache and files directories, and turns content URIs
 * into local files. Content from a URI goes through getNameFromUri and splitFileNameByExtension to
 * name a temp file whose prefix is padded to three characters. The bytes are then copied by
 * copyInputToOutputStream, which closes the streams it receives. Several helpers catch and log
 * IOException or FileNotFoundException and carry on, returning null or a file that may be empty.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns

import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * createNewFile does nothing if the file already exists, so an existing file is returned
 * unchanged; an IOException yields null.
 */
fun writeFileOnInternalStorage(root: File, fileName: String): File? {
    return try {
        val file = File(root, fileName)
        file.createNewFile()
        file
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

fun writeFileOnInternalStorage(filePath: String): File? {
    return try {
        val file = File(filePath)
        file.createNewFile()
        file
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

fun copyRawFileToCache(
    context: Context,
    rawId: Int,
    fileName: String,
    fileExtension: String
): File {
    // The extension is appended as given, so callers pass it with its dot. On an IOException the
    // file is still returned, possibly partial or absent.
    val outputFile = File(context.cacheDir, fileName + fileExtension)
    try {
        val inputStream = context.resources.openRawResource(rawId)
        val outputStream = FileOutputStream(outputFile)
        val buffer = ByteArray(1024)
        var length: Int
        while (inputStream.read(buffer).also { length = it } > 0) {
            outputStream.write(buffer, 0, length)
        }
        outputStream.close()
        inputStream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return outputFile
}


/**
 * The copy runs only when both files are non-null, and opening the output stream truncates the
 * destination.
 */
fun copyFileContent(from: File?, to: File?){
    val fromStream = from?.let { FileInputStream(it) }
    val intoStream = to?.let { FileOutputStream(it) }
    copyInputToOutputStream(fromStream, intoStream)
}

fun copyInputToOutputStream(input: InputStream?, output: OutputStream?){
    // Nothing happens when input is null. When only output is null, the input is still closed by
    // use.
    input?.use { inp->
        output?.use { out->
            inp.copyTo(out)
        }
    }
}

/**
 * File.createTempFile rejects prefixes shorter than three characters and inserts random digits
 * between the prefix and the suffix.
 */
fun createTempFileInCache(context: Context, fileName: String = "temp", suffix: String = ""): File =
    File.createTempFile(fileName, suffix, context.cacheDir)

fun createImageFileFromBitmap(context: Context, bitmap: Bitmap, fileName: String =
    "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
): File{
    val file = createTempFileInCache(context, fileName, ".jpg")
    // The bitmap is compressed to JPEG at quality 90 in memory, then written to the temp file in
    // one go.
    ByteArrayOutputStream().apply bytes@{
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, this)

        FileOutputStream(file).apply {
            this.write(this@bytes.toByteArray())
            this.flush()
            this.close()
        }
    }
    return file
}

fun splitFileNameByExtension(fileName: String): Pair<String, String> {
    // Splits at the last dot and keeps the dot in the extension: "a.b.wav" gives ("a.b", ".wav"),
    // and a name without a dot gives (name, "txt").
    val dotIndex = fileName.lastIndexOf(".")
    return if (dotIndex != -1) {
        val nameWithoutExtension = fileName.substring(0, dotIndex)
        val extension = fileName.substring(dotIndex)
        Pair(nameWithoutExtension, extension)
    } else Pair(fileName, "txt")
}

fun Uri.fromContentUri(context: Context): File {
    val nameAndExtension = splitFileNameByExtension(getNameFromUri(context))
    // padEnd meets the three-character minimum of createTempFile: "ab" becomes "ab_", and ".wav"
    // with an empty base becomes "___".
    val tempFile = createTempFileInCache(context, nameAndExtension.first.padEnd(3, '_'), nameAndExtension.second)
    val inputStream: InputStream?
    try {
        inputStream = context.contentResolver.openInputStream(this)
        val outputStream = FileOutputStream(tempFile)

        copyInputToOutputStream(input = inputStream, output = outputStream)

    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    return tempFile
}

fun Uri.getNameFromUri(context: Context): String {
    var result: String? = null
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        // If getColumnIndex returns -1, getString fails; the exception is logged and the path
        // fallback below is used.
        val cursor = context.contentResolver.query(this, null, null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        } catch (e: Exception){
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }
    if (result == null) {
        // Falls back to the last path segment, and the !! throws if the URI has no path.
        result = path
        val cut = result!!.lastIndexOf(File.separator)
        if (cut != -1) {
            result = result.substring(cut + 1)
        }
    }
    return result
}

fun getUriForFilePath(context: Context, path: String): Uri {
    // The authority must match a FileProvider declared for the app whose paths cover the file, or
    // getUriForFile throws IllegalArgumentException.
    return FileProvider.getUriForFile(
        context,
        "com.philips.dictation.speechlive.provider",
        File(path)
    )
}

fun Uri.createFileInFilesDirectory(context: Context): File {

    val nameAndExtension = splitFileNameByExtension(getNameFromUri(context))
    // Same copy as fromContentUri, but the file lands in filesDir instead of the cache.
    val tempFile = File.createTempFile(nameAndExtension.first.padEnd(3, '_'), nameAndExtension.second, context.filesDir)
    val inputStream: InputStream?
    try {
        inputStream = context.contentResolver.openInputStream(this)
        val outputStream = FileOutputStream(tempFile)

        copyInputToOutputStream(input = inputStream, output = outputStream)

    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    return tempFile
}
