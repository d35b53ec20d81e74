package com.philips.dictation.speechlive.util.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * This is the on-disk file name for the preferences. Changing it leaves stored values behind under
 * the old name.
 */
private const val DATA_STORE_NAME = "com.philips.dictation.speechlive"

/**
 * Construct the [DataStore] once for the entire process and access it
 * from [speechLiveDataStore] property delegate defined at the top level.
 */
internal val Context.speechLiveDataStore: DataStore<Preferences> by preferencesDataStore(name = DATA_STORE_NAME)
