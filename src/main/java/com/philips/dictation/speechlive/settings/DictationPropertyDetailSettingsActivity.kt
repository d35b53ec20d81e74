/*
 * Shows one dictation property setting in detail: a mandatory switch, a list of multiple-choice
 * values with one marked as default, and a dialog for adding a value. The setting reaches the
 * activity through companion fields that start assigns before launching it. initView copies the
 * setting into the view model and attaches a presenter taken from the component registry. The
 * presenter pushes state back through showPropertyDetails, and taps on the list, switch, dialogs
 * and back button are forwarded to it, with clicked options turned into indexes. Due-date settings
 * hide the value list and the add button.
 */
package com.philips.dictation.speechlive.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityDictationPropertyDetailSettingsBinding
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.renderPropertyTitle
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showOrInvisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.PropertyDetailContract
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import timber.log.Timber
import util.getAppContext
import util.presentation.BaseView

class DictationPropertyDetailSettingsActivity : BaseActivity<ActivityDictationPropertyDetailSettingsBinding>(),
    View.OnClickListener, ValviTroSettingsDetailsAdapter.OnPropertySettingDetailsAction, PropertyDetailContract.View {

    /**
     * String resource id of the property title, or -1 until initView sets it. It is also used as
     * the hint of the add-value dialog.
     */
    private var propertyTitle = -1
    /**
     * The view model outlives configuration changes, so the setting and presenter kept there
     * survive activity recreation.
     */
    private val viewModel: DictationPropertyDetailSettingsViewModel by lazy {
        ViewModelProvider(this).get(DictationPropertyDetailSettingsViewModel::class.java)
    }
    private lateinit var adapter: ValviTroSettingsDetailsAdapter

    companion object {
        /**
         * Companion state is shared by every instance. initView reads it, so start must assign it
         * before the activity is created.
         */
        var setting: Setting? = null

        // When not empty, shown as the screen title instead of the property's own title
        var predefinedTitle: String? = null

        /**
         * Both values are handed over through these static fields and not through Intent extras.
         */
        fun start(context: Context, setting: Setting, predefinedTitle: String?) {
            this.predefinedTitle = predefinedTitle
            this.setting = setting
            context.startActivity(Intent(context, DictationPropertyDetailSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setNavigationBarColor(this, R.color.porcelain)
        super.onCreate(savedInstanceState)
        setupWithTransparentStatusBar(binding.root2)
    }

    override fun bind(inflater: LayoutInflater) = ActivityDictationPropertyDetailSettingsBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("initView")
        // With no setting handed over, this returns before the adapter, presenter and click
        // listeners are set up.
        if (setting == null) {
            Timber.d("Setting property is null")
            return
        }
        viewModel.setting.value = setting
        propertyTitle = renderPropertyTitle(viewModel.setting.value!!.type)
        // A null or empty predefinedTitle falls back to the title resource derived from the
        // setting type.
        binding.tvSettingsTitle.text = if (predefinedTitle.isNullOrEmpty()) getAppContext().getString(propertyTitle) else predefinedTitle
        binding.tvPropertiesHeaderTitle.text = getString(R.string.values)
        // The adapter is created before the presenter is attached, because showPropertyDetails
        // writes into it.
        setupAdapter()
        // The view model's setter ignores this assignment once a presenter is held, so after
        // recreation the first presenter is kept and only attached to the new activity.
        viewModel.propertyDetailsPresenter = SpeechLiveApp.componentRegistry.propertyDetailPresenter(viewModel.setting.value!!)
        viewModel.propertyDetailsPresenter?.attachView(this)
        binding.toolbarBack.setOnClickListener(this)
        binding.switchMandatory.setOnClickListener(this)
        binding.fabAdd.setOnClickListener(this)
    }

    override fun showPropertyDetails(
        setting: Setting,
        isPropertyLocked: Boolean,
        isDefaultValueLocked: Boolean,
        isMandatory: Boolean,
        isMandatoryLocked: Boolean,
    ) {
        // The mandatory switch is updated for every setting type, including due dates, before any
        // early return.
        binding.switchMandatory.apply {
            this.isChecked = isMandatory
            this.isEnabled = !isMandatoryLocked
        }
        // Replacing the stored setting makes later option-to-index lookups use the presenter's
        // current option list.
        viewModel.setting.value = setting
        if (setting.type == SettingType.DUE_DATE) {
            hideDueDateViews()
            return
        }
        // Data that is not multiple-choice stops here and leaves the list and buttons untouched.
        val settingData = setting.data as? SettingData.MultipleChoice ?: return
        val options = settingData.options.toMutableList()
        // indexOf gives -1 when the selected option is not in the list.
        val defaultIndex = options.indexOf(settingData.selected)
        adapter.setupData(options, defaultIndex, isPropertyLocked, isDefaultValueLocked)
        // The empty-state image, message and divider appear only when the adapter holds no items.
        val hasOptions = adapter.itemCount > 0
        binding.ivNoValuesAdded.showOrInvisible(!hasOptions)
        binding.emptyMessage.showOrInvisible(!hasOptions)
        binding.view.showOrInvisible(!hasOptions)
        // Types without a mapped icon pass 0, which clears the image.
        binding.ivNoValuesAdded.setImageResource(getPropertyNoValuesIcon(setting.type) ?: 0)
        renderActionButtons(isPropertyLocked)
    }

    override fun showDeletePropertyConfirmationWarning(index: Int) {
        // Launching on Dispatchers.Main builds the dialog on the UI thread, whatever thread the
        // presenter calls from.
        lifecycleScope.launch(Dispatchers.Main) {
            MaterialDialog(this@DictationPropertyDetailSettingsActivity).apply {
                title(R.string.general_warning)
                message(R.string.property_delete_warning)
                positiveButton(R.string.dictation_action_delete) {
                    // The index is only acted on if the user confirms. Cancel just dismisses the
                    // dialog.
                    viewModel.propertyDetailsPresenter?.onPropertyDeleteWarningAccepted(index)
                }
                negativeButton(R.string.general_cancel)
                show()
            }
        }
    }

    override fun close() {
        // Closing goes through back-press handling, so it finishes the screen the same way the
        // system back action does.
        onBackPressed()
    }

    /**
     * Clicks are routed by comparing the clicked view with the bound views.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.toolbarBack -> viewModel.propertyDetailsPresenter?.onCloseClick()
            binding.fabAdd -> showAddNewPropertyDialog()
            // The switch has already toggled when its click listener runs, so isChecked is the new
            // value.
            binding.switchMandatory -> viewModel.propertyDetailsPresenter?.onMandatoryChanged(binding.switchMandatory.isChecked)
        }
    }

    private fun setupAdapter() {
        adapter = ValviTroSettingsDetailsAdapter()
        binding.rvPropertyDetailsSettings.adapter = adapter
        adapter.setPropertyItemClicked(this)
        adapter.setPropertyDeleteItemClicked(this)
    }

    override fun propertyItemClicked(item: MultipleChoiceOption) {
        // The clicked option is converted to its position in the stored setting's options, or -1
        // if it is not found.
        viewModel.propertyDetailsPresenter?.onDefaultPropertySelected(getOptionIndex(item))
    }

    override fun propertyDeleteItemClicked(item: MultipleChoiceOption) {
        Timber.d("propertyDeleteItemClicked")
        viewModel.propertyDetailsPresenter?.onDeletedPropertySelected(getOptionIndex(item))
    }

    private fun showAddNewPropertyDialog() {
        val materialDialog = MaterialDialog(this).apply {
            title(R.string.add_new_value)
            input(hintRes = propertyTitle)
            positiveButton(R.string.general_ok) {
                // The typed text is passed on as entered, with no trimming or validation here.
                viewModel.propertyDetailsPresenter?.onPropertyAdded(this.getInputField().text.toString())
            }
            negativeButton(R.string.general_cancel)
            show()
        }
        // The expandable button is collapsed on any dismissal, whether through OK or Cancel.
        materialDialog.onDismiss {
            binding.expFab.close()
        }
    }

    /**
     * Returns -1 when there is no stored setting, when its data is not multiple-choice, or when no
     * option equals the item.
     */
    private fun getOptionIndex(item: MultipleChoiceOption): Int {
        val settingData = viewModel.setting.value?.data as? SettingData.MultipleChoice
        return settingData?.options?.indexOf(item) ?: -1
    }

    private fun renderActionButtons(isPropertyLocked: Boolean) {
        if (isPropertyLocked) binding.expFab.hide() else binding.expFab.show()
    }

    /**
     * Maps each attribute type to its empty-state image. Any other type returns null.
     */
    private fun getPropertyNoValuesIcon(type: SettingType): Int? = when (type) {
        SettingType.DEFAULT_DICTATION_WORK_TYPE -> R.drawable.ic_no_work_type_values_added
        SettingType.DEFAULT_DICTATION_CATEGORY -> R.drawable.ic_no_category_values_added
        SettingType.DEFAULT_DICTATION_DEPARTMENT -> R.drawable.ic_no_department_values_added
        SettingType.DEFAULT_DICTATION_KEYWORD -> R.drawable.ic_no_keyword_values_added
        SettingType.DEFAULT_DICTATION_BARCODE -> R.drawable.ic_no_barcode_values_added
        SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> R.drawable.ic_no_custom_1_values_added
        SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> R.drawable.ic_no_custom_2_values_added
        SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> R.drawable.ic_no_custom_3_values_added
        SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> R.drawable.ic_no_custom_4_values_added
        SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> R.drawable.ic_no_custom_5_values_added
        SettingType.DEFAULT_DICTATION_COMMENT -> R.drawable.ic_no_comment_values_added
        else -> null
    }

    /**
     * Everything about values is hidden, while the screen title and the mandatory switch stay
     * visible.
     */
    private fun hideDueDateViews() {
        binding.tvPropertiesHeaderTitle.hide()
        binding.expFab.hide()
        binding.rvPropertyDetailsSettings.hide()
        binding.view.hide()
        binding.ivNoValuesAdded.hide()
        binding.emptyMessage.hide()
    }
}
