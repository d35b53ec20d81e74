/*
 * Collects parameters for the method named by NAME; each property is kept in map under its name,
 * such as "Reason".
 */
package recorder.speechtotext.speechlive.dto

data class CloseDictationMethod(
        val map: MutableMap<String, Any> = mutableMapOf(),
) {
    companion object {
        const val NAME = "CloseDictation"
    }

    var Reason: String by map
    var WebAccessSessionId: String by map
    var DictationId: String by map
    var ApplicationTypeId: Int by map
}
