package com.obtalio.children.engine.receiver

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.engine.R

/** The device admin receiver named in EngineConfig; it warns before the admin is turned off. */
class AdminReceiver : DeviceAdminReceiver() {

    override fun onDisableRequested(context: Context, intent: Intent): CharSequence =
        AppLocales.wrap(context).getString(R.string.admin_disable_warning)
}
