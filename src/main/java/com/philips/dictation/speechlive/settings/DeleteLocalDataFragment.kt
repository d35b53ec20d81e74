/*
 * Bottom sheet that lets the user choose a purge interval for local dictations and delete local
 * dictation data, acting as the View of a DeleteLocalDataContract presenter. initView wires the
 * close and delete buttons, builds the list adapter, and then attaches itself to the presenter
 * held by the ViewModel. The presenter drives the screen by calling the show and hide methods
 * below: it fills the interval list, toggles the loading overlay and reports success or error.
 * Button clicks and the interval picks go back to the presenter, and a confirmation dialog stands
 * between the delete request and its acceptance.
 */
package com.philips.dictation.speechlive.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentDeleteLocalDataBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showSuccessSnackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prdm.entity.DictationPurgeInterval
import settings.DeleteLocalDataContract
import timber.log.Timber

class DeleteLocalDataFragment : BaseBottomSheetFragment<FragmentDeleteLocalDataBinding>(),
    View.OnClickListener, DeleteLocalDataAdapter.OnSettingAction, DeleteLocalDataContract.View {

    /**
     * Created once in setupAdapter; showPurgeIntervalOptions and settingClicked use it, so it must
     * be ready before the presenter is attached.
     */
    private lateinit var adapter: DeleteLocalDataAdapter

    /**
     * Scoped to this fragment, so the presenter stored in it outlives recreation of the fragment's
     * view.
     */
    private val viewModel: DeleteLocalDataViewModel by lazy {
        ViewModelProvider(this).get(DeleteLocalDataViewModel::class.java)
    }

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentDeleteLocalDataBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        binding.btnDelete.setOnClickListener(this)
        binding.imgClose.setOnClickListener(this)
        setupAdapter()
        // The ViewModel setter ignores this when a presenter is already stored, so after
        // recreation the retained presenter is kept and only the new view is attached.
        viewModel.presenter = SpeechLiveApp.componentRegistry.deleteLocalDataPresenter()
        // Runs after setupAdapter so any callback into showPurgeIntervalOptions finds the adapter
        // initialized.
        viewModel.presenter?.attachView(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Only notifies the presenter; nothing is deleted from here.
            binding.btnDelete -> {
                viewModel.presenter?.let { presenter ->
                    presenter.onDeleteLocalDictationDataClicked()
                }
            }
            binding.imgClose -> dismiss()
        }
    }

    private fun setupAdapter() {
        Timber.d("setupAdapter")
        // The guard keeps the first adapter and its RecyclerView binding if initView runs again on
        // this instance.
        if (!this::adapter.isInitialized) {
            adapter = DeleteLocalDataAdapter().apply {
                binding.rv.adapter = this
                this.setSettingClickListener(this@DeleteLocalDataFragment)
            }
        }
    }

    /**
     * The presenter is told first, then the row is marked selected and the sheet closes.
     */
    override fun settingClicked(item: DictationPurgeInterval) {
        Timber.d("settingClicked")
        viewModel.presenter?.onIntervalSelected(item)
        adapter.setSelectedItem(item)
        dismiss()
    }

    override fun showDeleteLocalDictationDataWarning() {
        Timber.d("showDeleteLocalDictationDataWarning")
        // Dispatching to Main lets the presenter call this from any thread, and lifecycleScope
        // drops the dialog if the fragment is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            MaterialDialog(requireContext()).show {
                title(R.string.general_caution)
                message(R.string.delete_local_dictation_data_warning)
                positiveButton(R.string.general_ok) {
                    // Accepting reports to the presenter and then closes the sheet; Cancel only
                    // closes the dialog and leaves the sheet open.
                    viewModel.presenter?.onDeleteLocalDictationDataWarningAccepted()
                    dismiss()
                }
                negativeButton(R.string.general_cancel)
            }
        }
    }

    override fun showPurgeIntervalOptions(enums: List<DictationPurgeInterval>, selectedIndex: Int) {
        Timber.d("showPurgeIntervalOptions")
        Timber.d("enums: $enums selectedIndex: $selectedIndex")
        // selectedIndex is passed through unchanged so the adapter can mark the current interval.
        adapter.setupData(enums, selectedIndex)
    }

    /**
     * Unlike the dialogs, this touches views directly without switching threads, so it has to be
     * called on the main thread.
     */
    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")
        with(binding) {
            progressView.root.show()
            progressView.progressName.show()
            progressView.progressPercentage.show()
            progressView.progressName.text = getString(R.string.general_loading)
            progressView.progressPercentage.text = getString(R.string.general_loading_message)
        }
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")
        // Hides the whole overlay; the name and percentage views stay visible inside it for the
        // next show.
        binding.progressView.root.hide()
    }

    override fun showSuccessMessage() {
        Timber.d("showSuccessMessage")
        // Anchored to the sheet's window decor view so the snackbar appears above the bottom
        // sheet; with no dialog or window nothing is shown.
        this.dialog?.window?.let { window ->
            requireContext().showSuccessSnackbar(
                view = window.decorView,
                message = getString(R.string.general_success)
            )
        }
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        // Purely informational: the OK button has no callback to the presenter.
        lifecycleScope.launch(Dispatchers.Main) {
            MaterialDialog(requireContext()).show {
                title(R.string.general_error)
                message(R.string.general_error_message)
                positiveButton(R.string.general_ok)
            }
        }
    }
}
