/*
 * Shared test fixtures: a Dictation builder that sets only id, state, author, modification time
 * and original id, with an audio name of the id plus .wav. Also an ErrorReporter whose calls all
 * do nothing.
 */
package torleza

import torleza.entity.Dictation
import torleza.entity.DictationState
import util.analytics.error.ErrorReporter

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

/**
 * Passed wherever an ErrorReporter is required, so reported errors are dropped instead of going
 * anywhere.
 */
object NoErrorReporter : ErrorReporter {
    override fun reportOnce(key: String, error: String) = Unit
    override fun report(error: String) = Unit
    override fun setUserId(userId: String) = Unit
}
