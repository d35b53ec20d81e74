package com.philips.dictation.speechlive.util.prefs

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.philips.dictation.speechlive.util.singleton.SingletonHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import timber.log.Timber

class DataStore private constructor() {
    private lateinit var dataStore: androidx.datastore.core.DataStore<Preferences>

    /**
     * Initialize [dataStore] using the [context], unless it is already initialized.
     * @param context The context used to obtain the store
     */
    fun initStorage(context: Context){
        // Only the first call sets the store; later calls keep it even if they pass a different
        // context. Every other member reads the lateinit field, so calling one before initStorage
        // throws UninitializedPropertyAccessException.
        if (!this::dataStore.isInitialized) dataStore = context.speechLiveDataStore
        else Timber.d("DataStore is already initialized")
    }

    suspend fun clear(){
        // Removes every entry in the store, including the install id and the default ringer mode.
        dataStore.edit { it.clear() }
    }

    /**
     * Checks the key under the string, int, long, boolean and double types, in that order, and
     * returns true on the first one that holds a value. A key stored only as a float is not
     * checked, so it reports false.
     */
    suspend fun exist(key:String): Boolean{
        val ListOfType = allPrefTypes(key)
        ListOfType.forEach { prefKeyType ->
            val bool = dataStore.data.map { preferences ->
                preferences[prefKeyType]
            }.first()
            bool?.let {
                return true
            }
        }
        return false
    }

    /**
     * Preferences keys are typed, so the same name under two types counts as two separate entries.
     * This list has no float key, which is why exist and remove skip float values.
     */
    private fun allPrefTypes(key:String):List<Preferences.Key<out Any>>{
        return listOf(
                stringPreferencesKey(key),
                intPreferencesKey(key),
                longPreferencesKey(key),
                booleanPreferencesKey(key),
                doublePreferencesKey(key)
        )
    }

    /**
     * Remove the [key] for each of the types listed in [allPrefTypes].
     */
    suspend fun remove(key:String){
        val typesList = allPrefTypes(key)
        // Each type is removed in its own edit call, so the removals are separate writes rather
        // than one atomic change. If one fails, the earlier types stay removed.
        typesList.forEach { prefKeyType ->
            dataStore.edit{ it.remove(prefKeyType) }
        }
    }

    /**
     * Get a value from the store based on its [key]
     * @return returns [defValue] in case of [key] is unknown
     */
    suspend fun get(key:String, defValue: String): String {
        val prefKey = stringPreferencesKey(key)
        // first() takes one snapshot of the store and stops collecting, so the caller gets the
        // current value rather than updates. A value stored under the same name with another type
        // is not found, and defValue is returned.
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * Get a value from the store based on its [key]
     * @return returns [defValue] in case of [key] is unknown.
     */
    suspend fun get(key:String, defValue: Boolean): Boolean {
        val prefKey = booleanPreferencesKey(key)
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * Get a value from the store based on its [key]
     * @return returns [defValue] in case of [key] is unknown.
     */
    suspend fun get(key:String, defValue: Int): Int {
        val prefKey = intPreferencesKey(key)
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * Get a value from the store based on its [key]
     * @return returns [defValue] in case of [key] is unknown.
     */
    suspend fun get(key:String, defValue: Float): Float {
        val prefKey = floatPreferencesKey(key)
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * Get a value from the store based on its [key]
     * @return returns [defValue] in case of [key] is unknown.
     */
    suspend fun get(key:String, defValue: Double): Double {
        val prefKey = doublePreferencesKey(key)
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * @return returns [defValue] in case of [key] is unknown.
     */
    suspend fun get(key:String, defValue: Long): Long {
        val prefKey = longPreferencesKey(key)
        return dataStore.data.map { preferences -> preferences[prefKey] ?: defValue }.first()
    }

    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key:String, value: Double){
        val prefKey = doublePreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }
    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key: String, value: Boolean){
        val prefKey = booleanPreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }

    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key:String, value: String){
        val prefKey = stringPreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }

    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key:String, value: Long){
        val prefKey = longPreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }

    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key:String, value: Int){
        val prefKey = intPreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }

    /**
     * Store a [value] based on its [key].
     */
    suspend fun put(key:String, value: Float){
        val prefKey = floatPreferencesKey(key)
        dataStore.edit { it[prefKey] = value }
    }

    suspend fun setInstallId(id: String){
        dataStore.edit { it[KEY_INSTALL_ID] = id }
    }

    /**
     * Unlike the get methods, this is a live Flow that emits again whenever the store changes. It
     * emits an empty string until setInstallId has been called.
     */
    val installId: Flow<String>
        get() = dataStore.data.map { preferences -> preferences[KEY_INSTALL_ID] ?: "" }

    suspend fun setDefaultRingerMode(id: Int){
        dataStore.edit { it[DEFAULT_RINGER_MODE] = id }
    }

    /**
     * Emits 0 until setDefaultRingerMode has stored a value, so 0 cannot be told apart from an
     * unset mode.
     */
    val defaultRingerMode: Flow<Int>
        get() = dataStore.data.map { preferences -> preferences[DEFAULT_RINGER_MODE] ?: 0 }


    /**
     * The single shared instance comes through SingletonHolder, because the constructor is
     * private.
     */
    companion object : SingletonHolder<DataStore>(::DataStore) {
        private val KEY_INSTALL_ID = stringPreferencesKey("KEY_INSTALL_ID")

        private val DEFAULT_RINGER_MODE = intPreferencesKey("DEFAULT_RINGER_MODE")
    }
}
