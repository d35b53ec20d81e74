/*
 * Activity listing the property settings, acting as the View of a PropertySettingsContract
 * presenter kept in a ViewModel. initView builds the adapter before attaching, because the
 * presenter pushes its data through showProperties, which also caches the predefined titles. The
 * presenter is re-attached on every resume, told about lost focus on pause and detached on
 * destroy. Row clicks and the back button are forwarded to it, and it answers through
 * openPropertyDetails or close.
 */
package com.philips.dictation.speechlive.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityValviTroSettingsBinding
import com.philips.dictation.speechlive.util.base.BaseActivity
import settings.PropertySettingsContract
import settings.entity.Setting
import settings.entity.SettingType
import timber.log.Timber

class ValviTroSettingsActivity : BaseActivity<ActivityValviTroSettingsBinding>(),
    View.OnClickListener, ValviTroSettingsAdapter.OnPropertySettingAction,
    PropertySettingsContract.View {

    private lateinit var adapter: ValviTroSettingsAdapter

    private val viewModel: ValviTroSettingsViewModel by lazy {
        ViewModelProvider(this).get(ValviTroSettingsViewModel::class.java)
    }
    /**
     * Maps setting type ids to titles; it stays empty until showProperties runs, so an earlier
     * lookup yields null.
     */
    private var predefinedTitles: Map<Int, String> = emptyMap()

    override fun bind(inflater: LayoutInflater): ActivityValviTroSettingsBinding {
        return ActivityValviTroSettingsBinding.inflate(inflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")

        setupAdapter()
        viewModel.propertySettingsPresenter = SpeechLiveApp.componentRegistry.propertySettingsPresenter()
        // Attached only after setupAdapter, since showProperties writes into the adapter.
        viewModel.propertySettingsPresenter
            ?.onAttachView(this)

        binding.toolbarBack.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Attaches again on each resume, for example after coming back from the detail screen
        // opened by openPropertyDetails.
        viewModel.propertySettingsPresenter
            ?.onAttachView(this)
    }

    override fun onPause() {
        // Called before super.onPause so the presenter learns of the focus loss while the activity
        // is still in its paused transition.
        viewModel.propertySettingsPresenter
            ?.onFocusLost()
        super.onPause()
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a destroyed
        // activity.
        viewModel.propertySettingsPresenter
            ?.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setNavigationBarColor(this, R.color.porcelain)
        super.onCreate(savedInstanceState)
        setupWithTransparentStatusBar(binding.root2)
    }

    override fun showProperties(
        settings: List<Setting>,
        predefinedTitles: Map<Int, String>,
        mandatoryFields: List<SettingType>
    ) {
        this.predefinedTitles = predefinedTitles
        adapter.setupData(
            settings = settings,
            predefinedTitles = predefinedTitles,
            mandatoryFields = mandatoryFields
        )
    }

    override fun openPropertyDetails(setting: Setting) {
        // A type id missing from predefinedTitles passes null as the title.
        DictationPropertyDetailSettingsActivity.start(this, setting, predefinedTitles[setting.type.id])
    }

    override fun close() {
        // Routes the presenter's close request through the same path as the system back button.
        onBackPressed()
    }

    override fun propertySettingClicked(item: Setting) {
        viewModel.propertySettingsPresenter
            ?.onPropertyClick(item)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.toolbarBack -> {
                // Back does not finish the activity directly; the presenter decides and answers
                // through close.
                viewModel.propertySettingsPresenter
                    ?.onCloseClick()
            }
        }
    }

    private fun setupAdapter() {
        // Unlike the delete sheet, there is no isInitialized guard, so each call replaces the
        // adapter and its click listener.
        adapter = ValviTroSettingsAdapter().apply {
            binding.rvPropertySettings.adapter = this
            this.setPropertySettingClickListener(this@ValviTroSettingsActivity)
        }
    }
}
