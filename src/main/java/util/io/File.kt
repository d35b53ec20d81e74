package util.io

import java.io.FileNotFoundException

/**
 * File access by absolute path; writes report success through a Boolean.
 */
interface File : Path {
    /**
     * Reads the file's contents at its absolutePath, returning the whole set of lines in the file.
     * @return the lines of the file
     */
    @Throws(FileNotFoundException::class)
    fun readLines(): List<String>

    /**
     * Reads the file's contents at its absolutePath, returning the text content as a String.
     * @return the String contents of the file
     */
    fun readText(): String

    /**
     * Reads the file's contents at its absolutePath, returning the byte content.
     * @return the contents of the file as byte array
     */
    fun readBytes(): ByteArray

    /**
     * Appends a String to the end of the file, and returns true if it was successful,
     * and false if it failed.
     * @param content the string to append to the end of the file
     */
    fun append(content: String): Boolean

    /**
     * Appends a ByteArray to the end of the file, and returns true if it was successful,
     * and false if it failed.
     * @param bytes the byte array to append to the end of the file
     */
    fun append(bytes: ByteArray): Boolean

    /**
     * Overwrites the file's contents with [content]. Assumes that the file exists,
     * or has had create() called on it.
     */
    fun overwrite(content: String): Boolean

    /**
     * Overwrites the file's contents with [bytes]. Assumes that the file exists,
     * or has had create() called on it.
     */
    fun overwrite(bytes: ByteArray): Boolean

    /**
     * get an input stream for the file at its absolutePath.
     * @return new InputStream
     */
    fun toInputStream(): SLInputStream
}
