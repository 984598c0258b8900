package com.obtalio.core.design.components

/** The nav-bar arrangement. */
enum class NavBarStyle {
    /**
     * Declaration order fixes ordinal values and the natural compareTo order.
     */
    FLOATING,

    DOCKED,
}
