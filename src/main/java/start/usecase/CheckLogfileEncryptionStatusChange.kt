/*
 * Contract for a suspending action that receives a Boolean isLogFilesEncryptionEnabled and returns
 * nothing.
 */
package start.usecase

interface CheckLogfileEncryptionStatusChange {

    suspend operator fun invoke(isLogFilesEncryptionEnabled: Boolean)
}
