/*
 * Looks up localized text by key, returning a non-null String.
 */
package util

interface LocalizedTextProvider {
    fun getText(key: String): String
}
