/*
 * Rebuilds a PluginSyncSettings for a given user, reusing most fields and recomputing the ones
 * that depend on the subscription. The public entry forwards to a private builder. The builder
 * asks PluginSubscriptionKt whether the plugin is locked for the user, picks an API value, and
 * rebuilds the PluginVO with an endless-tag flag. The result also gets a subscription analytics
 * string and a current-user total from the repository.
 */
package ru.dalretra.mobile.domain.interactor.plugin.syncsettings;

import ru.dalretra.mobile.data.plugin.PluginManifest;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO;
import ru.dalretra.mobile.domain.model.entity.User;
import domain.subscription.PluginSubscriptionKt;

public abstract class SyncSettingsFactory {
    public static final PluginSyncSettings createSyncSettings(PluginSyncSettings pluginSyncSettings, User user, PluginRepository pluginRepository, PluginManifest.Api api) {
        return buildSyncSettings(pluginSyncSettings, user, pluginRepository, api);
    }

    private static final PluginSyncSettings buildSyncSettings(PluginSyncSettings pluginSyncSettings, User user, PluginRepository pluginRepository, PluginManifest.Api api) {
        // isFree holds the isLockedFor result, which is passed on as a flag and also decides
        // whether the chosen API value is kept or replaced by null.
        boolean isFree = PluginSubscriptionKt.isLockedFor(pluginSyncSettings.getPlugin(), user);
        String value;
        // The manifest's API value wins; otherwise keep the current one
        if (api == null || (value = api.getValue()) == null) {
            value = pluginSyncSettings.getApi().getValue();
        }
        PluginVO plugin = pluginSyncSettings.getPlugin();
        // When isFree is false, the API-value argument is null whichever value was picked above.
        // The original getApi() object is still passed unchanged near the end.
        return new PluginSyncSettings(pluginSyncSettings.getId(), new PluginVO(plugin.getId(), plugin.getTitle(), plugin.getCountry(), plugin.getNumberOfCurrentUsers(), plugin.getCompanyId(), PluginSubscriptionKt.isEndlessTaggedFor(plugin, user)), pluginSyncSettings.getPluginBuild(), pluginSyncSettings.isScraping(), pluginSyncSettings.getStatus(), pluginSyncSettings.getLastScrapeDate(), pluginSyncSettings.getAutoScrape(), pluginSyncSettings.getAccounts(), pluginSyncSettings.getLog(), isFree, isFree ? value : null, PluginSubscriptionKt.getSubscriptionStateAnalyticString(plugin, user), PluginSubscriptionKt.sumOfCurrentUsers(pluginRepository), pluginSyncSettings.getApi(), pluginSyncSettings.getConnectionTitle());
    }
}
