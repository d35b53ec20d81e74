/*
 * Declares suspending lookups for the shared users directory and for each user's directory.
 */
package login.repository

import util.io.Directory

interface UserFilesRepository {
    suspend fun getAllUsersDirectory(): Directory
    suspend fun getUserDirectory(userId: String): Directory
}
