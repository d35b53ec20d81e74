/*
 * Supplies a CoroutineExceptionHandler that writes uncaught coroutine exceptions' stack traces to
 * the logger as errors.
 */
package util

import kotlinx.coroutines.CoroutineExceptionHandler
import util.log.Logger

class NonCapturingCoroutineExceptionHandler(logger: Logger) {
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logger.e("Exception in coroutine context:", throwable.stackTraceToString())
    }
}
