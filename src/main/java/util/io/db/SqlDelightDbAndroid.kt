@file:JvmName("SqlDelightDbAndroid")

package util.io.db

/**
 * Loads the native C library used by SQLCipher. This must be called before any SQLCipher-enhanced database
 * is opened.
 *
 * @throws [UnsatisfiedLinkError] if library is not found
 */
fun dbLibraryLoad() {
    // The name is the library file without its "lib" prefix and ".so" suffix.
    System.loadLibrary("sqlcipher")
}
