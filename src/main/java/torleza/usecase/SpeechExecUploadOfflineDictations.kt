package torleza.usecase

/**
 * Does nothing in SpeechExec and always reports success.
 */
class SpeechExecUploadOfflineDictations: UploadOfflineDictations {
    /**
     * The progress callback is never called here.
     */
    override suspend fun invoke(onProgress: (restantToUpload: Int, total: Int) -> Unit): UploadOfflineDictations.Output {
        return UploadOfflineDictations.Output.Success
    }

}
