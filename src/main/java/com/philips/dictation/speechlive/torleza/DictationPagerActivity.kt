/*
 * Shows the four dictation groups (draft, sent, finished, archive) as ViewPager2 pages with
 * matching tabs, and acts as the view of a TorleZa presenter. That presenter is stored in an
 * activity-scoped TorleZaViewModel, which outlives activity recreation. Tab swipes, the two FABs
 * and the settings button are forwarded to the presenter. The presenter calls back show/hide
 * methods here, which write lists, paging and highlight state into the view model's LiveData for
 * the page fragments and set tab badges, snackbars, dialogs and a progress overlay. Tab and pager
 * positions 0–3 must match the dictationGroups order, which several methods hardcode. Indefinite
 * snackbars lift the FABs and mini player while shown, and the FAB constraints switch when the
 * mini player opens or closes.
 */
package com.philips.dictation.speechlive.torleza

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayoutMediator
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityDictationPagerBinding
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.player.MiniPlayerDialogFragment
import com.philips.dictation.speechlive.recorder.RecorderActivity
import com.philips.dictation.speechlive.settings.SettingsActivity
import com.philips.dictation.speechlive.speechtotext.SpeechToTextActivity
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.getColorCompat
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.isVisible
import com.philips.dictation.speechlive.util.extensions.show
import torleza.TorleZaContract
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.TorleZaNewItemAction
import login.entity.Service
import login.entity.User
import timber.log.Timber

const val DEFAULT_POSITION = 0.0f

