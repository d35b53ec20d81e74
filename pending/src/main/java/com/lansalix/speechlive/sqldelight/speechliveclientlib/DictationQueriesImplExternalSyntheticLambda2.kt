/*
 * Holds forty-one captured values and, when invoked with a SqlPreparedStatement, forwards all of
 * them plus that statement to a static method on DictationQueriesImpl, returning whatever that
 * method returns. Nothing is computed here; the class only carries the values until the statement
 * exists.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Fields keep constructor order, and f$0 through f$40 are forwarded in that same order with the
 * statement appended as the forty-second argument. Only f$35 may be null. Any change to a field's
 * position or type must match the target method's parameter list exactly.
 */
class DictationQueriesImplExternalSyntheticLambda2(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: String,
    @JvmField val `f$4`: String,
    @JvmField val `f$5`: String,
    @JvmField val `f$6`: String,
    @JvmField val `f$7`: Long,
    @JvmField val `f$8`: Long,
    @JvmField val `f$9`: Long,
    @JvmField val `f$10`: String,
    @JvmField val `f$11`: Long,
    @JvmField val `f$12`: Long,
    @JvmField val `f$13`: Long,
    @JvmField val `f$14`: String,
    @JvmField val `f$15`: String,
    @JvmField val `f$16`: String,
    @JvmField val `f$17`: String,
    @JvmField val `f$18`: String,
    @JvmField val `f$19`: String,
    @JvmField val `f$20`: String,
    @JvmField val `f$21`: String,
    @JvmField val `f$22`: String,
    @JvmField val `f$23`: String,
    @JvmField val `f$24`: String,
    @JvmField val `f$25`: String,
    @JvmField val `f$26`: String,
    @JvmField val `f$27`: Long,
    @JvmField val `f$28`: Long,
    @JvmField val `f$29`: Long,
    @JvmField val `f$30`: Long,
    @JvmField val `f$31`: Long,
    @JvmField val `f$32`: Long,
    @JvmField val `f$33`: Long,
    @JvmField val `f$34`: Long,
    @JvmField val `f$35`: String?,
    @JvmField val `f$36`: String,
    @JvmField val `f$37`: String,
    @JvmField val `f$38`: Long,
    @JvmField val `f$39`: Long,
    @JvmField val `f$40`: Long,
) : Function1<SqlPreparedStatement, Any?> {

    // Binds the captured values to the prepared statement.
    override fun invoke(statement: SqlPreparedStatement): Any? {
        // Any return value or exception from the DictationQueriesImpl method passes straight
        // through to whoever called invoke.
        return DictationQueriesImpl.`$r8$lambda$WLOmVzoKAZyiA1b4WsBzU0Bb_ug`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, this.`f$21`, this.`f$22`, this.`f$23`, this.`f$24`, this.`f$25`, this.`f$26`, this.`f$27`, this.`f$28`, this.`f$29`, this.`f$30`, this.`f$31`, this.`f$32`, this.`f$33`, this.`f$34`, this.`f$35`, this.`f$36`, this.`f$37`, this.`f$38`, this.`f$39`, this.`f$40`, statement)
    }
}
