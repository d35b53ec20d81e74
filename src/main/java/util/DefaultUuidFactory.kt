/*
 * UuidFactory singleton returning random version-4 UUIDs as lowercase hyphenated strings.
 */
package util

import java.util.UUID

object DefaultUuidFactory : UuidFactory {

    override fun newUuid4() = UUID.randomUUID().toString()
}
