package com.philips.dictation.speechlive.settings

/**
 * Fragment tag for the delete-local-data fragment.
 */
private const val DELETE_LOCAL_DATA_FRAGMENT = "delete_local_data_fragment"
