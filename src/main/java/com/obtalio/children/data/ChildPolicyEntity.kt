/*
 * Stores a child policy as a Room entity whose defaults describe a pending, locked policy with the
 * study and sleep windows off and every list or map empty. Schedule bounds are nullable Int minute
 * values, while the strict-lock fields mix a server time with elapsed and boot anchors.
 */
package com.obtalio.children.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * يحفظ آخر نسخة من سياسة الطفل في جدول Room ذي صفّ واحد (SINGLE_ROW_ID).
 * كل قائمة محفوظة كنص JSON.
 */
@Entity(tableName = "child_policy")
data class ChildPolicyEntity(
    @PrimaryKey val id: Int = SINGLE_ROW_ID,
    val state: String = STATE_PENDING,
    val mode: String = MODE_LOCKED,
    val message: String? = null,
    val expiresAt: Long? = null,
    val allowedJson: String = "[]",
    val retiredBlockedJson: String = "[]",
    val hiddenJson: String = "[]",
    val limitsJson: String = "{}",
    val studyEnabled: Boolean = false,
    val studyStartMin: Int? = null,
    val studyEndMin: Int? = null,
    val studyAppsJson: String = "[]",
    val sleepEnabled: Boolean = false,
    val sleepStartMin: Int? = null,
    val sleepEndMin: Int? = null,
    val sleepAppsJson: String = "[]",
    val customModesJson: String = "[]",
    val strictLockUntilServer: Long? = null,
    val strictRemainingMs: Long? = null,
    val strictAnchorElapsed: Long? = null,
    val strictAnchorBoot: Int? = null,
    val urlBlocklistJson: String = "[]",
    val urlAllowlistJson: String = "[]",
    val userCanManageModes: Boolean = false,
    val supervisorPresent: Boolean = true,
    val receivedAtServer: Long = 0L
) {
    companion object {
        /**
         * Default primary key, so every entity built without an explicit id shares key 1.
         */
        const val SINGLE_ROW_ID = 1
        /**
         * Values for the state column; STATE_PENDING is the constructor default.
         */
        const val STATE_ACTIVE = "active"
        const val STATE_PENDING = "pending"
        const val STATE_EXPIRED = "expired"
        const val STATE_BANNED = "banned"
        /**
         * Values for the mode column; MODE_ACTIVE and STATE_ACTIVE share the text "active", so
         * compare each against its own field.
         */
        const val MODE_LOCKED = "locked"
        const val MODE_DEFAULT = "default"
        const val MODE_ACTIVE = "active"
        const val MODE_ENDED = "ended"

        private const val EMPTY_LIST_JSON = "[]"
        private const val EMPTY_OBJECT_JSON = "{}"
    }
}
