/*
 * Abstracts creation of version-4 UUID strings; DefaultUuidFactory supplies random ones.
 */
package util

interface UuidFactory {

    fun newUuid4(): String
}
