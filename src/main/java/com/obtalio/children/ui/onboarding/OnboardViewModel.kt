/*
 * Turns onboarding form input into a create-or-adopt call on ChildIdentity and publishes
 * everything the screen shows as one OnboardUiState flow. Editing a field clears that field's
 * error. submit trims both fields and validates them, then either sets field errors or launches
 * the identity call with any avatar PNG read earlier. It sets busy around that call and maps the
 * outcome to a localized toast, which stays until clearToast runs.
 */
package com.obtalio.children.ui.onboarding

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.R
import com.obtalio.children.sync.ChildAvatar
import com.obtalio.children.sync.ChildIdentity
import com.obtalio.core.data.locale.AppLocales
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the onboarding form: validate locally, then hand off to the
 * [ChildIdentity] create-or-adopt engine.
 */
@HiltViewModel
class OnboardViewModel
@Inject
constructor(
  @ApplicationContext private val context: Context,
  private val identity: ChildIdentity,
) : ViewModel() {

  private val _state = MutableStateFlow(OnboardUiState())
  val state: StateFlow<OnboardUiState> = _state.asStateFlow()

  // Set asynchronously by onPhotoPicked, so a submit before the read finishes sends the previous
  // value, which is null at first. A failed read also resets it to null, dropping an earlier
  // photo.
  private var pendingAvatarPng: ByteArray? = null

  fun onName(value: String) = update { copy(name = value, nameError = null) }

  fun onEmail(value: String) = update { copy(email = value, emailError = null) }

  /** Reads the picked photo as a square PNG, ready for [ChildIdentity.onboard]; null if it can't be read. */
  fun onPhotoPicked(uri: Uri) {
    viewModelScope.launch {
      pendingAvatarPng =
        runCatching { ChildAvatar.readSquarePng(context.contentResolver, uri) }
          .onFailure { Log.e(TAG, "Could not read the picked photo", it) }
          .getOrNull()
    }
  }

  fun submit() {
    val current = _state.value
    // Repeated taps are ignored while a request is running.
    if (current.busy) return
    val name = current.name.trim()
    val email = current.email.trim()
    val problems = onboardProblems(name, email)
    if (problems.isNotEmpty()) {
      update {
        copy(
          nameError = errorMarker(problems[OnboardField.NAME]),
          emailError = errorMarker(problems[OnboardField.EMAIL]),
        )
      }
      return
    }
    viewModelScope.launch {
      update { copy(busy = true) }
      val outcome = identity.onboard(name, email, pendingAvatarPng)
      val localized = AppLocales.wrap(context)
      val toast =
        when (outcome) {
          ChildIdentity.Outcome.Created ->
            localized.getString(R.string.activation_ok_toast)
          ChildIdentity.Outcome.AccountExists ->
            localized.getString(R.string.activation_account_exists)
          ChildIdentity.Outcome.Failed ->
            localized.getString(R.string.activation_net_error)
        }
      // Both fields change in one update, so the screen never sees busy cleared without its
      // feedback.
      update { copy(busy = false, toast = toast) }
    }
  }

  fun clearToast() = update { copy(toast = null) }

  private inline fun update(block: OnboardUiState.() -> OnboardUiState) {
    // StateFlow skips a value equal to the current one, so an edit that changes nothing emits
    // nothing.
    _state.value = _state.value.block()
  }

  private companion object {
    const val TAG = "ChildOnboardVm"
  }
}
