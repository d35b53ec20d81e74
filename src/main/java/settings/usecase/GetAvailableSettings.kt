/*
 * Contract that returns the available settings as lists keyed by one of the five setting groups.
 */
package settings.usecase

import settings.entity.Setting

interface GetAvailableSettings {
    suspend operator fun invoke(): Map<SettingGroup, List<Setting>>

    enum class SettingGroup {
        DICTATION,
        SECURITY_AND_CONNECTIVITY,
        INFO_AND_HELP,
        UNAUTHENTICATED,
        DEVELOPER,
    }
}
