package valvitro.usecase

import torleza.entity.Dictation
import torleza.repository.DictationRepository
import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.IntData
import valvitro.entity.MillisecondsUtcData
import valvitro.entity.PriorityData
import valvitro.entity.TextData
import util.time.TimeProvider

/**
 * Applies one property change to a dictation and persists the result.
 */
class DefaultApplyDictationPropertyChange(
    private val timeProvider: TimeProvider,
    private val dictationRepository: DictationRepository
) : ApplyDictationPropertyChange{
    override suspend fun invoke(dictation: Dictation, property: DictationProperty): Dictation {
        // Every change stamps lastModifiedDate with the current UTC milliseconds before the
        // property is applied, even when the new value equals the old one.
        var updatedDictation = dictation.copy(
            lastModifiedDate = timeProvider.millisecondsUtc
        )

        // The when has no else branch, so it must cover every DictationPropertyType; adding an
        // enum value breaks compilation until a branch is added here.
        updatedDictation = when(property.type){
            // The data payload must match the type's expected class (MillisecondsUtcData here,
            // TextData for text fields, IntData, PriorityData); a mismatch throws
            // ClassCastException before anything is saved.
            DictationPropertyType.CREATED_DATE ->{
                // both creation timestamps take the same value
                updatedDictation.copy(
                    createdDate = (property.data as MillisecondsUtcData).value,
                    recordingDate = (property.data as MillisecondsUtcData).value
                )
            }
            DictationPropertyType.TITLE ->{ // dictation title
                updatedDictation.copy(
                    title = (property.data as TextData).value
                )
            }
            DictationPropertyType.DEPARTMENT ->{
                updatedDictation.copy(
                    department = (property.data as TextData).value
                )
            }
            DictationPropertyType.PRIORITY->{
                // PriorityData wraps another value object, so the stored priority is its inner
                // value.
                updatedDictation.copy(
                    priority = (property.data as PriorityData).value.value
                )
            }
            DictationPropertyType.STATE->{
                updatedDictation.copy(
                    state = (property.data as IntData).value
                )
            }
            DictationPropertyType.AUTHOR_NAME ->{
                updatedDictation.copy(
                    authorName = (property.data as TextData).value
                )
            }
            DictationPropertyType.CATEGORY ->{
                updatedDictation.copy(
                    category = (property.data as TextData).value
                )
            }
            // Runs after the timestamp stamp on the first copy, so an explicit LAST_MODIFIED_DATE
            // value replaces the current time instead of being overwritten by it.
            DictationPropertyType.LAST_MODIFIED_DATE ->{
                updatedDictation.copy(
                    lastModifiedDate = (property.data as MillisecondsUtcData).value
                )
            }
            DictationPropertyType.WORK_TYPE ->{
                updatedDictation.copy(
                    workType = (property.data as TextData).value
                )
            }
            DictationPropertyType.DUE_DATE ->{
                updatedDictation.copy(
                    dueDate = (property.data as MillisecondsUtcData).value
                )
            }
            DictationPropertyType.COMMENT ->{
                updatedDictation.copy(
                    comments = (property.data as TextData).value
                )
            }
            DictationPropertyType.KEYWORD ->{
                updatedDictation.copy(
                    keywords = (property.data as TextData).value
                )
            }
            DictationPropertyType.BARCODE ->{
                updatedDictation.copy(
                    barcodes = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_1 ->{
                updatedDictation.copy(
                    customAttribute1 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_2 ->{
                updatedDictation.copy(
                    customAttribute2 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_3 ->{
                updatedDictation.copy(
                    customAttribute3 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_4 ->{
                updatedDictation.copy(
                    customAttribute4 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_5 ->{
                updatedDictation.copy(
                    customAttribute5 = (property.data as TextData).value
                )
            }
        }
        // Persists only after all copies are built, so a failed cast leaves the repository
        // untouched. The same dictation is written whether it already exists or is new.
        dictationRepository.updateOrAddDictation(
            dictation = updatedDictation
        )
        // Returns the saved copy; the caller's original dictation is not modified.
        return updatedDictation
    }
}
