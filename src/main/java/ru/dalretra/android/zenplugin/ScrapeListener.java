package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.e_2;
import org.liquidplayer.javascript.g_2;

public interface ScrapeListener {
    boolean isAccountSkipped(g_2 scope);
    void onEvent(e_2 event) throws Exception;
    void onReady();
    void onCallback(e_2 event) throws Exception;
}
