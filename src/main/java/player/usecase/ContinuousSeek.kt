/*
 * A repeating seek runs in the caller's scope, and the returned Job lets the caller stop it.
 */
package player.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

interface ContinuousSeek {
    operator fun invoke(
        frequency: Long,
        offset: Long,
        coroutine: CoroutineScope,
        onUnexpectedError: () -> Unit,
        onUpdate: (currentTimeMilliseconds: Long) -> Unit,
    ): Job
}
