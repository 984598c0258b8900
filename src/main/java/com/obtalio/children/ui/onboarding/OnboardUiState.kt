package com.obtalio.children.ui.onboarding

/**
 * The onboarding screen's state.
 *
 * @param busy true while create-or-adopt is in flight.
 * @param toast a finished attempt's feedback.
 */
data class OnboardUiState(
  val name: String = "",
  val email: String = "",
  val nameError: String? = null,
  val emailError: String? = null,
  val busy: Boolean = false,
  val toast: String? = null,
)
