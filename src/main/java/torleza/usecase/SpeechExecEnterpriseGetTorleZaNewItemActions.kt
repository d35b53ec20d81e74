/*
 * Offers dictation as the only new-item action, passing null as the second output value.
 */
package torleza.usecase

import torleza.entity.TorleZaNewItemAction

class SpeechExecEnterpriseGetTorleZaNewItemActions : GetTorleZaNewItemActions {
    override suspend fun invoke() = GetTorleZaNewItemActions.Output(
        listOf(TorleZaNewItemAction.DICTATION),
        null
    )
}
