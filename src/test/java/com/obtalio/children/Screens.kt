package com.obtalio.children

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test-side helpers: run the main looper while background work lands, and read a Compose screen. */
object Screens {

    /** Runs the main looper (and real background threads) until [done] or [timeoutMs]. */
    fun settle(timeoutMs: Long = 5_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(25)
        }
        return done()
    }

    fun texts(activity: Activity): List<String> = roots(activity.window.decorView).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }

    fun shows(activity: Activity, text: String): Boolean = texts(activity).any { it.contains(text) }

    /** Clicks the nearest clickable node holding [text]. */
    fun click(activity: Activity, text: String) {
        var node: SemanticsNode? = find(activity, text) ?: error("No \"$text\" on screen: ${texts(activity)}")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(300)
    }

    /** Types [value] into the text field labelled or holding [label]. */
    fun type(activity: Activity, label: String, value: String) {
        var node: SemanticsNode? = find(activity, label) ?: error("No \"$label\" on screen: ${texts(activity)}")
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        checkNotNull(node) { "\"$label\" is no text field" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle(200)
    }

    fun savePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The node showing [text] itself, else the first whose text holds it. */
    private fun find(activity: Activity, text: String): SemanticsNode? {
        val nodes = roots(activity.window.decorView).map { it.semanticsOwner.unmergedRootSemanticsNode }
        return nodes.firstNotNullOfOrNull { find(it) { own -> own == text } } ?: nodes.firstNotNullOfOrNull { find(it) { own -> own.contains(text) } }
    }

    private fun find(node: SemanticsNode, match: (String) -> Boolean): SemanticsNode? =
        node.takeIf { n -> ownTexts(n).any(match) } ?: node.children.firstNotNullOfOrNull { find(it, match) }

    private fun texts(node: SemanticsNode): List<String> = ownTexts(node) + node.children.flatMap { texts(it) }

    private fun ownTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun roots(view: View): List<ViewRootForTest> = when {
        // Robolectric draws no frames, and Compose lays out on draw: lay out first, so a screen
        // composed since (a new tab, a lazy list's items) is in the semantics tree.
        view is ViewRootForTest -> listOf(view.also { it.measureAndLayoutForTest() })
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
