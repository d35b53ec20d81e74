/*
 * Provides the new-item actions with an optional minutes value. Output can only be constructed
 * within its module.
 */
package torleza.usecase

import torleza.entity.TorleZaNewItemAction

interface GetTorleZaNewItemActions {

    data class Output internal constructor(
        internal val actions: List<TorleZaNewItemAction>,
        internal val minutes: Int?,
    )

    suspend operator fun invoke(): Output

}
