/*
 * Contract for charts that refresh on request; the flag says whether data must be reloaded.
 */
package ru.dalretra.android.widget;

public interface Chart {

    void reloadData(boolean isNeedReload);
}
