/*
 * Modifier element that passes one VisibilityState to a MenuItemVisibleNode: create builds a node
 * holding it, update reassigns it on an existing node, and equals and hashCode decide when two
 * elements count as the same.
 */
package ru.dalretra.mobile.compose.material3.fab;

import unnamed.ModifierNode;
import unnamed.NodeElement;
import unnamed.VisibilityState;
import unnamed.MenuItemVisibleNode;

/**
 * Element that creates and updates a {@link MenuItemVisibleNode} holding the menu item's visibility state.
 */
final class MenuItemVisibleElement extends NodeElement {
    /**
     * The same instance is shared with every node created or updated from this element.
     */
    public final VisibilityState visibility;

    public MenuItemVisibleElement(VisibilityState visibility) {
        this.visibility = visibility;
    }

    @Override
    public final ModifierNode create() {
        MenuItemVisibleNode node = new MenuItemVisibleNode();
        node.visibility = this.visibility;
        return node;
    }

    @Override
    public final void update(ModifierNode modifierNode) {
        ((MenuItemVisibleNode) modifierNode).visibility = this.visibility;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MenuItemVisibleElement.class != obj.getClass()) {
            return false;
        }
        // Compares by identity, so two elements holding distinct but equal states are unequal.
        return this.visibility == ((MenuItemVisibleElement) obj).visibility;
    }

    @Override
    public final int hashCode() {
        return this.visibility.hashCode();
    }
}
