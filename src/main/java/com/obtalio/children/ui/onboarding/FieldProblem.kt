package com.obtalio.children.ui.onboarding

/**
 * The reason a field's value is not yet acceptable.
 */
enum class FieldProblem {
    /** Left empty. */
    MISSING,

    /** The name is implausibly short. */
    TOO_SHORT,

    /** The name is implausibly long. */
    TOO_LONG,

    /** Not an acceptable shape. */
    MALFORMED,
}
