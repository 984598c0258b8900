package com.obtalio.children.ui.onboarding

import com.obtalio.core.network.EmailAddresses

/**
 * The shapes the child is told about as they type, kept in one place.
 */

/** Marker for a field that has a problem worth a word. */
internal const val ERROR_MARKER = "invalid"

/** Shortest accepted name. */
internal const val MIN_NAME_LENGTH = 2

/** Longest accepted name. */
internal const val MAX_NAME_LENGTH = 120

/**
 * Marker for a field that is flagged as in error but gets no word. An empty string
 * rather than null, so it stays distinct from "no problem".
 */
internal const val UNWORDED = ""

/**
 * Every problem in both fields, keyed by the field that has it. Empty when both
 * fields are acceptable.
 */
fun onboardProblems(name: String, email: String): Map<OnboardField, FieldProblem> = buildMap {
    // Each field is checked on its own, so both can appear at once.
    nameProblem(name)?.let { put(OnboardField.NAME, it) }
    shapeProblem(email, EmailAddresses::isAcceptable)?.let { put(OnboardField.EMAIL, it) }
}

/**
 * Turns a field's problem into its error marker: null when there is no problem,
 * [UNWORDED] for [FieldProblem.TOO_LONG], and [ERROR_MARKER] for everything else.
 */
fun errorMarker(problem: FieldProblem?): String? =
    when (problem) {
        null -> null
        FieldProblem.TOO_LONG -> UNWORDED
        else -> ERROR_MARKER
    }

private fun nameProblem(name: String): FieldProblem? = when {
    // Emptiness is tested first, so an empty name is MISSING rather than TOO_SHORT; one character
    // is TOO_SHORT and 121 are TOO_LONG.
    name.isEmpty() -> FieldProblem.MISSING
    name.length < MIN_NAME_LENGTH -> FieldProblem.TOO_SHORT
    name.length > MAX_NAME_LENGTH -> FieldProblem.TOO_LONG
    else -> null
}

private fun shapeProblem(value: String, accepted: (String) -> Boolean): FieldProblem? =
    when {
        // An empty email is MISSING and never reaches the validator.
        value.isEmpty() -> FieldProblem.MISSING
        !accepted(value) -> FieldProblem.MALFORMED
        else -> null
    }
