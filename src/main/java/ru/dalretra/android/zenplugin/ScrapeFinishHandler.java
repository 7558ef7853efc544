package ru.dalretra.android.zenplugin;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.FailureCallback;

/**
 * Runs when a scraper ends, whether it failed or finished, and starts the next queued scraper.
 */
class ScrapeFinishHandler extends FailureCallback {
    @Override
    public void onFailure(Throwable t, Object context) {
        handleFinish(t, (ZenPlugin.Scraper) context);
    }

    /**
     * Registry changes happen under the ZenPlugin class lock, while closing the session, sending
     * events and starting the next scraper happen outside it.
     */
    public void handleFinish(Throwable t, ZenPlugin.Scraper scraper) {
        String id = scraper.id;
        ZenPlugin.Scraper s1, s2;

        synchronized (ZenPlugin.class) {
            s1 = (ZenPlugin.Scraper) ZenPlugin.scrapers.get(id);
            ZenPlugin.scrapers.remove(id);
            if (ZenPlugin.scrapers.size() > 0) {
                // The next scraper is whichever entry the map's key order returns first.
                String firstId = (String) ZenPlugin.scrapers.keySet().iterator().next();
                s2 = (ZenPlugin.Scraper) ZenPlugin.scrapers.get(firstId);
            } else {
                s2 = null;
            }
        }

        // The session is closed even when the scraper was already missing from the registry.
        if (scraper.session != null) {
            scraper.session.close();
        }
        // FINISHED is sent for this scraper only if it was still registered, so repeated calls do
        // not send it twice.
        if (s1 != null) {
            s1.sendEvent(ZenPlugin.ScrapeEvent.Type.FINISHED);
        }

        // The global FINISHED event, with a null payload, is posted only when nothing is pending
        // and no scraper remains.
        synchronized (ZenPlugin.class) {
            if (ZenPlugin.pendingCount == 0 && ZenPlugin.scrapers.size() == 0) {
                DalreTra.getEventBus().j(new ZenPlugin.ScrapeEvent(ZenPlugin.ScrapeEvent.Type.FINISHED, null));
            }
        }

        if (s2 != null) {
            ZenPlugin.runScraper(s2);
        }
    }
}
