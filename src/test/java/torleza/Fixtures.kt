package torleza

import torleza.entity.Dictation
import torleza.entity.DictationState
import util.analytics.error.ErrorReporter
import util.log.Logger

/** A dictation of user u1 with only the fields the tests look at set. */
fun dictation(
    id: String,
    modified: Long = 0,
    state: DictationState = DictationState.RECORDING_SUSPENDED,
    author: String = "u1",
    originalId: String? = null,
) = Dictation(
    id, state.id, false, author, "Author", author, "Author", 0, false, false, "", modified, 0, 0, 0,
    "", "", "", "", "", "", "", "", "", "", "", "", "$id.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
    originalId, "", "", -1, 0
)

object QuietLogger : Logger {
    override fun v(message: String, error: String?) = Unit
    override fun i(message: String, error: String?) = Unit
    override fun d(message: String, error: String?) = Unit
    override fun w(message: String, error: String?) = Unit
    override fun e(message: String, error: String?) = Unit
}

object NoErrorReporter : ErrorReporter {
    override fun reportOnce(key: String, error: String) = Unit
    override fun report(error: String) = Unit
    override fun setUserId(userId: String) = Unit
}
