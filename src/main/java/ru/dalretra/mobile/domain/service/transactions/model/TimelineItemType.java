/*
 * Treats a timeline item type as a plain int: wrap and of return it unchanged, isEqual compares
 * two values, and describe formats one.
 */
package ru.dalretra.mobile.domain.service.transactions.model;

public abstract class TimelineItemType {
    public static int wrap(int v) {
        return v;
    }

    public static int of(int v) {
        return wrap(v);
    }

    public static final boolean isEqual(int v1, int v2) {
        return v1 == v2;
    }

    public static String describe(int v) {
        return "TimelineItemType(value=" + v + ")";
    }
}
