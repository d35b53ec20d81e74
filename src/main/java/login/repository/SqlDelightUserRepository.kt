/*
 * Stores users in a SQLDelight table where a 0/1 `isCurrent` column marks the current user,
 * converting rows to and from `User` at the boundary. setCurrentUser clears every current flag and
 * sets the new one in one transaction. getCurrentService caches the current service in memory and
 * blocks on a database read when nothing is cached. removeUser clears that cache when the current
 * user is deleted.
 */
package login.repository

import com.lansalix.speechlive.sqldelight.UserEntity
import com.lansalix.speechlive.sqldelight.UserQueries
import util.log.Logger
import util.runBlocking
import login.entity.Service
import login.entity.User

class SqlDelightUserRepository(
    private val userQueries: UserQueries,
    private val logger: Logger
) : UserRepository {

    /**
     * Null means "not known yet", so a null result is looked up again on the next call.
     */
    private var currentService: Service? = null

    override suspend fun getUsers(): List<User> =
        userQueries.selectAll().executeAsList().map { it.toUser() }

    override suspend fun getCurrentUser(): User? {
        val currentEntities = userQueries.selectCurrent().executeAsList()

        // With more than one flagged row there is no valid current user. For example, with two
        // rows flagged, both are reset to 0 and null is returned. Later calls also return null
        // until setCurrentUser runs again.
        if (currentEntities.size > 1) {
            logger.w("Inconsistency detected: more than one user set as current. Fixing invalid entries...")
            userQueries.transaction {
                currentEntities.forEach { entity -> entity.copy(isCurrent = 0L).upsert() }
            }
            return null
        }

        return currentEntities.firstOrNull()?.toUser()
    }

    /**
     * Blocks the calling thread only on a cache miss; the result, even null, is stored.
     */
    override fun getCurrentService(): Service? = currentService ?: runBlocking { getCurrentUser()?.service }.also {
        currentService = it
    }

    override suspend fun setCurrentUser(user: User) {
        // The previously current rows are read before the transaction and then unflagged inside
        // it, so at most this user stays flagged.
        val currentEntities = userQueries.selectCurrent().executeAsList()

        userQueries.transaction {
            currentEntities.forEach { entity -> entity.copy(isCurrent = 0L).upsert() }
            user.toUserEntity(isCurrent = true).upsert()
            currentService = user.service
        }
    }

    override suspend fun getUser(id: String): User? {
        return userQueries.selectById(id).executeAsOneOrNull()?.toUser()
    }

    override suspend fun addOrUpdateUser(user: User) {
        val currentUser = userQueries.selectCurrent().executeAsOneOrNull()
        // Keeps the current flag unchanged: the row stays current only if this user's id matches
        // the current row's id.
        user.toUserEntity(isCurrent = currentUser?.id == user.id).upsert()
    }

    override suspend fun removeUser(id: String) {
        if (userQueries.selectCurrent().executeAsOneOrNull()?.id == id) {
            currentService = null
        }
        userQueries.deleteById(id)
    }

    private fun UserEntity.upsert() {
        userQueries.upsertUser(
            id = id,
            email = email,
            region = region,
            roleIds = roleIds,
            subscriptionId = subscriptionId,
            subscriptionState = subscriptionState,
            name = name,
            subscriptionPackageId = subscriptionPackageId,
            isTrial = isTrial,
            isCurrent = isCurrent,
            subscriptionName = subscriptionName,
            isMfaRequirementSatisfied = isMfaRequirementSatisfied,
            serviceId = serviceId,
        )
    }

    /**
     * Roles are stored comma-joined, so "a,b" becomes ["a", "b"]. Flags treat any nonzero long as
     * true, and the stored long subscription id is narrowed with toInt.
     */
    private fun UserEntity.toUser(): User {
        return User(
            email = email,
            id = id,
            region = region,
            roleIds = roleIds.split(","),
            subscriptionId = subscriptionId.toInt(),
            subscriptionState = subscriptionState,
            name = name,
            subscriptionPackageId = subscriptionPackageId,
            isTrial = isTrial != 0L,
            subscriptionName = subscriptionName,
            isMfaRequirementSatisfied = isMfaRequirementSatisfied != 0L,
            serviceId = serviceId,
        )
    }

    /**
     * This is the inverse of toUser: roles are comma-joined and booleans are written as 1L or 0L.
     */
    private fun User.toUserEntity(isCurrent: Boolean) = UserEntity(
        id = id,
        email = email,
        region = region,
        roleIds = roleIds.joinToString(","),
        subscriptionId = subscriptionId.toLong(),
        subscriptionState = subscriptionState,
        name = name,
        subscriptionPackageId = subscriptionPackageId,
        isTrial = if (isTrial) 1L else 0L,
        isCurrent = if (isCurrent) 1L else 0L,
        subscriptionName = subscriptionName,
        isMfaRequirementSatisfied = if (isMfaRequirementSatisfied) 1L else 0L,
        serviceId = serviceId,
    )

}
