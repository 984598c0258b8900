package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.selfbind.SelfBindSession.controller

/** Reads the current accounts through the controller. */
internal suspend fun loadAccounts(context: Context): List<AccountPrep.Account>? =
    controller(context).readAccounts()
