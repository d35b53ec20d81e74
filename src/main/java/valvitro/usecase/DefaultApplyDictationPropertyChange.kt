/*
 * Applies one property edit to a dictation and stores the result. The invoke method first copies
 * the dictation with the current UTC time as its last-modified stamp. It then picks the single
 * field to overwrite from the property's type, casting the property's data to the payload class
 * that type expects. Finally, it saves the copy through the repository and returns it, so callers
 * should continue with the returned value.
 */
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

class DefaultApplyDictationPropertyChange(
    private val timeProvider: TimeProvider,
    private val dictationRepository: DictationRepository
) : ApplyDictationPropertyChange{
    /**
     * The property's data must be the class its type expects: TextData for text fields,
     * MillisecondsUtcData for dates, PriorityData for priority and IntData for state. Otherwise
     * the cast throws ClassCastException before anything is saved.
     */
    override suspend fun invoke(dictation: Dictation, property: DictationProperty): Dictation {
        // Every change stamps lastModifiedMillisecondsUtc with the current UTC milliseconds before the
        // property is applied, even when the new value equals the old one.
        var updatedDictation = dictation.copy(
            lastModifiedMillisecondsUtc = timeProvider.millisecondsUtc
        )

        // The when is used as an expression with no else branch, so it must cover every
        // DictationPropertyType value. A new type fails to compile until it gets a branch here.
        updatedDictation = when(property.type){
            DictationPropertyType.CREATED_DATE ->{
                // both creation timestamps take the same value
                updatedDictation.copy(
                    createdMillisecondsLocal = (property.data as MillisecondsUtcData).value,
                    createDateTimeMillisecondsUtc = (property.data as MillisecondsUtcData).value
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
            // The priority payload wraps a further value, so it is unwrapped twice to reach what
            // the dictation stores.
            DictationPropertyType.PRIORITY->{
                updatedDictation.copy(
                    priority = (property.data as PriorityData).value.value
                )
            }
            // State is stored only as an integer id taken straight from the payload.
            DictationPropertyType.STATE->{
                updatedDictation.copy(
                    stateId = (property.data as IntData).value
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
            // This branch overwrites the stamp set before the when, so the supplied value wins.
            // For example, if the clock reads 5000 and the property carries 1000, the saved
            // dictation has 1000.
            DictationPropertyType.LAST_MODIFIED_DATE ->{
                updatedDictation.copy(
                    lastModifiedMillisecondsUtc = (property.data as MillisecondsUtcData).value
                )
            }
            DictationPropertyType.WORK_TYPE ->{
                updatedDictation.copy(
                    workType = (property.data as TextData).value
                )
            }
            DictationPropertyType.DUE_DATE ->{
                updatedDictation.copy(
                    dueDateMillisecondsUtc = (property.data as MillisecondsUtcData).value
                )
            }
            DictationPropertyType.COMMENT ->{
                updatedDictation.copy(
                    comment = (property.data as TextData).value
                )
            }
            DictationPropertyType.KEYWORD ->{
                updatedDictation.copy(
                    keyword = (property.data as TextData).value
                )
            }
            // The barcode text lands in the dpmBarcode field.
            DictationPropertyType.BARCODE ->{
                updatedDictation.copy(
                    dpmBarcode = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_1 ->{
                updatedDictation.copy(
                    custom1 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_2 ->{
                updatedDictation.copy(
                    custom2 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_3 ->{
                updatedDictation.copy(
                    custom3 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_4 ->{
                updatedDictation.copy(
                    custom4 = (property.data as TextData).value
                )
            }
            DictationPropertyType.CUSTOM_ATTRIBUTE_5 ->{
                updatedDictation.copy(
                    custom5 = (property.data as TextData).value
                )
            }
        }
        // Saving happens only after the field is set. If the repository call throws, the exception
        // propagates and no dictation is returned.
        dictationRepository.updateOrAddDictation(
            dictation = updatedDictation
        )
        // The returned object is the same one that was just saved, new timestamp included.
        return updatedDictation
    }
}
