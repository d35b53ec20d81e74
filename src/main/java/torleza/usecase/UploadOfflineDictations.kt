package torleza.usecase

/**
 * Looks for offline dictation that have been stored on the device and uploads them to the cloud
 */
interface UploadOfflineDictations {
    /**
     * onProgress receives the count still left to upload and the total.
     */
    suspend operator fun invoke(onProgress: (restantToUpload: Int, total: Int) -> Unit): Output

    /**
     * Callers can branch on every failure kind without a catch-all.
     */
    sealed class Output {
        object Success: Output()
        object UserNotAuthenticated: Output()
        object FileSystemError: Output()
        object NetworkError: Output()
        object ServerError: Output()
        object UnexpectedError: Output()
    }
}
