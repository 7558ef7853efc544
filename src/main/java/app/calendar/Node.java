package app.calendar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A node of a keyed tree: children by key in the order they were put, the key the node stands
 * for, and the running sum and largest single amount kept in it.
 */
public class Node {
    public Object value;
    protected BigDecimal sum;
    protected BigDecimal maxAmount;

    private final LinkedHashMap<Object, Node> children = new LinkedHashMap<>();

    public Node child(Object key) {
        return children.get(key);
    }

    /** Puts node under key, replacing any child there, and returns it. */
    public Node putChild(Object key, Node node) {
        children.put(key, node);
        return node;
    }

    /** Follows the keys down from this node; null as soon as a key has no child. */
    public Node descend(Object... keys) {
        Node node = this;
        for (Object key : keys) {
            node = node.child(key);
            if (node == null)
                return null;
        }
        return node;
    }

    public Collection<Object> keys() {
        return new ArrayList<>(children.keySet());
    }
}
