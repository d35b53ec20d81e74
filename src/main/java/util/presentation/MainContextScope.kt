package util.presentation

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

import util.NonCapturingCoroutineExceptionHandler
import util.log.Logger

/**
 * Common implementation of [CoroutineScope] for use by Presenters in the commonMain.
 */
class MainContextScope(
    private val mainContext: CoroutineContext,
    logger: Logger,
) : PresenterCoroutineScope {
    /*
     * A SupervisorJob() is used so that a failing child coroutine does not cancel its siblings
     * or this Job. cancelChildJobs() cancels only the children, so the scope stays usable.
     */
    private val job = SupervisorJob()

    /**
     * Attached to every coroutine started in this scope, so uncaught failures go to the logger.
     */
    private val exceptionHandler = NonCapturingCoroutineExceptionHandler(logger)

    /**
     * Cancels running children only; the job stays active, so new coroutines can still be launched
     * afterwards.
     */
    override fun cancelChildJobs() {
        job.cancelChildren()
    }

    /**
     * Built on each access; the job and handler are the same instances, so all children share one
     * parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = mainContext + job + exceptionHandler.exceptionHandler
}
