package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.selfbind.SelfBindSession.controller

/** Reads the current extra users through the controller. */
internal suspend fun loadUsers(context: Context): List<UserPrep.ExtraUser>? =
    controller(context).readExtraUsers()
