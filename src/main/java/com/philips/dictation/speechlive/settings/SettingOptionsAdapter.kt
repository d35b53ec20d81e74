/*
 * Flattens grouped settings into one list and lays the rows out by position: user row, then
 * settings, then the logout row. getItemViewType picks the row kind from the position and the
 * userRows offset, and onBindViewHolder subtracts the same offset to index items, so the two must
 * agree. Every row reports through one listener, which each click reads only when it fires.
 */
package com.philips.dictation.speechlive.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.philips.dictation.speechlive.databinding.ItemSettingBinding
import com.philips.dictation.speechlive.databinding.ItemSettingLogoutBinding
import com.philips.dictation.speechlive.databinding.ItemUserSettingBinding
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.renderTypeName
import com.philips.dictation.speechlive.util.extensions.show
import login.entity.User
import login.entity.UserRole
import settings.entity.Setting
import settings.entity.SettingData
import settings.usecase.GetAvailableSettings

/**
 * The settings list: the signed-in user on top, then the settings of every group in the order the
 * map gives them, then the sign-out button. The user row and the sign-out button show only once a
 * user is set. Switches report through [OnSettingAction.settingToggled], other rows through
 * [OnSettingAction.settingClicked].
 */
class SettingOptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnSettingAction {
        fun settingClicked(item: Setting)
        fun settingToggled(item: Setting, toggleValue: Boolean)
        fun settingLogoutClicked()
    }

    /**
     * Optional; rows bound before it is set still reach it, because each click lambda reads the
     * field at click time.
     */
    private var listener: OnSettingAction? = null
    /**
     * Only setUser writes this, always with a non-null user.
     */
    private var user: User? = null
    private val items = mutableListOf<Setting>()

    fun setSettingClickListener(listener: OnSettingAction) {
        this.listener = listener
    }

    fun setUser(user: User) {
        this.user = user
        notifyDataSetChanged()
    }

    fun setupData(settings: Map<GetAvailableSettings.SettingGroup, List<Setting>>) {
        items.clear()
        // Groups are joined in the map's iteration order, and no group headers are added between
        // them.
        settings.values.forEach { items.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Offset of the first setting row: 1 when a user is set, 0 otherwise.
     */
    private val userRows get() = if (user != null) 1 else 0

    /**
     * For example, 5 settings give 7 rows with a user (user, 5 settings, logout) and 5 rows
     * without one.
     */
    override fun getItemCount() = items.size + 2 * userRows

    /**
     * With a user and 5 settings, position 0 is the user, 1 to 5 are settings and 6 is logout.
     * Without a user, positions 0 to 4 are all settings and the else branch is never reached.
     */
    override fun getItemViewType(position: Int) = when {
        position < userRows -> TYPE_USER
        position < userRows + items.size -> TYPE_SETTING
        else -> TYPE_LOGOUT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> UserViewHolder(ItemUserSettingBinding.inflate(inflater, parent, false))
            TYPE_SETTING -> SettingViewHolder(ItemSettingBinding.inflate(inflater, parent, false))
            else -> LogoutViewHolder(ItemSettingLogoutBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class picks the bind call. The setting index is the position minus
        // userRows, so with a user, position 3 binds items[2].
        when (holder) {
            is UserViewHolder -> user?.let { holder.bind(it) }
            is SettingViewHolder -> holder.bind(items[position - userRows])
            is LogoutViewHolder -> holder.bind()
        }
    }

    inner class UserViewHolder(private val binding: ItemUserSettingBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: User) {
            binding.tvFullName.text = user.name
            binding.tvEmail.text = user.email
            binding.tvUserId.text = user.id
            // Takes the first letter of at most the first two words, uppercased, and skips blanks
            // left by repeated spaces: "ab  cd ef" gives "AC", and a blank name gives an empty
            // string.
            binding.tvUserInitials.text = user.name.split(" ").filter { it.isNotBlank() }.take(2)
                .joinToString("") { it.first().uppercase() }
            // Each badge is set to shown or hidden on every bind, so a recycled row never keeps a
            // badge from an earlier user.
            binding.AuthorBadge.showIf(UserRole.AUTHOR in user.roles)
            binding.TranscriptionistBadge.showIf(UserRole.TRANSCRIPTIONIST in user.roles)
            binding.OfficeManagerBadge.showIf(UserRole.OFFICE_MANAGER in user.roles)
            binding.AccountAdminBadge.showIf(UserRole.ACCOUNT_ADMIN in user.roles)
        }
    }

    inner class SettingViewHolder(private val binding: ItemSettingBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Setting) {
            binding.tvOption.text = renderTypeName(item.type)
            // BooleanData and any other kind fall through to null and show no subtitle. A multiple
            // choice shows the selected option's name, or null when nothing is selected.
            val subtitle = when (val data = item.data) {
                is SettingData.MultipleChoice -> data.selected?.name
                is SettingData.StringData -> data.value
                is SettingData.EnumIdData -> data.id
                is SettingData.IntData -> data.value.toString()
                is SettingData.FilePath -> data.value
                else -> null
            }
            binding.tvSubtitle.text = subtitle
            // Hidden for both null and empty text, for example a StringData whose value is "".
            binding.tvSubtitle.showIf(!subtitle.isNullOrEmpty())

            val data = item.data
            // Cleared before isChecked is set, because a recycled row's old listener would
            // otherwise report the stored value as a toggle of the previous setting.
            binding.switchDisplayOn.setOnCheckedChangeListener(null)
            if (data is SettingData.BooleanData) {
                binding.ivArrow.hide()
                binding.switchDisplayOn.show()
                binding.switchDisplayOn.isChecked = data.value
                // Only an explicit true locks the switch; a null isLocked leaves it enabled.
                binding.switchDisplayOn.isEnabled = data.isLocked != true
                binding.switchDisplayOn.setOnCheckedChangeListener { _, isChecked ->
                    listener?.settingToggled(item, isChecked)
                }
                // Boolean rows react only through the switch, and clearing the row click drops a
                // listener left over from a recycled non-boolean row.
                binding.root.setOnClickListener(null)
            } else {
                binding.switchDisplayOn.hide()
                binding.ivArrow.show()
                binding.root.setOnClickListener { listener?.settingClicked(item) }
            }
        }
    }

    inner class LogoutViewHolder(private val binding: ItemSettingLogoutBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.btnLogout.setOnClickListener { listener?.settingLogoutClicked() }
        }
    }

    /**
     * Pairs show and hide from one boolean; used by the user and setting rows.
     */
    private fun android.view.View.showIf(visible: Boolean) = if (visible) show() else hide()

    private companion object {
        const val TYPE_USER = 0
        const val TYPE_SETTING = 1
        const val TYPE_LOGOUT = 2
    }
}
