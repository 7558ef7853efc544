/*
 * Compose modifier element holding the pull-to-refresh settings: create builds a
 * CupertinoPullToRefreshModifierNode from them, and update copies them onto an existing node.
 * Compose runs update when a new element is not equal to the old one. equals and hashCode cover
 * all seven properties. A change in refresh state or height also launches an update coroutine in
 * the node's scope.
 */
package ru.dalretra.mobile.compose

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch

import unnamed.CupertinoPullToRefreshState

/**
 * Элемент модификатора, создающий и обновляющий [CupertinoPullToRefreshModifierNode].
 */
class CupertinoPullToRefreshElement(
    val isRefreshing: Boolean,
    val onRefresh: () -> Unit,
    val enabled: Boolean,
    val triggerRefreshEnabled: Boolean,
    val state: CupertinoPullToRefreshState,
    val threshold: Dp,
    val height: Dp,
) : ModifierNodeElement<CupertinoPullToRefreshModifierNode>() {
    override fun create(): CupertinoPullToRefreshModifierNode = CupertinoPullToRefreshModifierNode(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        enabled = enabled,
        triggerRefreshEnabled = triggerRefreshEnabled,
        state = state,
        threshold = threshold,
        height = height
    )

    override fun update(node: CupertinoPullToRefreshModifierNode) {
        node.onRefresh = onRefresh
        node.enabled = enabled
        node.state = state
        node.threshold = threshold
        node.triggerRefreshEnabled = triggerRefreshEnabled
        // Only a refresh-state or height change launches the coroutine. For example, with
        // isAnimating false and isRefreshing true, isAnimating is set to true before the launch,
        // so an identical next update skips it.
        if (node.isAnimating != isRefreshing || !node.height.equals(other = height)) {
            node.isAnimating = isRefreshing
            node.height = height
            node.coroutineScope.launch(block = CupertinoPullToRefreshModifierNodeUpdateClosure(node))
        }
    }

    /**
     * onRefresh is compared with the function object's own equals, so a lambda instance that
     * differs from the previous one counts as a change and triggers update.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CupertinoPullToRefreshElement) return false
        if (isRefreshing != other.isRefreshing) return false
        if (onRefresh != other.onRefresh) return false
        if (enabled != other.enabled) return false
        if (triggerRefreshEnabled != other.triggerRefreshEnabled) return false
        if (state != other.state) return false
        if (!threshold.equals(other.threshold)) return false
        if (!height.equals(other.height)) return false
        return true
    }

    /**
     * Hashes the same seven properties as equals, in the same order, with factor 31, so equal
     * elements get equal hashes.
     */
    override fun hashCode(): Int {
        var result = isRefreshing.hashCode()
        result = 31 * result + onRefresh.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + triggerRefreshEnabled.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + threshold.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String =
        "CupertinoPullToRefreshElement(isRefreshing=$isRefreshing" +
                ", onRefresh=$onRefresh" +
                ", enabled=$enabled" +
                ", triggerRefreshEnabled=$triggerRefreshEnabled" +
                ", state=$state" +
                ", threshold=$threshold" +
                ", height=$height)"
}
