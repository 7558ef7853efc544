/*
 * Stand-in for LiquidCore's JSBaseArray (not served): a JavaScript array seen as a java.util.List of
 * its elements, read through Mozilla Rhino.
 */
package org.liquidplayer.javascript;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class JSBaseArray<T> extends JSObject implements List<T> {
    JSBaseArray() {
    }

    /** The elements as they stand now. */
    @SuppressWarnings("unchecked")
    private List<T> items() {
        int length = (int) context.<Double>run(cx -> org.mozilla.javascript.ScriptRuntime.toNumber(ScriptableObject.getProperty((Scriptable) value, "length"))).doubleValue();
        return new AbstractList<T>() {
            @Override public T get(int index) { return (T) propertyAtIndex(index); }
            @Override public int size() { return length; }
        };
    }

    @Override public int size() { return items().size(); }
    @Override public boolean isEmpty() { return items().isEmpty(); }
    @Override public boolean contains(Object o) { return items().contains(o); }
    @Override public Iterator<T> iterator() { return items().iterator(); }
    @Override public Object[] toArray() { return items().toArray(); }
    @Override public <A> A[] toArray(A[] a) { return items().toArray(a); }
    @Override public boolean add(T t) { throw new UnsupportedOperationException(); }
    @Override public boolean remove(Object o) { throw new UnsupportedOperationException(); }
    @Override public boolean containsAll(Collection<?> c) { return items().containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { throw new UnsupportedOperationException(); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { throw new UnsupportedOperationException(); }
    @Override public boolean removeAll(Collection<?> c) { throw new UnsupportedOperationException(); }
    @Override public boolean retainAll(Collection<?> c) { throw new UnsupportedOperationException(); }
    @Override public void clear() { throw new UnsupportedOperationException(); }
    @Override public T get(int index) { return items().get(index); }
    @Override public T set(int index, T element) { throw new UnsupportedOperationException(); }
    @Override public void add(int index, T element) { throw new UnsupportedOperationException(); }
    @Override public T remove(int index) { throw new UnsupportedOperationException(); }
    @Override public int indexOf(Object o) { return items().indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items().lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return items().listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return items().listIterator(index); }
    @Override public List<T> subList(int fromIndex, int toIndex) { return items().subList(fromIndex, toIndex); }
}
