package prdm.usecase

import util.io.File

/**
 * Parse file, generate the settings map and save the settings.
 * Return the map of settings.
 */
internal fun interface ParsePrdmFileAndSave {
    /**
     * Suspends; the returned map holds values of mixed types keyed by setting name.
     */
    suspend operator fun invoke(file: File): Map<String, Any?>
}
