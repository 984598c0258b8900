package com.obtalio.children.sync

/**
 * The kinds of child-side mutations that can be queued for delivery.
 */
object ChildMutationKind {
    /**
     * Each value names a kind of queued mutation, so the strings must stay distinct.
     */
    const val ACK_COMMAND = "ack_command"
    const val REQUEST_LINK = "child_request_link"
    const val RESPOND_LINK = "child_respond_link"
    const val MANAGED_SUPERVISION = "child_managed_supervision"

    const val PATCH_PROFILE = "child_patch_profile"

    const val PATCH_MODES = "child_patch_modes"

    const val PATCH_MODE_APP = "child_patch_mode_app"

    const val START_STRICT_LOCK = "child_start_strict_lock"
}
