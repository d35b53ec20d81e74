/*
 * Keeps users in a process-local map keyed by id, with the current user tracked only as a
 * remembered id. Nothing is persisted, and nothing blocks or synchronizes access.
 */
package login.repository

import login.entity.Service
import login.entity.User

class InMemoryUserRepository : UserRepository {

    private val users: MutableMap<String, User> = mutableMapOf()

    /**
     * Changed only by setCurrentUser; removeUser leaves it as is, so removing the current user
     * makes getCurrentUser and getCurrentService return null.
     */
    private var currentUserId = ""

    override suspend fun getUsers(): List<User> = users.values.toList()

    override suspend fun getCurrentUser(): User? = users[currentUserId]

    override suspend fun setCurrentUser(user: User) {
        users[user.id] = user
        currentUserId = user.id
    }

    override suspend fun getUser(id: String): User? = users[id]

    override suspend fun removeUser(id: String) {
        users.remove(id)
    }

    override fun getCurrentService(): Service? =
        users.values.find { it.id == currentUserId }?.service

    override suspend fun addOrUpdateUser(user: User) {
        users[user.id] = user
    }
}
