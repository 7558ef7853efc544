package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Yandex AppMetrica (an analytics service, not rebuilt here): the app's only API key is a
 * placeholder, which the served library rejects at activation. Activation keeps the config; events and
 * revenues are taken and nothing is sent anywhere.
 */
public final class YandexMetrica {
    private static YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
    }

    public static void reportRevenue(Revenue revenue) {
    }
}
