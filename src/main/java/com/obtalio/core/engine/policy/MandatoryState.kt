package com.obtalio.core.engine.policy

import com.obtalio.core.engine.model.EnforcementSnapshot

object MandatoryState {

    /** النوم يقفل الساعة طوال اليوم. */
    const val SLEEP_LOCKS_CLOCK_ALL_DAY = true

    /**
     * هل شيء إلزامي سارٍ الآن: جلسة إلزامية مفتوحة، أو قاعدة إلزامية ما زال قفلها أو حظرها
     * قائماً، أو نافذة نوم أو دراسة أو نافذة مخصّصة.
     */
    fun anyActive(snapshot: EnforcementSnapshot, nowMs: Long): Boolean {
        val session = snapshot.session
        // A session counts only when it is both mandatory and open at nowMs.
        if (session != null && session.mandatory && session.isOpen(nowMs)) return true
        if (snapshot.rules.any { it.mandatory && (it.lockedRemainingMs(nowMs) > 0 || it.blockRemainingMs(nowMs) > 0) }) return true
        val m = snapshot.modeSettings
        // Enabled sleep, study or custom windows count as active even outside their hours, because
        // nowMs is not checked here.
        return m.sleepEnabled || m.studyWindowEnabled || m.customWindows.isNotEmpty()
    }
}
