/*
 * Holds the decoded shape of a child's account status response, including its user, supervisor,
 * subscription, state, mode and schedule.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key absent from the JSON takes its default here, so a bare object decodes as state
 * "pending", mode "locked", with no supervisor or subscription.
 */
@Serializable
data class ChildMeDto(
    val user: ChildMeUser = ChildMeUser(),
    val supervisor: ChildMeSupervisor? = null,
    val subscription: ChildMeSubscription? = null,
    val state: String = "pending",
    val mode: String = "locked",
    @SerialName("grace_ends_at") val graceEndsAt: String? = null,
    @SerialName("managed_by_admin") val managedByAdmin: Boolean = false,
    @SerialName("user_can_manage_modes") val userCanManageModes: Boolean = false,
    val schedule: ChildMeSchedule = ChildMeSchedule()
)
