/*
 * Callbacks a host gives: its content provider, search, reset and selection by local id.
 */
package ru.dalretra.android.support;

import android.content.ContentProvider;

public interface ProviderHost {
    ContentProvider getProvider();
    boolean onSearchRequested();
    void onReset();
    void onSelected(Long lid);
}