class DictationPagerActivity :
    BaseActivity<ActivityDictationPagerBinding>(), TorleZaContract.View, OnClickListener,
    OnTabSelectedListener {

    /**
     * Each snackbar is created on its first show and then reused. Its render method sets its
     * action again and moves the FABs each time it is shown.
     */
    private var accountSuspendedMsg: Snackbar? = null
    private var networkErrorMsg: Snackbar? = null
    private var seeServerOfflineMsg: Snackbar? = null
    /**
     * The view model is scoped to this activity, so it survives recreation. Its presenter setter
     * keeps only the first value, so after recreation the existing presenter is re-attached to the
     * new activity instance.
     */
    private val dictationViewModel: TorleZaViewModel by lazy {
        ViewModelProvider(this)[TorleZaViewModel::class.java]
    }
    /**
     * Looks up the mini player by tag and casts it without a check, so first access throws if no
     * fragment with that tag exists.
     */
    private val miniPlayerFragment: MiniPlayerDialogFragment by lazy {
        supportFragmentManager.findFragmentByTag("fragment_mini_player") as MiniPlayerDialogFragment
    }
    /**
     * The index in this list is the tab and pager position. showGroup, the setTabBadge calls and
     * the adapter's page titles all hardcode positions 0–3 in this same order.
     */
    private val dictationGroups = listOf(
        DictationGroup.DRAFT,
        DictationGroup.SENT,
        DictationGroup.FINISHED,
        DictationGroup.ARCHIVE
    )
    /**
     * The grant result is not used. Launching the request only lets the system prompt appear.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        }

    /**
     * Negative Y offset that lifts the mini player above a snackbar. For example, a
     * snack_bar_height of 50 gives -(50 × 2.8) = -140, which translationY applies as pixels.
     */
    private val miniPlayerTranslation by lazy {
        (-(resources.getInteger(R.integer.snack_bar_height) * 2.8)).toFloat()
    }
    /**
     * Lifts the FABs higher than the mini player. For example, a height of 50 and a bottom margin
     * of 16 give -(175 - 16) = -159.
     */
    private val fabBtnTranslation by lazy {
        (-((resources.getInteger(R.integer.snack_bar_height) * 3.5) - resources.getInteger(R.integer.fab_button_margin_bottom))).toFloat()
    }

    /**
     * One fragment per group, built once per activity instance in dictationGroups order. The
     * adapter returns these instances by position.
     */
    private val fragmentList: List<DictationFragment> = dictationGroups.map {
        DictationFragment.newInstance(it)
    }
    private val pagerAdapter = DictationPagerAdapter(
        this,
        fragmentList,
        lifecycle,
        supportFragmentManager,
    )

    override fun bind(inflater: LayoutInflater): ActivityDictationPagerBinding {
        return ActivityDictationPagerBinding.inflate(inflater)
    }

    /**
     * The presenter is set and attached before initViews. Any callback the presenter makes during
     * attachView therefore runs before the listeners, the adapter and the tab mediator are
     * installed.
     */
    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")
        dictationViewModel.presenter = SpeechLiveApp.componentRegistry.torleZaPresenter()
        dictationViewModel.presenter?.attachView(this)
        initViews()
    }

    private fun initViews() = binding.run {
        setupWithTransparentStatusBar(dictationToolbar)
        toolbarSettings.setOnClickListener(this@DictationPagerActivity)
        fabDictation.setOnClickListener(this@DictationPagerActivity)
        fabSpeechRecognition.setOnClickListener(this@DictationPagerActivity)
        dictationTabLayout.addOnTabSelectedListener(this@DictationPagerActivity)
        // A limit equal to the page count keeps all four group fragments created and retained, so
        // swiping does not rebuild them.
        dictationViewpager.offscreenPageLimit = fragmentList.size
        dictationViewpager.adapter = pagerAdapter
        dictationViewpager.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reads the old index before overwriting it. currentIndex starts at 0, so the !!
                // holds as long as nothing sets it to null.
                val previousGroup = dictationGroups.getOrNull(dictationViewModel.currentIndex.value!!)
                dictationViewModel.currentIndex.value = position
                val selectedGroup = dictationGroups.getOrNull(position)
                // The page to request is the first value of the selected group's paging pair, or 0
                // before any page has been shown for it. For example, if SENT last showed page 2,
                // swiping from draft sends onGroupClick(DRAFT, SENT, 2). The else branch covers
                // the group values missing from dictationGroups and sends nothing.
                if (previousGroup != null && selectedGroup != null) {
                    when (selectedGroup) {
                        DictationGroup.DRAFT -> dictationViewModel.draftPaging.value?.first
                            ?: 0

                        DictationGroup.SENT -> dictationViewModel.sentPaging.value?.first
                            ?: 0

                        DictationGroup.FINISHED -> dictationViewModel.finishedPaging.value?.first
                            ?: 0

                        DictationGroup.ARCHIVE -> dictationViewModel.archivedPaging.value?.first
                            ?: 0

                        else -> null
                    }?.let { nextPageTobeLoaded ->
                        dictationViewModel.presenter?.onGroupClick(
                            previousGroup,
                            selectedGroup,
                            nextPageTobeLoaded
                        )
                    }
                }
            }
        })
        // Tab labels come from the adapter by position. attach links tab taps and page swipes in
        // both directions, so selecting a tab also fires the page callback above.
        TabLayoutMediator(dictationTabLayout, dictationViewpager) { tab, position ->
            tab.text = pagerAdapter.getPageTitle(position)
        }.attach()
        // Only an explicit false counts as closed: it hides the player container and anchors the
        // FABs to the parent bottom. Both true and null stack the FABs above the mini player.
        this@DictationPagerActivity.miniPlayerFragment.openState.observe(this@DictationPagerActivity) {
            if (it == false) {
                miniPlayerFragment.hide()
                adjustFabPositions(false)
            } else {
                adjustFabPositions(true)
            }
        }
        // Runs on every initView, so the permission check repeats after each activity recreation.
        checkAndRequestNotificationPermission()
    }

    /**
     * Detaching before super stops the presenter from calling back into a destroyed view. The
     * presenter itself stays in the view model.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        dictationViewModel.presenter?.detachView()
        super.onDestroy()
    }

    /**
     * Matches the clicked view by equality against the binding views. A click on any other view
     * does nothing.
     */
    override fun onClick(v: View) {
        if (v == binding.toolbarSettings) {
            Timber.d("toolbar settings clicked")
            dictationViewModel.presenter?.onSettingsClick()
        } else if (v == binding.fabDictation) {
            dictationViewModel.presenter?.onNewDictationClick()
        } else if (v == binding.fabSpeechRecognition) {
            dictationViewModel.presenter?.onNewSpeechRecognitionClick()
        }
    }

    /**
     * Each FAB is shown only when its action is offered, and minutes is not read here. This is the
     * only place that re-enables the FABs after onPause disabled them.
     */
    override fun showAvailableNewItemActions(
        actions: List<TorleZaNewItemAction>,
        minutes: String?
    ) {
        if (actions.contains(TorleZaNewItemAction.DICTATION)) {
            binding.fabDictation.show()
        } else {
            binding.fabDictation.hide()
        }
        if (actions.contains(TorleZaNewItemAction.SPEECH_TO_TEXT)) {
            binding.fabSpeechRecognition.show()
        } else {
            binding.fabSpeechRecognition.hide()
        }
        enableFabMenu()
    }

    /**
     * Selecting a tab clears its badge. Its group's highlight flag is cleared later, in
     * onTabUnselected, when the user leaves the tab. A null tab falls back to position 0.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        removeTabBadge(tab?.position ?: 0)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        removeTabHighlights(tab?.position ?: 0)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * A count below 1 removes the badge instead of showing 0. Otherwise the tab's badge is created
     * or reused and given the count, fixed pixel offsets of 30 and -30, its colours and top-end
     * gravity.
     */
    private fun setTabBadge(position: Int, number: Int) {
        Timber.d("setTabBadge position: $position number: $number")
        if (number < 1) {
            Timber.d("Badge number is 0 and wont be shown")
            binding.dictationTabLayout.getTabAt(position)?.removeBadge()
            return
        }
        binding.dictationTabLayout.getTabAt(position)
            ?.let {
                it.orCreateBadge?.apply {
                    this.number = number
                    this.verticalOffset = 30
                    this.horizontalOffset = -30
                    this.backgroundColor = getColorCompat(R.color.frosted_mint)
                    this.badgeTextColor = getColorCompat(R.color.fun_green)
                    this.badgeGravity = Gravity.TOP or Gravity.END
                }
            }
    }

    private fun removeTabBadge(position: Int) {
        Timber.d("removeTabBadge $position")
        binding.dictationTabLayout.getTabAt(position)?.removeBadge()
    }

    /**
     * Guards the index because onTabUnselected may pass 0 for a null tab and could in principle
     * pass any position. An out-of-range position is only logged.
     */
    private fun removeTabHighlights(position: Int) {
        Timber.d("removeTabHighlights $position")
        if (position < dictationGroups.size && position >= 0) {
            val group = dictationGroups[position]
            changeHighlight(group)
        } else {
            Timber.w("No group for $position")
        }
    }

    /**
     * The false default means a plain call clears the flag. Only showDictations passes true.
     */
    private fun changeHighlight(group: DictationGroup, isHighlighted: Boolean = false) {
        Timber.d("changeHighlight to $isHighlighted")
        when (group) {
            DictationGroup.DRAFT -> dictationViewModel.draftHighlighted.value = isHighlighted
            DictationGroup.SENT -> dictationViewModel.sentHighlighted.value = isHighlighted
            DictationGroup.FINISHED -> dictationViewModel.finishedHighlighted.value = isHighlighted
            DictationGroup.ARCHIVE -> dictationViewModel.archivedHighlighted.value = isHighlighted
            DictationGroup.UNKNOWN -> Timber.w("Unknown group!")
        }
    }

    /**
     * Tells the presenter that the screen has focus. The presenter then decides, for example
     * through showAvailableNewItemActions, what to show again.
     */
    override fun onResume() {
        super.onResume()
        dictationViewModel.presenter?.onFocus()
    }

    private fun hideDisableFabMenu() {
        binding.fabDictation.isEnabled = false
        binding.fabSpeechRecognition.isEnabled = false
    }

    private fun enableFabMenu() {
        binding.fabDictation.isEnabled = true
        binding.fabSpeechRecognition.isEnabled = true
    }

    /**
     * Disables the FABs before reporting focus loss, so no new item can be started while paused.
     * They stay disabled until the presenter calls showAvailableNewItemActions.
     */
    override fun onPause() {
        hideDisableFabMenu()
        dictationViewModel.presenter?.onFocusLost()
        super.onPause()
    }

    /**
     * Restores the white navigation bar that the progress methods darkened, then hides the shared
     * overlay.
     */
    override fun hideDownloadProgress() {
        Timber.d("hideDownloadProgress")
        setNavigationBarColor(this, R.color.white)
        val root = binding.downloadView.root
        root.hide()
    }

    /**
     * Acts only on the network snackbar; the suspended-account and server-offline snackbars stay
     * up. The views are animated back to offset 0 before dismissal, matching the lift applied in
     * renderNetworkErrorMessage.
     */
    override fun hideErrors() {
        Timber.d("hideErrors")
        networkErrorMsg?.apply {
            if (binding.miniPlayerFragment.isVisible()) {
                binding.miniPlayerFragment.animate().translationY(0F)
            }
            binding.fabDictation.animate().translationY(0F)
            binding.fabSpeechRecognition.animate().translationY(0F)
            dismiss()
        }
    }

    /**
     * The group argument is ignored because one swipe-refresh flag is shared by all pages.
     */
    override fun hideGroupLoading(group: DictationGroup) {
        Timber.d("hideGroupLoading")
        dictationViewModel.swipeRefreshVisible.value = false
    }

    /**
     * Replaces only the highlighted ids and keeps the current list. The !! depends on the list
     * LiveData starting as an empty pair and never being set to null. Badge positions 0–3 follow
     * the dictationGroups order.
     */
    override fun highlightDictationsAsUpdated(group: DictationGroup, dictationIds: List<String>) {
        Timber.d("highlightDictationsAsUpdated $group")
        when (group) {
            DictationGroup.DRAFT -> {
                dictationViewModel.draft.value =
                    Pair(dictationViewModel.draft.value?.first!!, dictationIds.toMutableList())
                setTabBadge(0, dictationIds.size)
            }

            DictationGroup.SENT -> {
                dictationViewModel.sent.value =
                    Pair(dictationViewModel.sent.value?.first!!, dictationIds.toMutableList())
                setTabBadge(1, dictationIds.size)
            }

            DictationGroup.FINISHED -> {
                dictationViewModel.finished.value =
                    Pair(dictationViewModel.finished.value?.first!!, dictationIds.toMutableList())
                setTabBadge(2, dictationIds.size)
            }

            DictationGroup.ARCHIVE -> {
                dictationViewModel.archived.value =
                    Pair(dictationViewModel.archived.value?.first!!, dictationIds.toMutableList())
                setTabBadge(3, dictationIds.size)
            }

            else -> Timber.d("No group found")
        }
    }

    override fun showAppSettings() {
        Timber.d("showAppSettings")
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /**
     * Keeps the screen on through the window flag. enableScreenLock clears the same flag, so the
     * two calls work as a pair.
     */
    override fun disableScreenLock() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun enableScreenLock() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The action is set again on every render because its dismiss handler must reset whichever
     * views were lifted now: the mini player too, if it is visible. The action label is a single
     * space, so the close icon added by setIcon is what shows. The views are lifted before the
     * snackbar appears.
     */
    private fun renderNetworkErrorMessage() {
        networkErrorMsg?.apply {
            if (binding.miniPlayerFragment.isVisible()) {
                setAction(" ") {
                    dismiss()
                    binding.miniPlayerFragment.animate().translationY(0F)
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.miniPlayerFragment.animate().translationY(miniPlayerTranslation)
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            } else {
                setAction(" ") {
                    dismiss()
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            }
        }?.show()
    }

    /**
     * Once the player is visible, any snackbar already on screen is rendered again so the player
     * is lifted above it as well.
     */
    override fun showDictationPlayer(dictation: Dictation) {
        Timber.d("showDictationPlayer : ${dictation.title}")
        miniPlayerFragment.setDictation(dictation)
        binding.miniPlayerFragment.show()
        // check errors and reposition fabs
        networkErrorMsg?.apply {
            if (isShown)
                renderNetworkErrorMessage()
        }
        accountSuspendedMsg?.apply {
            if (isShown)
                renderSuspendedAccountMessage()
        }
    }

    /**
     * Closes the fragment's player state before hiding its container.
     */
    override fun hideDictationPlayer() {
        miniPlayerFragment.onCloseClick()
        binding.miniPlayerFragment.hide()
    }

    override fun showDictationRecorder(dictation: Dictation, isExistingDictation: Boolean) {
        Timber.d("showDictationRecorder : ${dictation.title}")
        RecorderActivity.start(this, dictation, isExistingDictation)
    }

    override fun showDictationSearch() {
        Timber.d("showDictationSearch")
    }

    /**
     * Enterprise service gets its own title and logo, and every other service gets the default
     * ones. The service is also stored on SpeechLiveApp.
     */
    override fun decorateForService(service: Service) {
        if (service == Service.SPEECHEXEC_ENTERPRISE) {
            binding.topTitle.text = getString(R.string.speechexec_enterprise_short_name)
            binding.toolbarIcon.setImageResource(R.drawable.speech_exec_logo)
        } else {
            binding.topTitle.text = getString(R.string.app_name_short)
            binding.toolbarIcon.setImageResource(R.drawable.philips_logo)
        }
        SpeechLiveApp.currentUserService = service
    }

    /**
     * Sets the highlight flag only when ids are present and never clears it here. Paging is
     * written before the list. The paging pair's first value is later sent to onGroupClick when
     * the user swipes to this group. The badge count equals the number of highlighted ids.
     */
    override fun showDictations(
        group: DictationGroup,
        dictations: List<Dictation>,
        highlightedDictationIds: List<String>,
        page: Int,
        hasMorePages: Boolean,
        user: User,
    ) {
        Timber.d("showDictations $group")
        if (highlightedDictationIds.isNotEmpty()) changeHighlight(group, true)
        when (group) {
            DictationGroup.DRAFT -> {
                dictationViewModel.draftPaging.value =
                    Pair(page, hasMorePages)
                dictationViewModel.draft.value = Pair(
                    dictations.toMutableList(), highlightedDictationIds.toMutableList()
                )
                setTabBadge(0, highlightedDictationIds.size)
            }

            DictationGroup.SENT -> {
                dictationViewModel.sentPaging.value =
                    Pair(page, hasMorePages)
                dictationViewModel.sent.value = Pair(
                    dictations.toMutableList(), highlightedDictationIds.toMutableList()
                )
                setTabBadge(1, highlightedDictationIds.size)
            }

            DictationGroup.FINISHED -> {
                dictationViewModel.finishedPaging.value =
                    Pair(page, hasMorePages)
                dictationViewModel.finished.value = Pair(
                    dictations.toMutableList(), highlightedDictationIds.toMutableList()
                )
                setTabBadge(2, highlightedDictationIds.size)
            }

            DictationGroup.ARCHIVE -> {
                dictationViewModel.archivedPaging.value =
                    Pair(page, hasMorePages)
                dictationViewModel.archived.value = Pair(
                    dictations.toMutableList(), highlightedDictationIds.toMutableList()
                )
                setTabBadge(3, highlightedDictationIds.size)
            }

            else -> Timber.d("No group found")
        }
    }

    /**
     * A totalBytes of 0 shows the generic loading text instead of dividing by zero. Otherwise, for
     * example, 512 of 2048 bytes gives 25%. Each text is written only when it differs from the
     * current one, and the overlay is shown only if it is not already visible.
     */
    override fun showDownloadProgress(name: String, totalBytes: Long, currentBytes: Long) {
        Timber.d("showDownloadProgress: current - $currentBytes , total: $totalBytes")
        setNavigationBarColor(this, R.color.limed_spruce_87_opacity)
        val loadingName = getString(R.string.general_loading) + " " + name
        val percent = when (totalBytes) {
            0L -> getString(R.string.general_loading_message)
            else -> "${calculatePercentage(currentBytes, totalBytes)}%"
        }
        if (loadingName != binding.downloadView.progressName.text)
            binding.downloadView.progressName.text = loadingName
        if (percent != binding.downloadView.progressPercentage.text)
            binding.downloadView.progressPercentage.text = percent

        if (binding.downloadView.root.visibility != View.VISIBLE) {
            val root = binding.downloadView.root
            root.show()
        }
    }

    /**
     * Informational dialogs like this one only close on OK or cancel, and report nothing back to
     * the presenter.
     */
    override fun showFileSystemError() {
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.file_system_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    /**
     * Animated scroll. If the position changes, the page callback fires and calls onGroupClick as
     * if the user had swiped.
     */
    override fun showGroup(group: DictationGroup) {
        Timber.d("showGroup $group")
        when (group) {
            DictationGroup.DRAFT -> binding.dictationViewpager.setCurrentItem(0, true)
            DictationGroup.SENT -> binding.dictationViewpager.setCurrentItem(1, true)
            DictationGroup.FINISHED -> binding.dictationViewpager.setCurrentItem(2, true)
            DictationGroup.ARCHIVE -> binding.dictationViewpager.setCurrentItem(3, true)
            else -> Timber.d("No group found")
        }
    }

    /**
     * As with hideGroupLoading, the group is ignored and the shared refresh flag is raised.
     */
    override fun showGroupLoading(group: DictationGroup) {
        Timber.d("showGroupLoading $group")
        dictationViewModel.swipeRefreshVisible.value = true
    }

    /**
     * Uses the same downloadView overlay as download and sync progress. Any of the hide methods
     * removes the overlay for all three.
     */
    override fun showLoadingIndicator() {
        setNavigationBarColor(this, R.color.limed_spruce_87_opacity)
        binding.downloadView.root.show()
        binding.downloadView.progressName.show()
        binding.downloadView.progressPercentage.show()
        binding.downloadView.progressName.text = getString(R.string.general_loading)
        binding.downloadView.progressPercentage.text =
            getString(R.string.general_loading_message)
    }

    override fun hideLoadingIndicator() {
        setNavigationBarColor(this, R.color.white)
        binding.downloadView.root.hide()
    }

    /**
     * The name is formatted from current and total, for example 3 and 10. The percentage slot
     * shows the generic loading message, since no byte counts exist here.
     */
    override fun showDictationSyncProgress(current: Int, total: Int) {
        Timber.d("showDictationSyncProgress: current - $current , total: $total")
        setNavigationBarColor(this, R.color.limed_spruce_87_opacity)
        val name = getString(R.string.syncing_dictations_message, current, total)
        val percent = getString(R.string.general_loading_message)
        if (name != binding.downloadView.progressName.text)
            binding.downloadView.progressName.text = name
        if (percent != binding.downloadView.progressPercentage.text)
            binding.downloadView.progressPercentage.text = percent

        if (binding.downloadView.root.visibility != View.VISIBLE) {
            val root = binding.downloadView.root
            root.show()
        }
    }

    override fun hideDictationSyncProgress() {
        Timber.d("hideDownloadProgress")
        setNavigationBarColor(this, R.color.white)
        val root = binding.downloadView.root
        root.hide()
    }

    /**
     * Hides both FABs. Only a later showAvailableNewItemActions shows them again.
     */
    override fun hideMenuRecordButton() {
        binding.fabDictation.hide()
        binding.fabSpeechRecognition.hide()
    }

    /**
     * Builds the snackbar on first use; both paths then render it, which sets its action and lifts
     * the FABs.
     */
    override fun showAccountSuspendedMessage() {
        Timber.d("showAccountSuspendedMessage")
        if (accountSuspendedMsg != null) {
            renderSuspendedAccountMessage()
        } else {
            initSuspendedMessage()
            renderSuspendedAccountMessage()
        }
    }

    override fun showSeeServerOfflineMessage() {
        Timber.d("showSeeServerOfflineMessage")
        if (seeServerOfflineMsg != null) {
            renderSeeServerOfflineMessage()
        } else {
            initSeeServerOfflineMessage()
            renderSeeServerOfflineMessage()
        }
    }

    /**
     * Mirrors hideErrors for the server-offline snackbar: it resets the views' offsets, then
     * dismisses.
     */
    override fun hideSeeServerOfflineMessage() {
        Timber.d("hideSeeServerOfflineMessage")
        seeServerOfflineMsg?.apply {
            if (binding.miniPlayerFragment.isVisible()) {
                binding.miniPlayerFragment.animate().translationY(0F)
            }
            binding.fabDictation.animate().translationY(0F)
            binding.fabSpeechRecognition.animate().translationY(0F)
            dismiss()
        }
    }

    /**
     * Finishes this activity so Back from login does not return to the list.
     */
    override fun showLogin() {
        Timber.d("showLogin")
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun showNetworkError() {
        Timber.d("showNetworkError")
        if (networkErrorMsg != null) {
            renderNetworkErrorMessage()
        } else {
            initNetworkErrorMessage()
            renderNetworkErrorMessage()
        }
    }

    /**
     * noAutoDismiss and cancelable(false) force the user to pick a button. Each button tells the
     * presenter first and then dismisses the dialog. Recover passes the working copy, and discard
     * passes the original dictation.
     */
    override fun showRecoveredWorkingCopyMessage(
        originalDictation: Dictation,
        dictationWorkingCopy: Dictation
    ) {
        Timber.d("showRecoveredWorkingCopyMessage")
        MaterialDialog(this).show {
            noAutoDismiss()
            cancelable(false)
            message(R.string.unsaved_dictation_changes_found)
            positiveButton(R.string.unsaved_dictation_changes_recover) {
                dictationViewModel.presenter?.onRecoverWorkingCopyAndOpenRecorderClick(
                    dictationWorkingCopy
                )
                it.dismiss()
            }
            negativeButton(R.string.unsaved_dictation_changes_discard) {
                dictationViewModel.presenter?.onDiscardWorkingCopyAndOpenRecorderClick(
                    originalDictation
                )
                it.dismiss()
            }
        }
    }

    override fun showServerError() {
        Timber.d("showServerError")
        MaterialDialog(this).show {
            title(R.string.server_error)
            message(R.string.server_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showSpeechToTextRecorder(dictation: Dictation) {
        Timber.d("showSpeechToTextRecorder")
        SpeechToTextActivity.start(this, dictation)
    }

    override fun showTrialMinutesEndedError() {
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.trial_minutes_ended_warning)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showUnsupportedAudioFormatError() {
        Timber.d("showUnsupportedAudioFormatError")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.dictation_audio_format_not_supported)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showDictationUploadInProgressWarning() {
        Timber.d("showDictationUploadInProgressWarning")
        MaterialDialog(this).show {
            title(R.string.general_error)
            message(R.string.dictation_upload_in_progress_warning)
            positiveButton(R.string.general_ok)
        }
    }

    /**
     * Back closes an open mini player first. A null open state is treated as closed, so Back falls
     * through to the default behaviour.
     */
    override fun onBackPressed() {
        if (miniPlayerFragment.openState.value == true) {
            miniPlayerFragment.closePlayer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar on screen until its action or hideErrors dismisses it.
     * The close icon goes on the action button, and the message may wrap to three lines.
     */
    private fun initNetworkErrorMessage() {
        val length = Snackbar.LENGTH_INDEFINITE
        networkErrorMsg = Snackbar.make(binding.root, getString(R.string.network_error_message), length)
            .apply {
                animationMode = Snackbar.ANIMATION_MODE_SLIDE
                setActionTextColor(getColor(R.color.windowBgLight))
                setBackgroundTint(getColor(R.color.network_error_message))
                setIcon(
                    this,
                    AppCompatResources.getDrawable(context, R.drawable.ic_close_icon_white)!!
                )
                view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    .apply {
                        maxLines = 3
                    }
            }
    }

    /**
     * Same setup as the network snackbar, with the account-suspended text. There is no hide method
     * for it here, so only its close action dismisses it.
     */
    private fun initSuspendedMessage() {
        val length = Snackbar.LENGTH_INDEFINITE
        accountSuspendedMsg = Snackbar.make(
            binding.root, getString(R.string.account_suspended_message), length
        ).apply {
            animationMode = Snackbar.ANIMATION_MODE_SLIDE
            setActionTextColor(getColor(R.color.windowBgLight))
            setBackgroundTint(getColor(R.color.network_error_message))
            setIcon(this, AppCompatResources.getDrawable(context, R.drawable.ic_close_icon_white)!!)
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).apply {
                maxLines = 3
            }
        }
    }

    /**
     * Same lift-and-reset logic as renderNetworkErrorMessage, applied to the suspended-account
     * snackbar.
     */
    private fun renderSuspendedAccountMessage() {
        accountSuspendedMsg?.apply {
            if (binding.miniPlayerFragment.isVisible()) {
                setAction(" ") {
                    dismiss()
                    binding.miniPlayerFragment.animate().translationY(0F)
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.miniPlayerFragment.animate().translationY(miniPlayerTranslation)
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            } else {
                setAction(" ") {
                    dismiss()
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            }
        }?.show()
    }

    /**
     * Same setup as the network snackbar, with the server-offline text.
     */
    private fun initSeeServerOfflineMessage() {
        val length = Snackbar.LENGTH_INDEFINITE
        seeServerOfflineMsg = Snackbar.make(
            binding.root, getString(R.string.see_server_offline_message), length
        ).apply {
            animationMode = Snackbar.ANIMATION_MODE_SLIDE
            setActionTextColor(getColor(R.color.windowBgLight))
            setBackgroundTint(getColor(R.color.network_error_message))
            setIcon(this, AppCompatResources.getDrawable(context, R.drawable.ic_close_icon_white)!!)
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).apply {
                maxLines = 3
            }
        }
    }

    /**
     * Same lift-and-reset logic as renderNetworkErrorMessage, applied to the server-offline
     * snackbar.
     */
    private fun renderSeeServerOfflineMessage() {
        seeServerOfflineMsg?.apply {
            if (binding.miniPlayerFragment.isVisible()) {
                setAction(" ") {
                    dismiss()
                    binding.miniPlayerFragment.animate().translationY(0F)
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.miniPlayerFragment.animate().translationY(miniPlayerTranslation)
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            } else {
                setAction(" ") {
                    dismiss()
                    binding.fabDictation.animate().translationY(0F)
                    binding.fabSpeechRecognition.animate().translationY(0F)
                }
                binding.fabDictation.animate().translationY(fabBtnTranslation)
                binding.fabSpeechRecognition.animate().translationY(fabBtnTranslation)
            }
        }?.show()
    }

    /**
     * Puts the icon at the start of the snackbar's action view with its own bounds, and returns
     * the same snackbar.
     */
    private fun setIcon(snackbar: Snackbar, icon: Drawable): Snackbar {
        snackbar.view
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
            .setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        return snackbar
    }

    /**
     * Clones the root's current constraints and starts a delayed transition, so applyTo animates
     * the change; the root must be a ConstraintLayout. With the player open, the dictation FAB
     * sits 20 above the player and the speech FAB sits 40 above the dictation FAB. With it closed,
     * the dictation FAB sits 40 above the parent bottom.
     */
    private fun adjustFabPositions(miniPlayerVisible: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        TransitionManager.beginDelayedTransition(binding.root as ViewGroup)
        if (miniPlayerVisible) {
            constraintSet.connect(
                R.id.fab_dictation,
                ConstraintSet.BOTTOM,
                R.id.mini_player_fragment,
                ConstraintSet.TOP, 20
            )
            constraintSet.connect(
                R.id.fab_speech_recognition,
                ConstraintSet.BOTTOM,
                R.id.fab_dictation,
                ConstraintSet.TOP, 40
            )
        } else {
            constraintSet.connect(
                R.id.fab_dictation,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM, 40
            )
            constraintSet.connect(
                R.id.fab_speech_recognition,
                ConstraintSet.BOTTOM,
                R.id.fab_dictation,
                ConstraintSet.TOP, 40
            )
        }
        constraintSet.applyTo(binding.root)
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so earlier
     * versions skip the request.
     */
    private fun checkAndRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.d("Notification permission already granted.")
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Float division avoids Long division returning 0 for partial progress. toInt then truncates:
     * 999 of 1000 gives 99, not 100.
     */
    private fun calculatePercentage(obtained: Long, total: Long) =
        ((obtained.toFloat() / total) * 100).toInt()
}
