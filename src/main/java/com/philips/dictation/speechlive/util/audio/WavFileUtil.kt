package com.philips.dictation.speechlive.util.audio

import android.media.MediaMetadataRetriever
import com.philips.dictation.speechlive.util.KmpByteSequenceSearch
import com.philips.dictation.speechlive.util.extensions.copyFileContent
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import timber.log.Timber
import util.log.Logger

class WavFileUtil {

    companion object {
        // 44 bytes (standard WAV header size)
        private const val WAV_HEADER_SIZE = 44

        // Minimal WAV file (header plus a short block of near-silent samples)
        private const val EMPY_WAV_HEX_STRING =
            "524946466401000057415645666d74201000000001000100803e0000007d00000200100064617461400100000000ffff00000100000000000000000000000000000000000100ffff0000000000000000ffffffff0000010001000000ffff0000ffff0000000001000000000000000000000001000000000000000100000000000000ffff000000000100ffff0000000000000100000001000000000000000100000000000100ffff00000000000000000000ffff0000000000000000000000000000ffff0000ffff0000ffff0000ffff0000ffff000000000000ffff00000000000000000000ffff0000000000000000000000000100000000000000000001000000000000000000ffff00000000010000000000000001000000000000000000010000000100000001000000000000000000000000000000000000000000000000000000ffff00000000000000000100000000000000010000000000ffff0000ffff00000100ffff00000000"
    }

    /**
     * Generate a PCM WAV audio file header.
     */
    private fun generateHeader(
        totalAudioLen: Long = 0,
        sampleRate: Int = 16000,
        channels: Int = 1,
        byteRate: Long = 0,
        bitsPerSample: Int = 16
    ): ByteArray {
        // RIFF ChunkSize excludes the 8 bytes of "RIFF" and the size field, e.g. 32000 audio bytes
        // gives 32036.
        val totalDataLen = totalAudioLen + WAV_HEADER_SIZE - 8
        // Example: 16 bits mono gives 2 bytes per sample frame.
        val blockAlign = bitsPerSample / 8 * channels
        // All multi-byte fields are little-endian, written low byte first by shifting 8 bits at a
        // time.
        return byteArrayOf( // ChunkID: Contains the letters "RIFF" in ASCII form (0x52494646 big-endian form).
            'R'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 'F'.code.toByte(), // ChunkSize: 36 + Subchunk2Size, or more precisely: 4 + (8 + Subchunk1Size) + (8 + Subchunk2Size)
            totalDataLen.toByte(), (totalDataLen shr 8).toByte(), (totalDataLen shr 16).toByte(), (totalDataLen shr 24).toByte(),  // Format: Contains the letters "WAVE" (0x57415645 big-endian form).
            'W'.code.toByte(), 'A'.code.toByte(), 'V'.code.toByte(), 'E'.code.toByte(),  // Subchunk1ID: Contains the letters "fmt " (0x666d7420 big-endian form).
            'f'.code.toByte(), 'm'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(),  // Subchunk1Size: 16 for PCM. This is the size of the rest of the Subchunk which follows this number.
            16.toByte(), 0.toByte(), 0.toByte(), 0.toByte(),  // AudioFormat: PCM = 1 (i.e. Linear quantization) Values other than 1 indicate some form of compression.
            1.toByte(), 0.toByte(),  // NumChannels: Mono = 1, Stereo = 2, etc.
            channels.toByte(), (channels shr 8).toByte(),  // SampleRate: 8000, 44100, etc.
            sampleRate.toByte(), (sampleRate shr 8).toByte(), (sampleRate shr 16).toByte(), (sampleRate shr 24).toByte(),  // ByteRate: == SampleRate * NumChannels * BitsPerSample/8
            byteRate.toByte(), (byteRate shr 8).toByte(), (byteRate shr 16).toByte(), (byteRate shr 24).toByte(),  // BlockAlign: == NumChannels * BitsPerSample/8
            blockAlign.toByte(), (blockAlign shr 8).toByte(),  // BitsPerSample: 8 bits = 8, 16 bits = 16, etc.
            bitsPerSample.toByte(), (bitsPerSample shr 8).toByte(),  // Subchunk2ID: Contains the letters "data" (0x64617461 big-endian form).
            'd'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(),  // Subchunk2Size: == NumSamples * NumChannels * BitsPerSample/8 This is the number of bytes in the data.
            totalAudioLen.toByte(), (totalAudioLen shr 8).toByte(), (totalAudioLen shr 16).toByte(), (totalAudioLen shr 24).toByte()
        )
    }

