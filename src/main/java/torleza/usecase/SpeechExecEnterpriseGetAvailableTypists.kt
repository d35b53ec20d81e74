/*
 * Always reports success with an empty typist list.
 */
package torleza.usecase

class SpeechExecEnterpriseGetAvailableTypists : GetAvailableTypists {
    override suspend fun invoke(): GetAvailableTypists.Output {
        return GetAvailableTypists.Output.Success(emptyList())
    }
}
