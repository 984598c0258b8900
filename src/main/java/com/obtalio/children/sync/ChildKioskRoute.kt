/*
 * Where the child kiosk sends the user: nowhere, or the renewal backstop.
 */
package com.obtalio.children.sync

enum class ChildKioskRoute {
    NONE,
    RENEWAL_BACKSTOP,
}