    fun writeHeaderToAudioFile(
        audioFile: File,
        sampleRate: Int = 16000,
        channels: Int = 1,
        bitsPerSample: Int = 16
    ) {

        var totalAudioLen = audioFile.length()

        // Computed before the temp file is written so the old header's extent is known for
        // skipping.
        val indexOfDataSubchunk = indexOfDataSubchunk(audioFile)

        // With no "data" marker found, the whole file is treated as raw audio and nothing is
        // skipped.
        if (indexOfDataSubchunk != -1L) {
            // totalAudioLen is currently the total file size, but we want the data subchunk length.
            // Data subchunk starts at index indexOfDataSubChunk, meaning it takes up a total of
            // (totalAudioLen - indexOfDataSubchunk) bytes, including the data subchunk id and the next int(32 bits).
            // Subtract 8 (bytes) to get the length of the "data", or audio, portion of the  audio
            totalAudioLen -= indexOfDataSubchunk + 8
        }

        // byteRate = (SampleRate * NumChannels * BitsPerSample/8).toLong()
        val byteRate: Long = (sampleRate * channels).toLong() * (bitsPerSample / 8)

        try {
            val audioTmp = File(audioFile.parent, audioFile.name + ".header-tmp")

            // The temp file is opened in append mode, so any leftover content from an earlier run
            // would precede the header.
            audioTmp.createNewFile()

            val header = generateHeader(totalAudioLen, sampleRate, channels, byteRate, bitsPerSample)

            FileOutputStream(audioTmp, true).use { fileOutputStream ->
                BufferedInputStream(FileInputStream(audioFile)).use { bufferedInputStream ->

                    if (indexOfDataSubchunk != -1L) {
                        // The header byte array is meant to take up the entire space of the wav file up to the data subchunk's audio
                        val numBytesAfterHeader: Long = (indexOfDataSubchunk + 8).toLong()
                        // Drops the old header and "data" id plus size field so only raw samples
                        // follow the new header.
                        bufferedInputStream.skip(numBytesAfterHeader)
                    }

                    fileOutputStream.write(header)

                    bufferedInputStream.copyTo(fileOutputStream)
                }
            }

            // The original is replaced only after the temp copy is fully written; exceptions skip
            // the swap.
            audioFile.delete()
            audioTmp.renameTo(audioFile)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the index at which the subchunk 2 header starts,
     * This is basically the index that the "data" is at.
     *
     * @param wavFile Wav file
     * @return index of data subchunk, or -1 if not found
     */
    private fun indexOfDataSubchunk(wavFile: File): Long {
        // Only the first 16384 bytes are searched, so a "data" marker beyond that reads as not
        // found.
        val firstBytes = ByteArray(16384)

        val dataSubchunkIdBytes: ByteArray = "data".toByteArray()

        val indexOfDataSubchunk: Long = FileInputStream(wavFile).use { fileInputStream ->
            fileInputStream.read(firstBytes)
            // Searching raw bytes can also match "data" occurring inside header fields or samples;
            // the first match wins.
            KmpByteSequenceSearch.indexOf(firstBytes, dataSubchunkIdBytes).toLong()
        }
        if (indexOfDataSubchunk != -1L) {
            Timber.i("Data subchunk found at index $indexOfDataSubchunk of file ${wavFile.absolutePath}")
        } else {
            Timber.i("Data subchunk not found in file ${wavFile.absolutePath}")
        }
        return indexOfDataSubchunk
    }


    @Throws(IOException::class)
    fun writeEmptyWavFile(file: File) {
        BufferedOutputStream(file.outputStream()).use { outStream ->
            outStream.write(hexStringToByteArray(EMPY_WAV_HEX_STRING))
        }
    }

    /**
     * Convert hex string to ByteArray, with no other dependencies
     */
    private fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        // Assumes an even-length string of valid hex digits; an odd length would index past the
        // end.
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // High nibble shifted left 4 plus low nibble, e.g. "7f" gives 0x7f.
            data[i / 2] = ((Character.digit(s[i], 16) shl 4)
                    + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    /**
     * Overwrite the existing header (everything up to the audio data) of the audio file with zeros
     *
     * @param audioFile Audio file to be processed
     */
    @Throws(IOException::class)
    private fun removeExistingHeader(audioFile: File) {
        // Files without a "data" marker are left untouched and appended whole.
        val indexOfDataSubchunk = indexOfDataSubchunk(audioFile)

        if (indexOfDataSubchunk == -1L) {
            Timber.i("No header found to remove from file ${audioFile.absolutePath}")
            return
        }

        // Zeroes bytes in place from offset 0 through the data size field, leaving the file length
        // unchanged so the zeros are copied into the combined output.
        RandomAccessFile(audioFile, "rw").use { randomAccessFile ->
            randomAccessFile.write(ByteArray((indexOfDataSubchunk + 8).toInt()))
        }
    }

    /**
     * Combines an array list of files into one file
     *
     * @param audioFiles The list of audio files to be combined
     * @param outFile    The output file from this process
     */
    @Throws(FileNotFoundException::class, IOException::class)
    fun combineAudioFiles(
        audioFiles: ArrayList<File>,
        outFile: File,
        sampleRate: Int = 16000,
        channels: Int = 1,
        audioFormat: Int = 16
    ) {

        // Appends to outFile, so existing content stays at the front of the combined result.
        FileOutputStream(outFile, true).use { fileOutputStream ->
            for (file in audioFiles) {
                // Mutates each input file on disk before it is copied.
                removeExistingHeader(file)

                FileInputStream(file).use { fileInputStream ->
                    fileInputStream.copyTo(fileOutputStream)
                }
            }
        }

        // Rebuilds one header over the concatenation; the zeroed regions count as audio since no
        // "data" marker remains before them.
        writeHeaderToAudioFile(outFile, sampleRate, channels, audioFormat)
    }

    /**
     * Get duration in ms of audio file
     *
     * @param file The audio file
     * @return duration in ms, or 0 if it cannot be determined
     */
    fun getDurationFromAudioFile(file: File?): Long {
        // Files no bigger than a bare header hold no samples, so duration is reported as 0.
        if (file == null || !file.exists() || file.length() < WAV_HEADER_SIZE + 1) {
            return 0L
        }
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file.absolutePath)
            // Passing a file descriptor requires the stream to stay open until extraction
            // finishes, hence closing it in finally.
            mediaMetadataRetriever.setDataSource(inputStream.fd)
            val metaDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return metaDuration?.toLong() ?: 0L

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: java.lang.RuntimeException) {
            e.printStackTrace()
        } finally {
            mediaMetadataRetriever.release()
            inputStream?.close()
        }
        return 0L
    }

    /**
     * Trim temp recording
     *
     * @param audioFile         The file to be trimmed
     * @param outputFile        Trimmed audio file
     * @param startTimeMillis   Start time
     * @param endTimeMillis     End time
     * @param logger            Optional logger for progress and errors
     */
    fun trimAudioFile(audioFile: File, outputFile: File?, startTimeMillis: Float, endTimeMillis: Float, logger: Logger? = null) {

        // A reversed or zero end range is not trimmed; outputFile just gets a header over its
        // current content and must be non-null.
        if (startTimeMillis >= endTimeMillis || endTimeMillis == 0f) {
            logger?.d("Start time is greater than end time")
            writeHeaderToAudioFile(outputFile!!)
            return
        }

        val soundFile: CheapSoundFile
        val audioName = audioFile.name
        val startTime: Double
        val endTime: Double

        try {

            soundFile = CheapSoundFile.create(audioFile) { fractionComplete ->
                logger?.d("Trim $audioName completed: ${fractionComplete * 100} %")
                // Returning true from the progress callback lets parsing continue.
                true
            }

            // Milliseconds converted to seconds, e.g. 1500 ms becomes 1.5.
            startTime = if (startTimeMillis == 0f) 0.0 else startTimeMillis / 1000.0
            endTime = if (endTimeMillis == 0f) 0.0 else endTimeMillis / 1000.0

        } catch (e: IOException) {
            e.printStackTrace()
            logger?.d("File is empty, no need to trim it.")
            // On read failure outputFile is given a header from its own current content, not from
            // audioFile.
            writeHeaderToAudioFile(outputFile!!)
            return
        }

        val sampleRate = soundFile.sampleRate
        val samplesPerFrame = soundFile.samplesPerFrame
        val startFrame = CheapUtil.secondsToFrames(startTime, sampleRate, samplesPerFrame)
        val endFrame = CheapUtil.secondsToFrames(endTime, sampleRate, samplesPerFrame)
        // Frame count is the span between the rounded start and end positions.
        val numFrames = endFrame - startFrame

        try {
            soundFile.WriteFile(outputFile, startFrame, numFrames)
        } catch (e: IOException) {
            logger?.d("Error trimming file")
            // If writing the trimmed range fails, the untrimmed source is copied so outputFile
            // still holds audio.
            copyFileContent(audioFile, outputFile)
        }
    }
}
