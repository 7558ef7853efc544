package ru.dalretra.android.infrastructure.evtenex;

import reportconfig.NotificationPreferences;
import app.evtenex.EvteNexPresenter;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Static setters that write straight into fields of EvteNexService, so the service's
 * fields must stay visible to this package.
 */
public abstract class EvteNexInjectors {
    /**
     * Despite the method name, this fills the dalreTraHelper field with the notification
     * preferences.
     */
    public static void setInjector(EvteNexService target, NotificationPreferences value) {
        target.vendorCredentials = value;
    }

    public static void setPreferences(EvteNexService target, Preferences value) {
        target.preferences = value;
    }

    public static void setImporter(EvteNexService target, EvteNexPresenter value) {
        target.presenter = value;
    }

    public static void setDomainModel(EvteNexService target, Repository value) {
        target.repository = value;
    }
}
