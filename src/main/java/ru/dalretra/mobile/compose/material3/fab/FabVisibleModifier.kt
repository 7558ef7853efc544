/*
 * Builds a FabVisibleNode from a visibility flag, an alignment and a target scale, and updates
 * that node in place when Compose sees an unequal replacement element. On update it copies
 * alignment and scale onto the node, then launches two coroutines in the node's own scope that
 * carry the new visibility. Equality and hashing cover the same three fields.
 */
package ru.dalretra.mobile.compose.material3.fab

import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ModifierNodeElement
import kotlinx.coroutines.launch

internal class FabVisibleModifier(
    val visible: Boolean,
    val alignment: Alignment,
    val targetScale: Float,
) : ModifierNodeElement<FabVisibleNode>() {

    override fun create() = FabVisibleNode(
        visible = visible,
        alignment = alignment,
        targetScale = targetScale,
    )

    override fun update(node: FabVisibleNode) {
        node.alignment = alignment
        node.targetScale = targetScale

        // Both fields are set before either coroutine is launched, and the visibility goes in as
        // an argument rather than as a node field.
        node.coroutineScope.launch(block = FabVisibleNodeUpdateNodeClosure(node, visible, null))
        node.coroutineScope.launch(block = FabVisibleNodeUpdateNodeClosure2(node, visible, null))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FabVisibleModifier) return false

        if (visible != other.visible) return false
        if (alignment != other.alignment) return false
        if (targetScale.compareTo(other.targetScale) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = visible.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + targetScale.hashCode()
        // the scale and alpha animation specs are always null and add 0 to the hash
        result *= 961
        return result
    }

    override fun toString(): String =
        "FabVisibleModifier(" +
            "visible=$visible, " +
            "alignment=$alignment, " +
            "targetScale=$targetScale, " +
            "scaleAnimationSpec=null, " +
            "alphaAnimationSpec=null" +
            ')'
}
