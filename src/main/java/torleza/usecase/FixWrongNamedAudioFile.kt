/*
 * Repairs a dictation's wrongly named audio file, reporting success or that the fix is
 * unavailable.
 */
package torleza.usecase

import torleza.entity.Dictation

interface FixWrongNamedAudioFile {
    suspend operator fun invoke(dictation: Dictation): Output

    sealed class Output {
        object Unavailable : Output()
        object Success : Output()
    }
}
