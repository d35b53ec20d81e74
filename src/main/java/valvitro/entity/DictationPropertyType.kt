/*
 * Kinds of dictation property, each with an integer id; the ids run from 1 to 18, so each id
 * equals its ordinal plus one.
 */
package valvitro.entity

enum class DictationPropertyType(val id: Int) {
    TITLE(1),
    AUTHOR_NAME(2),
    CREATED_DATE(3),
    LAST_MODIFIED_DATE(4),
    STATE(5),
    PRIORITY(6),
    WORK_TYPE(7),
    CATEGORY(8),
    DEPARTMENT(9),
    KEYWORD(10),
    BARCODE(11),
    CUSTOM_ATTRIBUTE_1(12),
    CUSTOM_ATTRIBUTE_2(13),
    CUSTOM_ATTRIBUTE_3(14),
    CUSTOM_ATTRIBUTE_4(15),
    CUSTOM_ATTRIBUTE_5(16),
    COMMENT(17),
    DUE_DATE(18),
}
