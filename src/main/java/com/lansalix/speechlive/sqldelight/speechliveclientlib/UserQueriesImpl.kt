/*
 * Reads and writes rows of the UserEntity table through a SqlDriver, turning each result row's
 * thirteen columns, by position, into values for a caller's mapper or into a UserEntity. Queries
 * made by the select methods are kept in the three listener lists named after those methods. Each
 * write method runs its SQL and then calls notifyQueries with all three lists, reached through
 * database.userQueries, so any live query on this table can run again and see the change.
 * upsertUser updates a matching row first and then tries an INSERT OR IGNORE.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.UserEntity
import com.lansalix.speechlive.sqldelight.UserQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Shares its driver with TransacterImpl, which supplies notifyQueries and transaction support to
 * the write methods below.
 */
internal class UserQueriesImpl(
  private val database: SpeechLiveDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UserQueries {
  /**
   * Queries built by selectAll go into this list. It is a copy-on-write list, so a notification
   * can walk over it while listeners are added or removed.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrent: MutableList<Query<*>> = copyOnWriteList()

  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by index 0 to 12, so the order of SELECT * must match the mapper's parameter
   * order. Each !! throws if the column holds SQL NULL. Columns 4, 8, 9 and 11 are read as Long,
   * and the rest as String.
   */
  override fun <T : Any> selectAll(mapper: (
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
  ) -> T): Query<T> = Query(525501722, selectAll, driver, "User.sq", "selectAll", "SELECT * FROM UserEntity") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Default mapper that passes the thirteen values straight into UserEntity in the same order.
   */
  override fun selectAll(): Query<UserEntity> = selectAll { id, email, region, roleIds,
      subscriptionId, subscriptionState, name, subscriptionPackageId, isTrial, isCurrent, subscriptionName,
      isMfaRequirementSatisfied, serviceId ->
    UserEntity(
      id,
      email,
      region,
      roleIds,
      subscriptionId,
      subscriptionState,
      name,
      subscriptionPackageId,
      isTrial,
      isCurrent,
      subscriptionName,
      isMfaRequirementSatisfied,
      serviceId
    )
  }

  /**
   * Keeps only rows whose isCurrent is 1, so a row with 0 is left out. Nothing in this class keeps
   * at most one row at 1, so the query can return several rows.
   */
  override fun <T : Any> selectCurrent(mapper: (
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
  ) -> T): Query<T> = Query(-207068046, selectCurrent, driver, "User.sq", "selectCurrent", "SELECT * FROM UserEntity WHERE isCurrent = 1") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * Same mapping as selectAll(), applied to the filtered rows.
   */
  override fun selectCurrent(): Query<UserEntity> = selectCurrent { id, email, region, roleIds,
      subscriptionId, subscriptionState, name, subscriptionPackageId, isTrial, isCurrent, subscriptionName,
      isMfaRequirementSatisfied, serviceId ->
    UserEntity(
      id,
      email,
      region,
      roleIds,
      subscriptionId,
      subscriptionState,
      name,
      subscriptionPackageId,
      isTrial,
      isCurrent,
      subscriptionName,
      isMfaRequirementSatisfied,
      serviceId
    )
  }

  /**
   * Uses SelectByIdQuery rather than a plain Query because the SQL needs the id bound as a
   * parameter each time it runs.
   */
  override fun <T : Any> selectById(id: String, mapper: (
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
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!
    )
  }

  /**
   * The lambda names its first value id_ so it does not shadow the method's id parameter.
   */
  override fun selectById(id: String): Query<UserEntity> = selectById(id) { id_, email, region,
      roleIds, subscriptionId, subscriptionState, name, subscriptionPackageId, isTrial,
      isCurrent, subscriptionName, isMfaRequirementSatisfied, serviceId ->
    UserEntity(
      id_,
      email,
      region,
      roleIds,
      subscriptionId,
      subscriptionState,
      name,
      subscriptionPackageId,
      isTrial,
      isCurrent,
      subscriptionName,
      isMfaRequirementSatisfied,
      serviceId
    )
  }

  override fun updateCurrent(isCurrent: Long, id: String) {
    // The bind indices are 1-based and follow the order of the ? marks, so 1 is isCurrent and 2 is
    // id.
    driver.execute(1868492805, """UPDATE UserEntity SET isCurrent = ? WHERE id = ?""", 2) {
          bindLong(1, isCurrent)
          bindString(2, id)
        }
    // Notifies all three lists, not only the lists of queries that read isCurrent, so every open
    // user query re-reads the table.
    notifyQueries(1868492805, {database.userQueries.selectById + database.userQueries.selectCurrent + database.userQueries.selectAll})
  }

  override fun deleteById(id: String) {
    // An id with no match deletes nothing, but the listeners below are still notified.
    driver.execute(-1763696472, """DELETE FROM UserEntity WHERE id = ?""", 1) {
          bindString(1, id)
        }
    notifyQueries(-1763696472, {database.userQueries.selectById + database.userQueries.selectCurrent + database.userQueries.selectAll})
  }

  /**
   * If a row with this id exists, the UPDATE rewrites it. If not, the UPDATE changes nothing and
   * the INSERT adds the row. When a row with this id is already present, the INSERT is dropped
   * only if a constraint on the table makes it conflict; otherwise it adds a second row.
   */
  override fun upsertUser(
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
  ) {
    // Fourteen parameters: thirteen SET values and then the id again for the WHERE clause. Setting
    // id to the same value it is matched on leaves the key as it was.
    driver.execute(1608251542, """
        |UPDATE UserEntity
        |    SET
        |    id=?,
        |    email=?,
        |    region=?,
        |    roleIds=?,
        |    subscriptionId=?,
        |    subscriptionState=?,
        |    name=?,
        |    subscriptionPackageId=?,
        |    isTrial=?,
        |    isCurrent=?,
        |    subscriptionName=?,
        |    isMfaRequirementSatisfied=?,
        |    serviceId=?
        |    WHERE id = ?
        """.trimMargin(), 14) {
          bindString(1, id)
          bindString(2, email)
          bindString(3, region)
          bindString(4, roleIds)
          bindLong(5, subscriptionId)
          bindString(6, subscriptionState)
          bindString(7, name)
          bindString(8, subscriptionPackageId)
          bindLong(9, isTrial)
          bindLong(10, isCurrent)
          bindString(11, subscriptionName)
          bindLong(12, isMfaRequirementSatisfied)
          bindString(13, serviceId)
          // This second binding of id belongs to the WHERE clause, not to SET.
          bindString(14, id)
        }
    // Thirteen parameters, bound in the same order as the column list.
    driver.execute(1608251543, """
        |INSERT OR IGNORE INTO UserEntity(
        |        id,
        |        email,
        |        region,
        |        roleIds,
        |        subscriptionId,
        |        subscriptionState,
        |        name,
        |        subscriptionPackageId,
        |        isTrial,
        |        isCurrent,
        |        subscriptionName,
        |        isMfaRequirementSatisfied,
        |        serviceId
        |    )
        |    VALUES (
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?,
        |        ?
        |    )
        """.trimMargin(), 13) {
          bindString(1, id)
          bindString(2, email)
          bindString(3, region)
          bindString(4, roleIds)
          bindLong(5, subscriptionId)
          bindString(6, subscriptionState)
          bindString(7, name)
          bindString(8, subscriptionPackageId)
          bindLong(9, isTrial)
          bindLong(10, isCurrent)
          bindString(11, subscriptionName)
          bindLong(12, isMfaRequirementSatisfied)
          bindString(13, serviceId)
        }
    // Runs once, after both statements, so listeners re-query a single time per upsert.
    notifyQueries(55304741, {database.userQueries.selectById + database.userQueries.selectCurrent + database.userQueries.selectAll})
  }

  /**
   * An inner class, so it uses the outer driver and registers its listeners in the outer
   * selectById list through the Query constructor.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    /**
     * Binds the id again on every execution, so re-running after a notification reads the current
     * row for the same id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-889274503, """SELECT * FROM UserEntity WHERE id = ?""", 1) {
          bindString(1, id)
        }

    /**
     * Gives a readable label for logs and debugging instead of the default object text.
     */
    override fun toString(): String = "User.sq:selectById"
  }
}
