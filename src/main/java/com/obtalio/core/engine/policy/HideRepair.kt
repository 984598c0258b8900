package com.obtalio.core.engine.policy

/**
 * An answered request is never stale; otherwise it is stale when the state differs, e.g.
 * wanted=true, hiddenAfter=false.
 */
object HideRepair {

    /**
     * هل يُخفى التطبيق منذ تثبيته: الإخفاء مفعّل، وليس مزوّد WebView، وهو بين الحزم المخفية.
     */
    fun hidesAtInstall(
        packageName: String,
        hiddenPackages: Set<String>,
        hideBlocked: Boolean,
        isWebViewProvider: Boolean,
    ): Boolean = hideBlocked && !isWebViewProvider && packageName in hiddenPackages

    /**
     * الحالة قديمة إن لم يُجَب عنها بعد والإخفاء الفعلي يخالف المطلوب.
     *
     * @param answered هل أُجيب عن [wanted] سلفاً.
     */
    fun stale(wanted: Boolean, answered: Boolean, hiddenAfter: Boolean): Boolean =
        !answered && hiddenAfter != wanted
}
