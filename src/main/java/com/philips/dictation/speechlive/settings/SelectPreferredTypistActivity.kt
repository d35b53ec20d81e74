/*
 * Shows a settings screen where the user picks a preferred typist and, when allowed, an
 * alternative typist from lists of Assignee, and acts as the passive View of a presenter taken
 * from the app's component registry. The presenter is stored on a ViewModel. The activity forwards
 * every click to the presenter, and the presenter drives the screen back through the show and hide
 * methods here. Picking a typist opens a selector fragment that reports the chosen id to the
 * presenter, and it calls onFocus when the selector is destroyed. Lock flags decide for each row
 * whether it takes clicks and whether a delete icon or an arrow is shown.
 */
package com.philips.dictation.speechlive.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivitySelectPreferredTypistBinding
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import torleza.entity.Assignee
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.SelectPreferredTypistContract
import timber.log.Timber
import util.getAppContext

class SelectPreferredTypistActivity : BaseActivity<ActivitySelectPreferredTypistBinding>(), SelectPreferredTypistContract.View, View.OnClickListener {

    /**
     * Created lazily on first use and scoped to this activity through ViewModelProvider.
     */
    val viewModel by lazy { ViewModelProvider(this).get(SelectPreferredTypistViewModel::class.java) }
    /**
     * Resolved once with the application context when the activity is built. The top shape goes on
     * the preferred row and the bottom shape on the alternative row when both rows are shown. The
     * fully rounded shape is used when the preferred row stands alone.
     */
    private val topBgDrawable: Drawable? = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_top)
    private val bottomBgDrawable: Drawable? = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners_bottom)
    private val topBottomBgDrawable: Drawable? = ContextCompat.getDrawable(getAppContext(), R.drawable.rounded_corners)

    override fun bind(inflater: LayoutInflater) = ActivitySelectPreferredTypistBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")
        // A presenter is fetched and attached here. Every later call uses a safe call, so while it
        // is null, clicks and callbacks do nothing. Delete icons get their listeners once here,
        // while row listeners are set in showSelectedTypists according to the lock flags.
        viewModel.selectPreferredTypistPresenter = SpeechLiveApp.componentRegistry.selectPreferredTypistPresenter()
        viewModel.selectPreferredTypistPresenter?.onAttachView(this)
        binding.toolbarBack.setOnClickListener(this)
        binding.preferredTypist.ivDelete.setOnClickListener(this)
        binding.alternativeTypist.ivDelete.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The navigation bar colour is set before super.onCreate, and binding is read only after
        // it. hideLoadingIndicator restores this same porcelain colour.
        setNavigationBarColor(this, R.color.porcelain)
        super.onCreate(savedInstanceState)
        setupWithTransparentStatusBar(binding.root2)
    }

    override fun showPreferredTypistList(typists: List<Assignee>, selectedTypistId: String?) {
        Timber.d("showPreferredTypistList")
        // The fragment is built and shown on the main dispatcher inside lifecycleScope, so the
        // work is dropped if the activity's lifecycle ends first.
        lifecycleScope.launch(Dispatchers.Main) {
            val title = getString(R.string.setting_preferred_assignee)
            // Gives -1 when selectedTypistId is null or not in the list. For example, ids [a, b,
            // c] with "b" selected give 1.
            val selectedIndex = typists.indexOfFirst { it.id == selectedTypistId }
            TypistSelectorFragment.newInstance(title, typists, selectedIndex).apply {
                // The chosen typist's id goes to the presenter before the selector is dismissed.
                setCallback { selectedTypist ->
                    viewModel.selectPreferredTypistPresenter?.onPreferredTypistSelected(selectedTypist.id)
                    dismiss()
                }
                // Runs when the selector fragment is destroyed, whether after a pick or after any
                // other dismissal, and tells the presenter through onFocus.
                lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        viewModel.selectPreferredTypistPresenter?.onFocus()
                        super.onDestroy(owner)
                    }
                })
                show(supportFragmentManager, "preferred_typist_selector_fragment")
            }
        }
    }

    /**
     * Same flow as showPreferredTypistList, but with the alternative title, the alternative
     * selection callback and its own fragment tag.
     */
    override fun showAlternativeTypistList(typists: List<Assignee>, selectedTypistId: String?) {
        Timber.d("showAlternativeTypistList")
        lifecycleScope.launch(Dispatchers.Main) {
            val title = getString(R.string.setting_alternative_assignee)
            val selectedIndex = typists.indexOfFirst { it.id == selectedTypistId }
            TypistSelectorFragment.newInstance(title, typists, selectedIndex).apply {
                setCallback { selectedTypist ->
                    viewModel.selectPreferredTypistPresenter?.onAlternativeTypistSelected(selectedTypist.id)
                    dismiss()
                }
                lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        viewModel.selectPreferredTypistPresenter?.onFocus()
                        super.onDestroy(owner)
                    }
                })
                show(supportFragmentManager, "alternative_typist_selector_fragment")
            }
        }
    }

    override fun showSelectedTypists(
        preferredTypist: Assignee?,
        isPreferredTypistLocked: Boolean,
        alternativeTypist: Assignee?,
        isAlternativeTypistVisible: Boolean,
        isAlternativeTypistLocked: Boolean
    ) {
        Timber.d("showSelectedTypists")
        // The alternative row's divider is always hidden, and only the preferred row's divider can
        // separate the two rows.
        binding.alternativeTypist.divider.hide()

        // Set preferred typist
        binding.preferredTypist.tvTypistTitle.text = getString(R.string.setting_preferred_assignee)
        // A null typist is shown as the "none" option text.
        binding.preferredTypist.tvTypistName.text = preferredTypist?.name ?: getString(R.string.multiple_choice_properties_none_option)

        // A locked row shows the arrow and no delete icon, and its click listener is removed so
        // tapping it does nothing.
        if (isPreferredTypistLocked) {
            binding.preferredTypist.ivDelete.hide()
            binding.preferredTypist.ivArrow.show()
            binding.preferredTypist.root.setOnClickListener(null)
        } else {
            // An unlocked row is clickable and shows the delete icon when a typist is set, or the
            // arrow when none is set.
            binding.preferredTypist.root.setOnClickListener(this)
            if (preferredTypist != null) {
                binding.preferredTypist.ivDelete.show()
                binding.preferredTypist.ivArrow.hide()
            } else {
                binding.preferredTypist.ivDelete.hide()
                binding.preferredTypist.ivArrow.show()
            }
        }

        // Set alternative typist
        if (isAlternativeTypistVisible) {
            // With both rows visible, the preferred row gets the top-rounded shape and its
            // divider, and the alternative row gets the bottom-rounded shape.
            binding.alternativeTypist.root.show()
            binding.alternativeTypist.tvTypistTitle.text = getString(R.string.setting_alternative_assignee)
            binding.alternativeTypist.tvTypistName.text = alternativeTypist?.name ?: getString(R.string.multiple_choice_properties_none_option)
            binding.preferredTypist.divider.show()
            binding.preferredTypist.root.background = topBgDrawable
            binding.alternativeTypist.root.background = bottomBgDrawable

            // Applies the same lock and delete-or-arrow rules as the preferred row.
            if (isAlternativeTypistLocked) {
                binding.alternativeTypist.ivDelete.hide()
                binding.alternativeTypist.ivArrow.show()
                binding.alternativeTypist.root.setOnClickListener(null)
            } else {
                binding.alternativeTypist.root.setOnClickListener(this)
                if (alternativeTypist != null) {
                    binding.alternativeTypist.ivDelete.show()
                    binding.alternativeTypist.ivArrow.hide()
                } else {
                    binding.alternativeTypist.ivDelete.hide()
                    binding.alternativeTypist.ivArrow.show()
                }
            }
        } else {
            // With the alternative row hidden, the preferred row gets the fully rounded shape and
            // no divider.
            binding.alternativeTypist.root.hide()
            binding.preferredTypist.divider.hide()
            binding.preferredTypist.root.background = topBottomBgDrawable
        }
    }

    /**
     * Pressing OK dismisses the dialog and then leaves the screen through close.
     */
    override fun showErrorAndClose() {
        Timber.d("showErrorAndClose")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok) {
                it.dismiss()
                close()
            }
        }
    }

    /**
     * Same dialog as showErrorAndClose, but OK only dismisses it and the screen stays open.
     */
    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showSettingIsLockedMessage() {
        Timber.d("showSettingIsLockedMessage")
        // Shows the lock banner with its background colour, and nothing in this activity hides it
        // again.
        binding.lockedMessage.root.apply {
            show()
            setBackgroundColor(ContextCompat.getColor(getAppContext(), R.color.milk_punch))
        }
    }

    override fun showLoadingIndicator() {
        Timber.d("showLoadingIndicator")
        // Tints the navigation bar to match the loading overlay. hideLoadingIndicator resets it to
        // porcelain.
        setNavigationBarColor(this, R.color.limed_spruce_87_opacity)
        binding.progressView.apply {
            root.show()
            progressName.show()
            progressPercentage.show()
            progressName.text = getString(R.string.general_loading)
            progressPercentage.text = getString(R.string.general_loading_message)
        }
    }

    override fun hideLoadingIndicator() {
        Timber.d("hideLoadingIndicator")
        setNavigationBarColor(this, R.color.porcelain)
        binding.progressView.root.hide()
    }

    override fun close() {
        Timber.d("close")
        // Leaves the screen through back-press handling, so anything hooked into back navigation
        // still runs.
        onBackPressed()
    }

    override fun onClick(v: View) {
        // Matches the clicked view by identity against the bound views. A row reaches this point
        // only while it is unlocked, because locked rows have no listener.
        when (v) {
            binding.toolbarBack -> viewModel.selectPreferredTypistPresenter?.onCloseClick()
            binding.preferredTypist.root -> viewModel.selectPreferredTypistPresenter?.onPreferredTypistClicked()
            binding.alternativeTypist.root -> viewModel.selectPreferredTypistPresenter?.onAlternativeTypistClicked()
            binding.preferredTypist.ivDelete -> {
                viewModel.selectPreferredTypistPresenter?.onDeletePreferredTypistClicked()
                // The icon is hidden at once and does not wait for the presenter to render the
                // screen again.
                binding.preferredTypist.ivDelete.hide()
            }
            binding.alternativeTypist.ivDelete -> {
                viewModel.selectPreferredTypistPresenter?.onDeleteAlternativeTypistClicked()
                // Same immediate hiding as for the preferred row's delete icon.
                binding.alternativeTypist.ivDelete.hide()
            }
        }
    }
}
