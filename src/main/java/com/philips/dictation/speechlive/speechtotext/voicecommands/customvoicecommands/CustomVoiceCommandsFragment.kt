/*
 * Shows the custom voice commands for one language in a bottom sheet and passes user actions to a
 * presenter that drives the contract's show and hide methods. The presenter comes from the
 * component registry in initView and is held by the ViewModel, so a recreated fragment keeps the
 * first presenter and re-attaches to it. Tapping a command or the add button opens the
 * add-or-update editor. When that editor is destroyed, onFocus is called again so the presenter
 * can refresh the list. Swipe-to-delete is only installed when the sheet was not opened while
 * recording.
 */
package com.philips.dictation.speechlive.speechtotext.voicecommands.customvoicecommands

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentCustomVoiceCommandsBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showOrInvisible

import recorder.CustomVoiceCommandListContract
import recorder.speechtotext.entity.CustomCommand

import timber.log.Timber

import util.appContext

class CustomVoiceCommandsFragment : BaseBottomSheetFragment<FragmentCustomVoiceCommandsBinding>(), CustomVoiceCommandsAdapter.OnVoiceCommandAction, CustomVoiceCommandListContract.View {

	override fun bind(inflater: LayoutInflater, container: ViewGroup?) = FragmentCustomVoiceCommandsBinding.inflate(inflater, container, false)

	/**
	 * Scoped to this fragment, so the presenter it holds outlives view recreation.
	 */
	private val viewModel: CustomVoiceCommandsViewModel by lazy {
		ViewModelProvider(this).get(CustomVoiceCommandsViewModel::class.java)
	}

	/**
	 * Set by extractArguments; it must be read only after that call or it throws.
	 */
	private lateinit var languageCode: String
	private var isRecording = false

	/**
	 * Assigned only when a non-empty list arrives; the swipe callback reads it to map positions to
	 * commands.
	 */
	private lateinit var adapter: CustomVoiceCommandsAdapter

	companion object {
		private const val ARG_LANGUAGE_CODE = "arg_language_code"
		private const val ARG_IS_RECORDING = "arg_is_recording"

		/**
		 * Use this factory so initView finds both arguments.
		 */
		fun newInstance(languageCode: String, isRecording: Boolean): CustomVoiceCommandsFragment {
			val fragment = CustomVoiceCommandsFragment()
			val bundle = Bundle()
			bundle.putString(ARG_LANGUAGE_CODE, languageCode)
			bundle.putBoolean(ARG_IS_RECORDING, isRecording)
			fragment.arguments = bundle
			return fragment
		}
	}

	/**
	 * extractArguments must run before the registry call, which reads languageCode and
	 * isRecording.
	 */
	override fun initView(savedInstanceState: Bundle?) {
		extractArguments()
		binding.imgClose.setOnClickListener {
			dismiss()
		}
		binding.fabAddCommand.setOnClickListener {
			viewModel.presenter?.onAddNewCustomCommandClicked()
		}
		setupAdapter()
		// The ViewModel setter ignores this after the first non-null presenter, so after
		// recreation the older presenter is kept.
		viewModel.presenter = SpeechLiveApp.componentRegistry.customVoiceCommandListPresenter(languageCode, isRecording)
		viewModel.presenter?.onAttachView(this)
		viewModel.presenter?.onFocus()
	}

	override fun showCustomCommandList(customCommands: List<CustomCommand>) {
		Timber.d("showCustomCommandList")
		// A fresh adapter is built on each non-empty delivery. An empty list leaves the previous
		// adapter in place and only swaps the visible views.
		val showOrInvisibleCustomCommandList = customCommands.isNotEmpty()
		if (showOrInvisibleCustomCommandList) {
			adapter = CustomVoiceCommandsAdapter(requireContext(), this)
			adapter.setupData(customCommands, isRecording)
			binding.rvCustomCommands.adapter = adapter
			// Deleting is only allowed outside recording.
			if (!isRecording) addSwipeGesture()
		}
		binding.rvCustomCommands.showOrInvisible(showOrInvisibleCustomCommandList)
		binding.ivNoValuesAdded.showOrInvisible(!showOrInvisibleCustomCommandList)
		binding.emptyMessage.showOrInvisible(!showOrInvisibleCustomCommandList)
	}

