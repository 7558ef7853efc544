/*
 * Mutable box whose volatile value threads can share.
 */
package ru.dalretra.android.support;

public class ValueHolder {
    public volatile Object value;
}
