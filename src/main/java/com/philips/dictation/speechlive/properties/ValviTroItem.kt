/*
 * Describes one row of the dictation properties list: a mutable data holder whose adapterType
 * picks the row kind and whose dictationPropertyType, when set, ties the row to a dictation field.
 * The companion factories build the rows, and each fills only the fields its row kind uses. Every
 * other field keeps its constructor default, such as a null subTitle, STANDARD priority or an
 * empty attachment list. Some factories fix readOnly to true whatever the caller needs, and
 * CustomAttribute derives both its icon and its property type from a slot number.
 */
package com.philips.dictation.speechlive.properties

import com.philips.dictation.speechlive.R

import valvitro.entity.AddAttachmentOption
import valvitro.entity.DictationPropertyType
import valvitro.entity.Priority

/**
 * As a data class with var properties, equals and hashCode cover every field, including ones
 * changed after creation, so an item mutated while held in a hash-based collection may no longer
 * be found there. A bare constructor call gives a separator row, since adapterType defaults to
 * TYPE_SEPARATOR.
 */
data class ValviTroItem(
    var title: String? = null,
    var subTitle: String? = null,
    var adapterType: Int = TYPE_SEPARATOR,
    var icon: Int? = null,
    var readOnly: Boolean = false,
    var dictationPropertyType: DictationPropertyType? = null,
    var switchState: Boolean = false,
    var priority: Priority = Priority.STANDARD,
    var isLocked: Boolean = false,
    var isMandatory: Boolean = false,
    var isAllMandatoryFieldsFilled: Boolean = false,
    var attachmentOptions: List<out AddAttachmentOption> = arrayListOf()
) {
    companion object {
        /**
         * The title row has no subTitle or icon, and readOnly comes from the caller, unlike the
         * date rows.
         */
        fun Title(title: String, readOnly: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                adapterType = TYPE_TITLE,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.TITLE
            )
        }

        /**
         * readOnly is fixed to true here. The clock icon is shared with LastModifiedDate, so the
         * two rows differ only in dictationPropertyType and text.
         */
        fun CreatedDate(title: String, subTitle: String): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_clock_time_icon,
                readOnly = true,
                dictationPropertyType = DictationPropertyType.CREATED_DATE
            )
        }

        fun LastModifiedDate(title: String, subTitle: String): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_clock_time_icon,
                readOnly = true,
                dictationPropertyType = DictationPropertyType.LAST_MODIFIED_DATE
            )
        }

        /**
         * Unlike the other dated rows, the due date gets its own TYPE_DUE_DATE row kind and no
         * icon, and it takes readOnly and isMandatory from the caller.
         */
        fun DueDate(title: String, subTitle: String, readOnly: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_DUE_DATE,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.DUE_DATE,
                isMandatory = isMandatory
            )
        }

        /**
         * Here the caller supplies the icon, which may be null, while readOnly is always true.
         */
        fun State(title: String, subTitle: String, icon: Int?): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = icon,
                readOnly = true,
                dictationPropertyType = DictationPropertyType.STATE
            )
        }

        /**
         * This row has no subTitle, since the chosen level travels in the priority field rather
         * than as text. The parameter type is the imported Priority type, not this function.
         */
        fun Priority(title: String, readOnly: Boolean, priority: Priority): ValviTroItem {
            return ValviTroItem(
                title = title,
                adapterType = TYPE_PRIORITY,
                icon = R.drawable.ic_priority_icon,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.PRIORITY,
                priority = priority
            )
        }

        /**
         * Work, Category, Department, Keyword and Comment share one shape: a TYPE_STANDARD row
         * with a fixed icon, with readOnly, isLocked and isMandatory copied from the caller
         * unchanged.
         */
        fun Work(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_property_worktype,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.WORK_TYPE,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        fun Category(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_property_category,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.CATEGORY,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        fun Department(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_property_department,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.DEPARTMENT,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        fun Keyword(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_property_keyword,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.KEYWORD,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        /**
         * This row takes the same flags as the standard editable rows but has its own TYPE_BARCODE
         * row kind.
         */
        fun Barcode(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_BARCODE,
                icon = R.drawable.ic_property_barcode,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.BARCODE,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        fun CustomAttribute(title: String, subTitle: String, readOnly: Boolean, number: Int, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {

            // Slots 1 to 5 each map to their own icon, so number 3 gives ic_property_custom3,
            // while 0 or 6 leaves icon null.
            val icon = when (number) {
                1    -> R.drawable.ic_property_custom1
                2    -> R.drawable.ic_property_custom2
                3    -> R.drawable.ic_property_custom3
                4    -> R.drawable.ic_property_custom4
                5    -> R.drawable.ic_property_custom5
                else -> null
            }

            // The same number picks the property type, so 3 gives CUSTOM_ATTRIBUTE_3. Any value
            // outside 1 to 5 leaves dictationPropertyType null, so the row cannot be matched to a
            // custom attribute by type.
            val type = when (number) {
                1    -> DictationPropertyType.CUSTOM_ATTRIBUTE_1
                2    -> DictationPropertyType.CUSTOM_ATTRIBUTE_2
                3    -> DictationPropertyType.CUSTOM_ATTRIBUTE_3
                4    -> DictationPropertyType.CUSTOM_ATTRIBUTE_4
                5    -> DictationPropertyType.CUSTOM_ATTRIBUTE_5
                else -> null
            }
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = icon,
                readOnly = readOnly,
                dictationPropertyType = type,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        fun Comment(title: String, subTitle: String, readOnly: Boolean, isLocked: Boolean, isMandatory: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                subTitle = subTitle,
                adapterType = TYPE_STANDARD,
                icon = R.drawable.ic_property_comment,
                readOnly = readOnly,
                dictationPropertyType = DictationPropertyType.COMMENT,
                isLocked = isLocked,
                isMandatory = isMandatory
            )
        }

        /**
         * dictationPropertyType stays null, so this row is told apart only by adapterType.
         */
        fun Attachment(title: String, readOnly: Boolean): ValviTroItem {
            return ValviTroItem(
                title = title,
                adapterType = TYPE_ATTACHMENT,
                readOnly = readOnly
            )
        }

        /**
         * This sets the same value as the adapterType default.
         */
        fun Separator(): ValviTroItem {
            return ValviTroItem(adapterType = TYPE_SEPARATOR)
        }

        fun Header(title: String): ValviTroItem {
            return ValviTroItem(
                title = title,
                adapterType = TYPE_HEADER
            )
        }

        /**
         * The list reference is stored as given, so later changes to a mutable list passed in show
         * through this item.
         */
        fun ChooseAttachments(list: List<out AddAttachmentOption>): ValviTroItem {
            return ValviTroItem(
                adapterType = TYPE_CHOOSE_ATTACHMENT,
                attachmentOptions = list
            )
        }

        /**
         * This row carries only the filled flag, and title and all other fields keep their
         * defaults.
         */
        fun MandatoryBanner(isAllMandatoryFieldsFilled: Boolean): ValviTroItem {
            return ValviTroItem(
                adapterType = TYPE_MANDATORY,
                isAllMandatoryFieldsFilled = isAllMandatoryFieldsFilled
            )
        }

        /**
         * Row kind ids run from 0 to 10 with no gaps or repeats. TYPE_SWITCH is the only one no
         * factory here produces, so a switch row needs the constructor with switchState.
         */
        const val TYPE_TITLE = 0
        const val TYPE_HEADER = 1
        const val TYPE_STANDARD = 2
        const val TYPE_SWITCH = 3
        const val TYPE_ATTACHMENT = 4
        const val TYPE_SEPARATOR = 5
        const val TYPE_BARCODE = 6
        const val TYPE_PRIORITY = 7
        const val TYPE_DUE_DATE = 8
        const val TYPE_MANDATORY = 9
        const val TYPE_CHOOSE_ATTACHMENT = 10
    }


}
