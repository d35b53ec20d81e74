package login.repository

import login.entity.Service
import login.entity.User

/**
 * Stores known users and tracks which one, if any, is current.
 */
interface UserRepository {

    suspend fun getUsers(): List<User>

    /**
     * Returns null when no user is current.
     */
    suspend fun getCurrentUser(): User?

    /**
     * Sets [user] as the currently logged in user, replacing any previous current user.
     */
    suspend fun setCurrentUser(user: User)

    suspend fun getUser(id: String): User?

    suspend fun addOrUpdateUser(user: User)

    /**
     * If the removed user was current, afterwards no user is current.
     */
    suspend fun removeUser(id: String)

    /**
     * Retrieve current user's [Service] synchronously. This function might block the thread when
     * the service is not known yet.
     */
    fun getCurrentService(): Service?
}
