package com.obtalio.core.engine

/**
 * The user-restriction keys a product sets, grouped by what they guard: factory reset,
 * user management and profiles.
 */
data class LiftFloor(
    val factoryReset: Boolean = false,
    val users: Boolean = false,
    val spaces: Boolean = false,
) {
    /** The restriction keys active on this floor at [sdkInt]. */
    fun keys(sdkInt: Int): Set<String> = buildSet {
        if (factoryReset) add(KEY_FACTORY_RESET)
        // The users flag always adds these three keys together: add, remove and switch.
        if (users) { add(KEY_ADD_USER); add(KEY_REMOVE_USER); add(KEY_USER_SWITCH) }
        if (spaces) {
            add(KEY_ADD_MANAGED_PROFILE)
            // Clone and private profile keys join only at SDK 35 or above; below that, spaces adds
            // just the managed-profile key.
            if (sdkInt >= SDK_NEWER_PROFILES) { add(KEY_ADD_CLONE_PROFILE); add(KEY_ADD_PRIVATE_PROFILE) }
        }
    }

    companion object {
        /**
         * No flag set, so keys returns an empty set at every SDK level.
         */
        val NONE = LiftFloor()

        // The raw user-restriction keys.
        private const val KEY_FACTORY_RESET = "no_factory_reset"
        private const val KEY_ADD_USER = "no_add_user"
        private const val KEY_REMOVE_USER = "no_remove_user"
        private const val KEY_USER_SWITCH = "no_user_switch"
        private const val KEY_ADD_MANAGED_PROFILE = "no_add_managed_profile"
        private const val KEY_ADD_CLONE_PROFILE = "no_add_clone_profile"
        private const val KEY_ADD_PRIVATE_PROFILE = "no_add_private_profile"

        /** SDK level from which the clone and private profile keys are included. */
        private const val SDK_NEWER_PROFILES = 35
    }
}
