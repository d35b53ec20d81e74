/*
 * Supplies an audio file name pattern for a given user.
 */
package torleza.usecase

import login.entity.User

interface GetDictationAudioFileNamePattern {

    suspend operator fun invoke(user: User): String

}
