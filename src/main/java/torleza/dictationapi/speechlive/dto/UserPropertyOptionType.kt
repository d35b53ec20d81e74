/*
 * Maps each kind of user-property option to its string key in value; the five custom attribute
 * slots use the keys custom1 to custom5.
 */
package torleza.dictationapi.speechlive.dto

enum class UserPropertyOptionType(val value: String) {
    DEPARTMENT("department"),
    CATEGORY("category"),
    WORK_TYPE("workType"),
    KEYWORD("keyword"),
    CUSTOM_ATTRIBUTE_1("custom1"),
    CUSTOM_ATTRIBUTE_2("custom2"),
    CUSTOM_ATTRIBUTE_3("custom3"),
    CUSTOM_ATTRIBUTE_4("custom4"),
    CUSTOM_ATTRIBUTE_5("custom5")
}
