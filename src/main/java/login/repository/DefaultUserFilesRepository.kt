/*
 * Resolves a "users" child directory of the app files directory, and each user's directory as a
 * child named by user id.
 */
package login.repository

import util.io.Directory

class DefaultUserFilesRepository(
    private val appFilesDirectory: Directory,
): UserFilesRepository {

    override suspend fun getAllUsersDirectory(): Directory =
        appFilesDirectory.childDirectory(name = "users")

    override suspend fun getUserDirectory(userId: String): Directory =
        getAllUsersDirectory().childDirectory(userId)
}
