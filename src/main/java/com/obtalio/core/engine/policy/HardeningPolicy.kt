package com.obtalio.core.engine.policy

/**
 * ما يُصلَّب به الجهاز: كل راية تقفل منفذاً واحداً.
 */
data class HardeningPolicy(
    val lockFactoryReset: Boolean = true,
    val lockSafeBoot: Boolean = true,
    val lockAdb: Boolean = true,
    val lockUnknownSources: Boolean = true,
    val lockDateTime: Boolean = false,

    /** منع إضافة المستخدمين. */
    val lockAddUser: Boolean = true,

    /** إخفاء التطبيقات المحظورة. */
    val hideBlockedApps: Boolean = true,

    /** منع إنشاء الملف المُدار. */
    val lockManagedProfile: Boolean = true,

    /** منع نسخ التطبيقات. */
    val lockCloneApps: Boolean = true,

    /** منع الفضاء الخاص. */
    val lockPrivateSpace: Boolean = true,

    /** وقت تلقائي ومنطقة زمنية تلقائية. */
    val autoTime: Boolean = false,

    /** متى قُفل ADB بتوقيت الخادم (بالمللي ثانية)، إن عُرف. */
    val adbLockAtServerMs: Long? = null,
)
