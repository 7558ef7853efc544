/*
 * Serves remote settings through a lazily created singleton whose ConfigCache is backed by the app
 * preferences. getParams returns the cached value at once. If the last successful write is older
 * than 24 hours, it also starts a background fetch whose result is stored on the main thread, so
 * the new values reach only later calls. updateAndGetParams subscribes to the fetch without
 * schedulers of its own and then reads the cache. Fetch failures are ignored and leave the
 * previous values in place.
 */
package ru.dalretra.android.analytic.remote.config;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.ZenDate;

/**
 * Управление удаленными настройками.
 */

public class RemoteConfigManager {

    private static final String SETTINGS_PATH = "/settings/";
    private static final long CACHE_LIFETIME_SECONDS = 24 * 60 * 60; // 24 часа

    private static volatile RemoteConfigManager mInstance;

    private final @NonNull
    ConfigCache mCache;

    private RemoteConfigManager(@NonNull ConfigCache cache) {
        mCache = cache;
    }

    @NonNull
    private static RemoteConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (RemoteConfigManager.class) {
                if (mInstance == null) {
                    mInstance =
                            new RemoteConfigManager(new ConfigCache(DalreTra.getPreferences()));
                }
            }
        }
        return mInstance;
    }

    /**
     * обновить настройки с сервера и вернуть результат
     */
    public static Params updateAndGetParams() {
        updateCacheImmediately();
        return getInstance().mCache.getParams();
    }

    /**
     * если кэш устарел, то обновить и вернуть текущее значение.
     */
    public static Params getParams() {
        updateCacheIfNeeded();
        return getInstance().mCache.getParams();
    }

    private boolean isCacheOutOfDate() {
        // A cache that was never written reads as time 0, so it counts as stale. Otherwise, for
        // example, a write 90000 seconds ago exceeds the 86400-second lifetime and triggers a
        // fetch.
        return ZenDate.getUnixTimestamp() - getInstance().mCache.getCacheChanged()
                > CACHE_LIFETIME_SECONDS;
    }

    private static void updateCacheIfNeeded() {
        // The timestamp moves only when a fetch succeeds, so after a failure the next call tries
        // again.
        if (getInstance().isCacheOutOfDate()) {
            loadParamsFromNetwork()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(Params::new)
                    .subscribe(params -> {
                        if (params != null) getInstance().mCache.updateCache(params);
                    }, error -> {
                        // ошибки загрузки игнорируются, остается прежний кэш
                    });
        }
    }

    private static void updateCacheImmediately() {
        loadParamsFromNetwork()
                .map(Params::new)
                .subscribe(params -> {
                    if (params != null) getInstance().mCache.updateCache(params);
                }, error -> {
                    // ошибки загрузки игнорируются, остается прежний кэш
                });
    }

    private static Single<JSONObject> loadParamsFromNetwork() {
        // Posts to the settings path with a null argument, and the resulting JSON object is mapped
        // directly into Params.
        return DalreTraAPI.post(SETTINGS_PATH, null);
    }

    public static void clearCache() {
        getInstance().mCache.clear();
    }
}