	override fun showCustomCommandDetails(customCommand: CustomCommand) {
		Timber.d("showCustomCommandDetails")
		// Passing the command opens the editor in update mode; showAddNewCustomCommand passes null
		// instead.
		val fragment = AddOrUpdateCustomVoiceCommandFragment.newInstance(customCommand, languageCode)
		fragment.show(requireActivity().supportFragmentManager, "add_or_update_voice_command_fragment")
		// Refresh the list once the editor is closed
		fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
			override fun onDestroy(owner: LifecycleOwner) {
				viewModel.presenter?.onFocus()
				super.onDestroy(owner)
			}
		})
	}

	override fun showAddNewCustomCommand() {
		Timber.d("showAddNewCustomCommand")
		// A null command opens the editor for a new entry.
		val fragment = AddOrUpdateCustomVoiceCommandFragment.newInstance(null, languageCode)
		fragment.show(requireActivity().supportFragmentManager, "add_or_update_voice_command_fragment")
		// Refresh the list once the editor is closed
		fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
			override fun onDestroy(owner: LifecycleOwner) {
				viewModel.presenter?.onFocus()
				super.onDestroy(owner)
			}
		})
	}

	override fun showUnexpectedError() {
		Timber.d("showUnexpectedError")
		Timber.d("showUnexpectedError")
		MaterialDialog(requireContext()).show {
			title(R.string.general_error)
			message(R.string.general_error_message)
			positiveButton(R.string.general_ok)
		}
	}

	override fun showCommandAlreadyExistsError() {
		Timber.d("showCommandAlreadyExistsError")
		MaterialDialog(requireContext()).show {
			title(R.string.general_error)
			message(R.string.custom_voice_command_exists)
			positiveButton(R.string.general_ok)
		}
	}

	override fun showLoadingIndicator() {
		Timber.d("showLoadingIndicator")
		binding.progressView.root.show()
		binding.progressView.progressName.show()
		binding.progressView.progressPercentage.show()
		binding.progressView.progressName.text = getString(R.string.general_loading)
		binding.progressView.progressPercentage.text = getString(R.string.general_loading_message)
	}

	override fun hideLoadingIndicator() {
		Timber.d("hideLoadingIndicator")
		binding.progressView.root.hide()
	}

	override fun hideAddNewCustomCommandButton() {
		Timber.d("hideAddNewCustomCommandButton")
		binding.fabAddCommand.hide()
	}

	private fun setupAdapter() {
		Timber.d("setupAdapter")
	}

	override fun onCommandClicked(commandId: String) {
		viewModel.presenter?.onCustomCommandSelected(commandId)
	}

	override fun onCommandActiveClicked(commandId: String, isEnabled: Boolean) {
		viewModel.presenter?.onCustomCommandEnabled(commandId, isEnabled)
	}

	private fun extractArguments() {
		arguments?.let {
			// Missing keys fall back to an empty language code and not recording.
			languageCode = it.getString(ARG_LANGUAGE_CODE, "")
			isRecording = it.getBoolean(ARG_IS_RECORDING, false)
		}
	}

	private fun addSwipeGesture() {
		// Drag flags are 0 and the swipe flag is LEFT, so rows cannot be reordered and only
		// leftward swipes trigger onSwiped.
		val swipeGesture = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

			override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
				// The adapter position maps the swiped row to its command; a command without an id
				// is ignored.
				val commandId = adapter.getItem(viewHolder.absoluteAdapterPosition).commandId
				commandId?.let { viewModel.presenter?.onDeleteCustomCommandClicked(it) }
			}

			override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
				return false
			}

			override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

				val itemView = viewHolder.itemView
				val background = ColorDrawable(ContextCompat.getColor(appContext, R.color.torch_red))

				when {
					dX > 0 -> {
						background.setBounds(itemView.left, itemView.top, dX.toInt(), itemView.bottom)
					}
					// For a left swipe dX is negative. With right = 1080 and dX = -300, the red
					// background spans 780 to 1080, which is the strip uncovered as the row
					// slides.
					dX < 0 -> {
						background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
					}
					else -> {
						background.setBounds(0, 0, 0, 0)
					}
				}

				background.draw(c)

				@SuppressLint("UseCompatLoadingForDrawables")
				val deleteIcon = ContextCompat.getDrawable(appContext, R.drawable.ic_trashcan)
				deleteIcon?.setTint(Color.WHITE)
				// The same offset centres the icon vertically and pads it from the edge. With a
				// 120 px row and a 48 px icon, offset = 36.
				val offset = (itemView.height - deleteIcon!!.intrinsicHeight) / 2

				val swipingRight = dX > 0
				val swipingLeft = dX < 0
				val iconTop = itemView.top + offset
				val iconBottom = iconTop + deleteIcon.intrinsicHeight

				when {
					swipingRight -> {
						val iconLeft = itemView.left + offset
						val iconRight = iconLeft + deleteIcon.intrinsicWidth
						deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
					}
					swipingLeft -> {
						// Keeps the icon offset px from the right edge. With right = 1080 and
						// offset 36, the icon spans 996 to 1044.
						val iconRight = itemView.right - offset
						val iconLeft = iconRight - deleteIcon.intrinsicWidth
						deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
					}
				}

				deleteIcon.draw(c)
				// Called after the background and icon are drawn, so the row translated by dX is
				// painted over them and reveals only the swiped strip.
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
			}
		}
		ItemTouchHelper(swipeGesture).attachToRecyclerView(binding.rvCustomCommands)
	}
}
