/*
 * Derives the pattern from the part of the user's email before the first @, followed by %d.
 */
package torleza.usecase

import login.entity.User

class GetDictationAudioFileNamePatternBasedOnEmail : GetDictationAudioFileNamePattern {

    override suspend fun invoke(user: User): String {
        // For example, user@host gives user%d, and an email without @ is used whole.
        return user.email.split("@").first() + "%d"
    }

}
