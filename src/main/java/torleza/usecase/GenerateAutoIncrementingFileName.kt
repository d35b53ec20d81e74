/*
 * Produces a new file name from a pattern, an increment and an extension, given the existing names
 * and whether those names include extensions.
 */
package torleza.usecase

interface GenerateAutoIncrementingFileName {

    suspend operator fun invoke(
        existingNames: List<String>,
        existingNamesContainExtension: Boolean,
        namePattern: String,
        extension: String,
        increment: Int = 1,
        fileNameExistsSuffix: String,
    ): String

}
