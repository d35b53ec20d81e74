/*
 * Provides an AddOfflineDictationsToQueue implementation whose invocation has no effect.
 */
package torleza.usecase

class SpeechExecEnterpriseAddOfflineDictationsToQueue : AddOfflineDictationsToQueue {

    override suspend operator fun invoke() {
        // Intentionally does nothing.
    }
}
