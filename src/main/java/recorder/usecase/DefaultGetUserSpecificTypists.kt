/*
 * Chooses the assignees offered to the current user from the available typists, using the
 * subscription package and the preferred and alternative typist ids in app settings. With no
 * current user or a failed typist lookup, the result is empty. Chosen typists have their
 * preferredTypist or alternativeTypist flag set on the very objects from the lookup, so callers
 * see those flags on the returned entries.
 */
package recorder.usecase

import torleza.entity.Assignee
import torleza.entity.AssigneeType
import torleza.usecase.GetAvailableTypists
import login.entity.SubscriptionPackage
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.log.Logger

internal class DefaultGetUserSpecificTypists(
    private val getAvailableTypists: GetAvailableTypists,
    private val appSettings: AppSettings,
    private val currentUser: GetCurrentUser,
    private val logger: Logger
) : GetUserSpecificTypists {

    override suspend fun invoke(): List<Assignee> {
        val details = mutableListOf<Assignee>()

        // Shadows the constructor property, so from here currentUser is the user; a null user
        // returns empty before any typist lookup.
        val currentUser =
            currentUser() ?: return emptyList()

        return when (val getAvailableTypistOutput = getAvailableTypists()) {
            is GetAvailableTypists.Output.Failed -> {
                logger.w("Failed to get list of author's available assignees!")
                emptyList()
            }
            is GetAvailableTypists.Output.Success -> {
                val allAvailableTypists = getAvailableTypistOutput.value

                val newTypeAssignees =
                    if (currentUser.subscriptionPackage == SubscriptionPackage.BASIC) {
                        allAvailableTypists.firstOrNull { it.type == AssigneeType.DEFAULT }
                            ?.let {
                                listOf(it)
                            } ?: emptyList()
                    } else {
                        // For packages other than BASIC, when no typist matches the preferred id,
                        // the whole list is returned unflagged and the alternative id is never
                        // looked at.
                        allAvailableTypists.firstOrNull { it.id == appSettings.preferredTypistId }
                            ?.let {
                                it.preferredTypist = true
                                details.add(it)

                                if (currentUser.subscriptionPackage == SubscriptionPackage.ENTERPRISE) {
                                    allAvailableTypists.firstOrNull { it.id == appSettings.alternativeTypistId }
                                        ?.let {
                                            it.alternativeTypist = true
                                            details.add(it)
                                        }
                                }
                                details
                            } ?: allAvailableTypists
                    }
                newTypeAssignees
            }
        }

    }
}
