package com.obtalio.children.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.obtalio.children.ui.locale.AppLanguage
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.data.theme.AppThemeMode
import com.obtalio.core.design.ObtalioAccent
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.applyObtalioWindowGround
import com.obtalio.core.engine.permission.UsageAccess
import com.obtalio.core.engine.service.AppBlockerService
import dagger.hilt.android.AndroidEntryPoint

/**
 * The app's single activity, hosting the Compose tree. Configuration changes are handled in
 * place: a language change while following the system recreates the activity, and an
 * appearance change updates the theme without recreating.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /** Whether the app is currently in dark mode; Compose recomposes the palette on change. */
    private var dark by mutableStateOf(false)

    /**
     * Syncs the app language with the system before the base context binds, then wraps the
     * context with the app locale.
     */
    override fun attachBaseContext(base: Context) {
        // Must run before wrap so the wrapped context carries the synced language.
        AppLanguage.followSystem(base)
        super.attachBaseContext(AppLocales.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the window ground and content are set, so the first frame uses the right
        // palette.
        dark = AppThemeMode.isDark(this)
        applyObtalioWindowGround(this, dark, ACCENT)
        // Let the Compose tree draw edge-to-edge so it handles the system bar insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { ObtalioTheme(darkTheme = dark, accent = ACCENT) { AppRoot() } }
    }

    /** A configuration change handled in place. */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the language follows the system, recreate to pick up the change.
        if (AppLanguage.followSystem(this)) {
            // The new instance reads the theme in onCreate, so the in-place re-theme below is
            // skipped.
            recreate()
            return
        }
        // Otherwise re-theme in place only if the appearance actually changed.
        val nowDark = AppThemeMode.isDark(this, newConfig)
        // Assigning the state recomposes the palette, but the window ground sits outside Compose
        // and must be reapplied here.
        if (nowDark != dark) {
            dark = nowDark
            applyObtalioWindowGround(this, dark, ACCENT)
        }
    }

    override fun onResume() {
        super.onResume()
        // Make sure the enforcement service is running whenever the app comes to the foreground.
        AppBlockerService.start(this)
        // If Usage Access is missing, open the system settings screen so app blocking works.
        // Once the settings screen has been opened, it is not opened again for this instance.
        promptForUsageAccessIfMissing()
    }

    private fun promptForUsageAccessIfMissing() {
        if (usageAccessPrompted || UsageAccess.isGranted(this)) return
        // Stores the open result, so a failed open leaves the flag false and retries on the next
        // resume.
        usageAccessPrompted = UsageAccess.openSettings(this)
    }

    /**
     * Per-instance field that starts false again after recreate(), so the prompt can reopen.
     */
    private var usageAccessPrompted = false

    private companion object {
        val ACCENT = ObtalioAccent.MOON
    }
}
