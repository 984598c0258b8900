package com.obtalio.core.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One top-level delegate keeps a single DataStore for the "adults_identity" file in each process.
 */
private val Context.adultsDataStore by preferencesDataStore(name = "adults_identity")
