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
    return roots(window.decorView).flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
}

val SemanticsNode.text: String get() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

/** Clicks the node showing this text, as a tap on it does. */
fun Activity.clickText(text: String) {
    composeNodes().first { it.text == text }.config[SemanticsActions.OnClick].action!!()
}
