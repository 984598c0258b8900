/*
 * Defines one fixed lowercase text tag for each kind of queued operation; since these are plain
 * String constants, not an enum, each value must stay distinct or two kinds become
 * indistinguishable.
 */
package com.obtalio.core.data.db.entity

/** Les opérations pouvant être mises en file. */
object MutationKind {
    /**
     * Each value is the snake_case form of its constant name, so changing a value changes the
     * exact text that comparisons against it expect.
     */
    const val CREATE_APP_RULE = "create_app_rule"
    const val CREATE_SITE_RULE = "create_site_rule"
    const val CREATE_CUSTOM_MODE = "create_custom_mode"
    const val PATCH_RULE = "patch_rule"
    const val DELETE_RULE = "delete_rule"
    const val PATCH_MODES = "patch_modes"
    const val PATCH_PROFILE = "patch_profile"
    const val START_SESSION = "start_session"
    const val END_SESSION = "end_session"
    const val ACK_COMMAND = "ack_command"
    const val SET_FACTOR = "set_factor"
    const val FCM_TOKEN = "fcm_token"
    const val PATCH_CUSTOM_MODE = "patch_custom_mode"
    const val DELETE_CUSTOM_MODE = "delete_custom_mode"
}
