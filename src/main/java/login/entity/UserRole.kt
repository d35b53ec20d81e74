/*
 * Maps role id strings from User.roleIds to role constants.
 */
package login.entity

enum class UserRole(val id: String) {
    UNKNOWN(""),
    AUTHOR("author"),
    TRANSCRIPTIONIST("transcriptionist"),
    OFFICE_MANAGER("officemanager"),
    ACCOUNT_ADMIN("admin");

    companion object {
        /**
         * Matches exactly, case included, so "Admin" yields UNKNOWN, and ACCOUNT_ADMIN matches
         * only "admin".
         */
        fun fromId(id: String): UserRole {
            for (role in values()) {
                if (role.id == id) {
                    return role
                }
            }

            return UNKNOWN
        }
    }
}
