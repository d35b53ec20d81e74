/*
 * Single-method contract for applying one Setting, callable as a suspending function.
 */
package settings.usecase

import settings.entity.Setting

fun interface ApplySetting {

    suspend operator fun invoke(setting: Setting)

}
