package com.obtalio.children.ui.onboarding

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.permission.UsageAccess
import com.obtalio.core.engine.spi.EngineHooks
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Asks Android for the call-screening role on each resume, while the app is being
 * set up and the conditions in [CallScreeningAsk.due] hold.
 */
private const val TAG = "ChildCallScreening"

/**
 * Process-local ask flag. A decline is not re-prompted for the rest of this
 * launch; the role itself is still checked on each resume.
 */
private val askedThisLaunch = AtomicBoolean(false)

@Composable
fun CallScreeningRequest() {
    val context = LocalContext.current
    val appContext = context.applicationContext
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
        // The result is ignored; the role is checked again on the next resume.
    }
    // Runs on each resume, so returning from the role dialog checks the role again.
    LifecycleResumeEffect(Unit) {
        try {
            val held = StrictSessionAudio.isCallScreeningRoleHeld(appContext)
            val intent = if (held) null else StrictSessionAudio.callScreeningRequestIntent(appContext)
            // compareAndSet claims the single ask for this launch even if two resumes pass due()
            // together; the repeated null check lets launch take the intent.
            if (
                CallScreeningAsk.due(
                    settingUp = !EngineHooks.enforcing(),
                    intentAvailable = intent != null,
                    held = held,
                    usageGranted = UsageAccess.isGranted(appContext),
                    asked = askedThisLaunch.get(),
                ) &&
                intent != null &&
                askedThisLaunch.compareAndSet(false, true)
            ) {
                    launcher.launch(intent)
            }
        } catch (e: Exception) {
            // A failure is logged and onboarding goes on; if launch threw, the flag is already
            // set, so there is no retry this launch.
            Log.w(TAG, "Could not ask for the call-screening role", e)
        }
        onPauseOrDispose { }
    }
}
