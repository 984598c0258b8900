/*
 * Checks three onboarding rules. onboardProblems maps each failing onboarding field to one
 * FieldProblem and leaves passing fields out. The email check shares its rule with
 * EmailAddresses.isAcceptable. errorMarker picks the marker the screen puts beside a field.
 */
package com.obtalio.children.ui.onboarding

import com.obtalio.core.network.EmailAddresses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The onboarding form's rules: name length bounds, the email shape, and the markers the screen shows. */
class OnboardRulesTest {

    @Test
    fun nameBoundsAndEmailShapeGiveEachFieldItsProblem() {
        val ok = "omar@example.com"
        // Two characters pass, so a single character is the only non-empty name flagged as too
        // short.
        assertEquals(emptyMap<OnboardField, FieldProblem>(), onboardProblems("Om", ok))
        // A name of exactly MAX_NAME_LENGTH is allowed; one more character is TOO_LONG below.
        assertEquals(emptyMap<OnboardField, FieldProblem>(), onboardProblems("O".repeat(MAX_NAME_LENGTH), ok))
        // An empty name is MISSING rather than TOO_SHORT.
        assertEquals(mapOf(OnboardField.NAME to FieldProblem.MISSING), onboardProblems("", ok))
        assertEquals(mapOf(OnboardField.NAME to FieldProblem.TOO_SHORT), onboardProblems("O", ok))
        assertEquals(mapOf(OnboardField.NAME to FieldProblem.TOO_LONG), onboardProblems("O".repeat(MAX_NAME_LENGTH + 1), ok))
        assertEquals(mapOf(OnboardField.EMAIL to FieldProblem.MISSING), onboardProblems("Omar", ""))
        // An address with no dot after the @ is MALFORMED, not MISSING.
        assertEquals(mapOf(OnboardField.EMAIL to FieldProblem.MALFORMED), onboardProblems("Omar", "omar@example"))
        // Both fields are judged on their own, so both problems come back together.
        assertEquals(
            mapOf(OnboardField.NAME to FieldProblem.TOO_SHORT, OnboardField.EMAIL to FieldProblem.MALFORMED),
            onboardProblems("O", "omar example.com"),
        )
    }

    @Test
    fun emailShapeNeedsOneAtNoSpaceAndADottedDomain() {
        for (good in listOf("a@b.co", "omar.k+kids@mail.example.org", "x_y@sub.domain.eg")) {
            assertTrue(good, EmailAddresses.isAcceptable(good))
        }
        // Leading spaces and a trailing newline are rejected too, so the address is judged as
        // given, without trimming.
        for (bad in listOf("@b.co", "a@.co", "a@b.", "a@b", "a@@b.co", "a@b@c.co", "a b@c.co", "a@b .co", " a@b.co", "a@b.co\n")) {
            assertFalse(bad, EmailAddresses.isAcceptable(bad))
        }
    }

    @Test
    fun tooLongIsFlaggedWithoutWordsOtherProblemsWithTheMarker() {
        // No problem gives no marker.
        assertEquals(null, errorMarker(null))
        // TOO_LONG gets UNWORDED, the marker without words; every other problem gets ERROR_MARKER.
        assertEquals(UNWORDED, errorMarker(FieldProblem.TOO_LONG))
        for (problem in listOf(FieldProblem.MISSING, FieldProblem.TOO_SHORT, FieldProblem.MALFORMED)) {
            assertEquals(ERROR_MARKER, errorMarker(problem))
        }
    }
}
