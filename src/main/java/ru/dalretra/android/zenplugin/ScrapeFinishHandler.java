/*
 * Finishes a scrape session and starts the next queued one. Under the ZenPlugin class lock it
 * removes the finished session from scrapeSessions and picks the next one by key iteration order.
 * Outside the lock it marks the finished session FINISHED and posts a global FINISHED event once
 * no scrape is active or queued. It then hands the picked session to ZenPlugin.startOnMain.
 */
package ru.dalretra.android.zenplugin;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ResultCallback;

class ScrapeFinishHandler implements ResultCallback {
    @Override
    public void onFailure(Throwable t, Object context) {
        handleFinish(t, (ZenPlugin.ScrapeSession) context);
    }

    public void handleFinish(Throwable t, ZenPlugin.ScrapeSession scraper) {
        String id = scraper.uid;
        ZenPlugin.ScrapeSession s1, s2;

        synchronized (ZenPlugin.class) {
            s1 = ZenPlugin.scrapeSessions.get(id);
            ZenPlugin.scrapeSessions.remove(id);
            if (ZenPlugin.scrapeSessions.size() > 0) {
                String firstId = ZenPlugin.scrapeSessions.keySet().iterator().next();
                s2 = ZenPlugin.scrapeSessions.get(firstId);
            } else {
                s2 = null;
            }
        }

        if (s1 != null) {
            s1.advanceTo(ZenPlugin.ScrapeEvent.Type.FINISHED);
        }

        synchronized (ZenPlugin.class) {
            if (ZenPlugin.activeScrapes == 0 && ZenPlugin.scrapeSessions.size() == 0) {
                DalreTra.getEventBus().post(new ZenPlugin.ScrapeEvent(ZenPlugin.ScrapeEvent.Type.FINISHED, null));
            }
        }

        if (s2 != null) {
            ZenPlugin.startOnMain(s2);
        }
    }
}
