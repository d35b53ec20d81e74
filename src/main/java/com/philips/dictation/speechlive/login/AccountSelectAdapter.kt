/*
 * Shows a list of user accounts as selectable rows and reports the tapped account to an
 * AccountSelectCommunicator. setupData replaces the whole list and redraws every row. Each row
 * shows the user's roles as title-cased names sorted by enum name and joined with " / ", with each
 * slash coloured. It also shows the subscription name when that name is not empty, and an icon
 * picked from the role combination. Tapping a row passes that row's User to the communicator.
 */
package com.philips.dictation.speechlive.login

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.ItemLoginAccountSelectBinding
import com.philips.dictation.speechlive.util.extensions.show
import login.entity.User
import login.entity.UserRole
import java.util.Locale

class AccountSelectAdapter(
    val context: Context,
    val accountSelectCommunicator: AccountSelectCommunicator
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AccountSelectCommunicator {
        fun accountSelected(account: User)
    }

    /**
     * Backing list owned by the adapter; only setupData changes it (through clearData), so
     * getItemCount and onBindViewHolder read the same contents.
     */
    private val items = mutableListOf<User>()

    private fun clearData() = items.clear()

    fun setupData(users: List<User>) {
        clearData()
        items.addAll(users)
        // The whole list is swapped with no per-item diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemLoginAccountSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return UserViewHolder(binding)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates UserViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as UserViewHolder).bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class UserViewHolder(private val binding: ItemLoginAccountSelectBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(currentUser: User) {
            // Roles are sorted by enum name, not ordinal. For example, AUTHOR and ACCOUNT_ADMIN
            // sort to ACCOUNT_ADMIN, AUTHOR. Lowercasing gives "account_admin", title-casing the
            // first letter gives "Account_admin", and replacing "_" gives "Account admin". The
            // result joins to "Account admin / Author".
            val colorSeparatedText = currentUser.roles.sortedBy { role: UserRole -> role.name }
                .joinToString(separator = " / ") { role: UserRole ->
                    role.name.lowercase(Locale.getDefault())
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                        .replace("_", " ")
                }

            binding.title.text = formatStringWithColoredSeparators(context, colorSeparatedText)

            binding.description.visibility =
                if (currentUser.subscriptionName.isNotEmpty()) View.VISIBLE else View.GONE
            // When subscriptionName is empty, the text is still set but the view is GONE and takes
            // no space.
            binding.description.text = currentUser.subscriptionName

            binding.ivUserType.setImageResource(getUserTypeImage(currentUser.roles, binding))

            // The listener is set again on every bind, so a recycled row reports the user it
            // currently shows.
            binding.root.setOnClickListener {
                accountSelectCommunicator.accountSelected(currentUser)
            }
        }

    }

    /**
     * Branches are checked in order, so the three-role combination wins over the two-role ones,
     * and AUTHOR with OFFICE_MANAGER wins over AUTHOR with ACCOUNT_ADMIN. Only the first branch
     * touches ivStarRoles.
     */
    private fun getUserTypeImage(roles: List<UserRole>, binding: ItemLoginAccountSelectBinding): Int {
        return when {
            roles.contains(UserRole.AUTHOR) &&
                    roles.contains(UserRole.OFFICE_MANAGER) &&
                    roles.contains(UserRole.ACCOUNT_ADMIN) -> {
                binding.ivStarRoles.show()
                R.drawable.ic_admin_author_office
            }
            roles.contains(UserRole.AUTHOR) && roles.contains(UserRole.OFFICE_MANAGER) -> R.drawable.ic_author_office
            roles.contains(UserRole.AUTHOR) && roles.contains(UserRole.ACCOUNT_ADMIN) -> R.drawable.ic_admin_author
            else -> if (roles.contains(UserRole.AUTHOR)) R.drawable.ic_author else R.drawable.ic_author
        }
    }

    /**
     * Each '/' gets its own one-character span. For "Account admin / Author", the only slash is at
     * index 14, so the span covers 14 to 15. Text without a slash comes back with no spans.
     */
    private fun formatStringWithColoredSeparators(context: Context, input: String): SpannableString {
        val spannable = SpannableString(input)
        val color = ContextCompat.getColor(context, R.color.science_blue)

        // Color every '/' separator
        var startIndex = input.indexOf('/')

        while (startIndex != -1) {
            spannable.setSpan(ForegroundColorSpan(color), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            startIndex = input.indexOf('/', startIndex + 1)
        }

        return spannable
    }

}
