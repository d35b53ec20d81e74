/*
 * Declares the user table operations: lookups by id, over all rows or over the current row, plus
 * delete, upsert and an update of the current flag. Because it extends Transacter, callers can
 * group these calls in one transaction, and reads return Query objects that run when executed.
 */
package com.lansalix.speechlive.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface UserQueries : Transacter {
    fun deleteById(id: String)

    /**
     * Passes each column to mapper in UserEntity's constructor order, so a caller can build any
     * non-null type without creating a UserEntity.
     */
    fun <T : Any> selectById(id: String, mapper: (
        id: String,
        email: String,
        region: String,
        roleIds: String,
        subscriptionId: Long,
        subscriptionState: String,
        name: String,
        subscriptionPackageId: String,
        isTrial: Long,
        isCurrent: Long,
        subscriptionName: String,
        isMfaRequirementSatisfied: Long,
        serviceId: String
    ) -> T): Query<T>

    /**
     * Same lookup with rows built as UserEntity.
     */
    fun selectById(id: String): Query<UserEntity>

    fun <T : Any> selectAll(mapper: (
        id: String,
        email: String,
        region: String,
        roleIds: String,
        subscriptionId: Long,
        subscriptionState: String,
        name: String,
        subscriptionPackageId: String,
        isTrial: Long,
        isCurrent: Long,
        subscriptionName: String,
        isMfaRequirementSatisfied: Long,
        serviceId: String
    ) -> T): Query<T>

    fun selectAll(): Query<UserEntity>

    /**
     * Selects rows by the current flag rather than by id; nothing in this interface enforces a
     * single current row.
     */
    fun <T : Any> selectCurrent(mapper: (
        id: String,
        email: String,
        region: String,
        roleIds: String,
        subscriptionId: Long,
        subscriptionState: String,
        name: String,
        subscriptionPackageId: String,
        isTrial: Long,
        isCurrent: Long,
        subscriptionName: String,
        isMfaRequirementSatisfied: Long,
        serviceId: String
    ) -> T): Query<T>

    fun selectCurrent(): Query<UserEntity>

    fun upsertUser(
        id: String,
        email: String,
        region: String,
        roleIds: String,
        subscriptionId: Long,
        subscriptionState: String,
        name: String,
        subscriptionPackageId: String,
        isTrial: Long,
        isCurrent: Long,
        subscriptionName: String,
        isMfaRequirementSatisfied: Long,
        serviceId: String
    )

    /**
     * Takes the flag value first and the id second, the reverse of the other methods' id-first
     * order, so arguments must not be swapped.
     */
    fun updateCurrent(isCurrent: Long, id: String)
}
