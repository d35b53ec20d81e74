/*
 * Plain value holder linking a file name, its dictation and its own id.
 */
package torleza.dictationapi

data class Slot(val fileName: String, val dictationId: String, val id: String)
