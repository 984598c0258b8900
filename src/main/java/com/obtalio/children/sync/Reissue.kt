package com.obtalio.children.sync

/**
 * What one re-pairing attempt came back as. Silence and a refusal are different answers and are
 * kept apart.
 */
enum class Reissue {
    /** A fresh token is in hand. The refusal may now be cleared. */
    REISSUED,

    /** The vault answered and refused. */
    REFUSED,

    /** The vault never answered. */
    UNREACHABLE,
}
