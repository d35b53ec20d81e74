/*
 * Bottom sheet that lists the accounts held in the activity-scoped AccountSelectViewModel. When
 * the accounts value arrives, it fills the adapter and a header built from the first user. A
 * tapped row comes back through accountSelected, which writes the user into the shared ViewModel
 * for LoginActivity's observer to pick up. The close icon dismisses the sheet.
 */
package com.philips.dictation.speechlive.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.philips.dictation.speechlive.databinding.LayoutLoginAccountSelectBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.toInitials
import login.entity.User

class LoginAccountSelectFragment : BaseBottomSheetFragment<LayoutLoginAccountSelectBinding>(),
    AccountSelectAdapter.AccountSelectCommunicator {

    /**
     * activityViewModels() resolves against the host activity, giving the same instance
     * LoginActivity fills before showing this sheet.
     */
    private val viewModel: AccountSelectViewModel by activityViewModels()

    private lateinit var adapter: AccountSelectAdapter

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): LayoutLoginAccountSelectBinding {
        return LayoutLoginAccountSelectBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fragment passes itself as the communicator, so row taps land in accountSelected.
        adapter = AccountSelectAdapter(requireContext(), this)
        binding.recyclerView.adapter = adapter

        // LiveData hands its current value to a new observer, so a list set before the sheet was
        // shown arrives right away. The header needs a non-empty list, because first() throws on
        // an empty one.
        viewModel.accounts.observe(viewLifecycleOwner) { users ->
            adapter.setupData(users)
            binding.tvFirstLetterName.text = users.first().name.toInitials(2)
            binding.tvUserName.text = users.first().name
            binding.tvUserEmail.text = users.first().email
        }

        binding.imgClose.setOnClickListener {
            dismiss()
        }

        // Stops layout-change animations inside the sheet from also animating its parent
        // containers.
        binding.root.layoutTransition.setAnimateParentHierarchy(false)
    }

    override fun accountSelected(account: User) {
        // Setting value requires the main thread, which holds for a click listener.
        viewModel.accountSelected.value = account
    }
}
