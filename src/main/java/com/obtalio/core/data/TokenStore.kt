/*
 * Keeps the device's identity and sync state in one Preferences DataStore: the device token,
 * device id, registration flag, policy ETag and FCM token. Each value has a Flow for observers and
 * a suspend getter that reads a single snapshot. The setters and clearSession each run one atomic
 * edit.
 */
package com.obtalio.core.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate holds one DataStore per process for this file name. Opening the same file through a
 * second DataStore would fail.
 */
private val Context.adultsDataStore by preferencesDataStore(name = "adults_identity")

/**
 * Persists the issued device token + registration status via the
 * adults DataStore.
 */
class TokenStore(context: Context) {

    // Going through applicationContext means every TokenStore shares the single DataStore,
    // whatever context it was built with.
    private val store: DataStore<Preferences> = context.applicationContext.adultsDataStore

    // A change to any key makes store.data emit again, so each of these flows can repeat an
    // unchanged value.
    val deviceToken: Flow<String?> = store.data.map { it[KEY_TOKEN] }
    val deviceId: Flow<String?> = store.data.map { it[KEY_DEVICE_ID] }
    val registered: Flow<Boolean> = store.data.map { it[KEY_REGISTERED] ?: false }

    // first() reads the current snapshot once and then stops collecting.
    suspend fun currentToken(): String? = store.data.first()[KEY_TOKEN]
    suspend fun currentDeviceId(): String? = store.data.first()[KEY_DEVICE_ID]

    val policyEtag: Flow<String?> = store.data.map { it[KEY_POLICY_ETAG] }
    suspend fun currentPolicyEtag(): String? = store.data.first()[KEY_POLICY_ETAG]
    // Passing null removes the key, so later reads return null rather than a stored value.
    suspend fun setPolicyEtag(etag: String?) {
        store.edit {
            if (etag == null) it.remove(KEY_POLICY_ETAG) else it[KEY_POLICY_ETAG] = etag
        }
    }

    val fcmToken: Flow<String?> = store.data.map { it[KEY_FCM_TOKEN] }
    suspend fun currentFcmToken(): String? = store.data.first()[KEY_FCM_TOKEN]
    suspend fun setFcmToken(token: String) { store.edit { it[KEY_FCM_TOKEN] = token } }

    suspend fun setDeviceToken(token: String) { store.edit { it[KEY_TOKEN] = token } }
    suspend fun setDeviceId(deviceId: String) { store.edit { it[KEY_DEVICE_ID] = deviceId } }
    suspend fun setRegistered(registered: Boolean) { store.edit { it[KEY_REGISTERED] = registered } }

    // Drops the token and policy ETag and marks the device unregistered; device id and FCM token stay.
    suspend fun clearSession() {
        store.edit {
            it.remove(KEY_TOKEN)
            it.remove(KEY_POLICY_ETAG)
            it[KEY_REGISTERED] = false
        }
    }

    // These strings are the names stored on disk, so renaming a key makes its saved value
    // unreadable.
    private companion object {
        val KEY_TOKEN = stringPreferencesKey("device_token")
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        val KEY_REGISTERED = booleanPreferencesKey("registered")
        val KEY_POLICY_ETAG = stringPreferencesKey("policy_etag")
        val KEY_FCM_TOKEN = stringPreferencesKey("fcm_token")
    }
}
