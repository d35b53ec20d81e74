/*
 * Hashes a local audio file's contents to hex with the injected hasher, then base64-encodes that
 * hex text; a null or blank hash is logged and ends in null instead of an encoded value.
 */
package torleza.usecase

import util.io.Base64Encoder
import util.io.File
import util.io.Hasher
import util.log.Logger

/**
 * GenerateDictationFileHash implementation.
 */
class DefaultGenerateDictationFileHash(
  private val sha256Hasher: Hasher,
  private val base64Encoder: Base64Encoder,
  private val logger: Logger
) : GenerateDictationFileHash {

  override operator fun invoke(file: File): String? {
    logger.i("Generating local audio file hash")
    val hash = sha256Hasher.hashFileContentsToHex(file.absolutePath)

    // Return if hashing failed
    if (hash == null || hash.isBlank()) {
      logger.e("Could not hash local audio file!")
      return null
    }

    logger.i("Encoding local audio file hash to base64")
    // The hex string itself is what gets encoded here, so the result is base64 of hex text rather
    // than of raw digest bytes.
    val hashBase64 = base64Encoder.encode(hash, true)

    logger.i("Local audio file hash is: $hashBase64")
    return hashBase64
  }
}
