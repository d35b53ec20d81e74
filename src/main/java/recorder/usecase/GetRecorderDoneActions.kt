/*
 * Contract returning the actions offered once recording ends for a dictation, together with an
 * optional minutes value.
 */
package recorder.usecase

import torleza.entity.Dictation

import recorder.RecorderDoneAction

interface GetRecorderDoneActions {

    data class Output internal constructor(
        internal val actions: List<RecorderDoneAction>,
        internal val minutes: Int?,
    )

    suspend operator fun invoke(dictation: Dictation): Output
}
