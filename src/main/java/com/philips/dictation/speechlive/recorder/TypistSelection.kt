/*
 * Shows the typist picker for the given assignees and reports the chosen typist's id and
 * integration flag to the presenter.
 */
package com.philips.dictation.speechlive.recorder

import com.philips.dictation.speechlive.speechtotext.SendTypistSelectorFragment
import torleza.entity.Assignee

fun RecorderActivity.showTypistSelection(typists: List<Assignee>) {
    val fragment = SendTypistSelectorFragment.newInstance(typists)
    fragment.setCallback { typist, integrationEnabled ->
        viewModel.presenter?.onTypistSelected(typist.id, integrationEnabled)
    }
    fragment.show(supportFragmentManager, "send_typist_selector_fragment")
}
