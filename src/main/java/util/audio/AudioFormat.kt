package util.audio

/**
 * A codec within an audio type, identified by the numeric id that type's format specification
 * uses.
 */
interface AudioFormat {
    /** The ID this format corresponds to in its respective audio type's format specification. */
    val id: Int

    /** The name of this format corresponding to its respective audio type's format specification. */
    val formatName: String
}
