package ru.dalretra.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The semantics nodes of an activity's Compose screens (read from the views implementing ViewRootForTest). */
fun Activity.composeNodes(): List<SemanticsNode> {
    fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
    return roots(window.decorView).flatMap { it.layOut(); nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/**
 * Measures and lays out what changed in a Compose root since its last layout, as the next frame would before it is read.
 * A root whose size its content can't change (one in a frame that fills the screen) lays a change out only in its
 * draw, and Robolectric draws no window (they are added not visible): a list filled after the first layout would keep
 * its items out of the semantics.
 */
fun ViewRootForTest.layOut() {
    if (view.isAttachedToWindow) measureAndLayoutForTest()
}

val SemanticsNode.text: String get() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

/** Clicks the node showing this text, as a tap on it does. */
fun Activity.clickText(text: String) {
    composeNodes().first { it.text == text }.config[SemanticsActions.OnClick].action!!()
}
