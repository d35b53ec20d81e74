/*
 * Contract for encrypting a decrypted audio file for a given dictation.
 */
package recorder.usecase

import torleza.entity.Dictation

import util.io.File

interface EncryptTempAudio {

    suspend operator fun invoke(decryptedFile: File, dictation: Dictation)
}
