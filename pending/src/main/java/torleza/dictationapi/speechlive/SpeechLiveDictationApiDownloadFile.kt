/*
 * Downloads one of a user's files over HTTP GET and streams the response body into
 * destinationFile. It reads chunks of at most 4096 bytes and appends each chunk to the file. After
 * each chunk it calls onProgress with the expected total and the bytes received so far. The result
 * is true once the body has been read. Errors from the request or the stream are thrown to the
 * caller instead.
 */
package torleza.dictationapi.speechlive

import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.http.contentLength
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining
import util.io.File

internal suspend fun SpeechLiveDictationApi.downloadFile(
    filePath: String,
    userId: String,
    destinationFile: File,
    onProgress: (Long, Long) -> Unit,
): Boolean {
    // filePath is inserted into the URL as given, so a value such as "a/b.wav" adds extra path
    // segments.
    val downloadUrl = "$baseUrl/$userId/File/Download/$filePath"

    val statement = httpClient.prepareGet(downloadUrl)
    // Streams the response body into the destination file chunk by chunk, reporting progress
    val download: suspend () -> Boolean = {
        statement.execute { httpResponse ->
            logger.i("Download file method called")
            val startTime = timeProvider.millisecondsUtc
            // Without a Content-Length header the total passed to onProgress is 0.
            val contentLength = httpResponse.contentLength() ?: 0L

            logger.i("HttpResponse received in ${timeProvider.millisecondsUtc - startTime}ms")
            logger.i("Headers: ${httpResponse.headers.entries().joinToString { "${it.key}: ${it.value}" }}")

            val channel: ByteReadChannel = httpResponse.body()
            logger.i("ByteReadChannel received in ${timeProvider.millisecondsUtc - startTime}ms")

            logger.i("Starting download of file ${destinationFile.absolutePath}")
            // Reports zero progress before any bytes arrive, so callers can show the total first.
            onProgress(contentLength, 0)
            val bufferSize = 4096L
            var totalDownloadedSize = 0

            while (!channel.isClosedForRead) {
                // The last chunk may be shorter: 10000 bytes arrive as 4096, 4096 and 1808.
                val packet = channel.readRemaining(bufferSize)
                val bytes = packet.readBytes()
                totalDownloadedSize += bytes.size
                destinationFile.append(bytes)
                onProgress(contentLength, totalDownloadedSize.toLong())
            }
            logger.i("Downloaded $totalDownloadedSize bytes in ${timeProvider.millisecondsUtc - startTime}ms")
        }
        println("download finished")
        true
    }
    // Returns true only when execute finishes without throwing.
    return download()
}
