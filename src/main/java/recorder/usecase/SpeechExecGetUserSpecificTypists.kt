package recorder.usecase

import torleza.entity.Assignee

/**
 * UseCase called by speechexec to get the list of assignee (typist user and/or workflow) to use to edit a dictation.
 */
class SpeechExecGetUserSpecificTypists : GetUserSpecificTypists {

    /**
     * This always returns an empty list, so there are never any user-specific typists here.
     */
    override suspend operator fun invoke(): List<Assignee> {
        return emptyList()
    }
}
