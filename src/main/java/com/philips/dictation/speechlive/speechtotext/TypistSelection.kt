/*
 * Shows the typist picker with the given assignees, passes the chosen typist's id and remember
 * flag to the presenter, then dismisses the picker.
 */
package com.philips.dictation.speechlive.speechtotext

import torleza.entity.Assignee

internal fun SpeechToTextActivity.presentTypistSelection(
    typists: List<Assignee>,
) {
    val fragment = SendTypistSelectorFragment.newInstance(items = typists)
    fragment.setCallback { typist, remember ->
        viewModel.presenter?.onTypistSelected(typist.id, remember)
        fragment.dismiss()
    }
    fragment.show(supportFragmentManager, "send_typist_selector_fragment")
}
