/*
 * Declares the calls domain code makes into plugins, each addressed by a plugin id and usually a
 * key. The calls cover checking whether a plugin is enabled, loading parameters, reading, writing
 * and clearing values, opening a RecordSource session, checking credentials and sending logs.
 * scrape returns nothing and passes its outcome to a callback as an Either of a Throwable or a
 * PluginConnectionSummary.
 */
package ru.dalretra.mobile.domain.plugin;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped;
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary;
import ru.dalretra.mobile.data.plugin.preferences.Preference;
import ru.dalretra.mobile.util.Either;

public interface PluginBridge {
    void reportError(String pluginId);

    public abstract boolean isEnabled(String pluginId);

    public abstract Map loadParameters(String pluginId, String key);

    public abstract void scrape(String pluginId, List<Preference<?>> items, Function1<Either<Throwable, PluginConnectionSummary>, Unit> modifier);

    public abstract String readValue(String pluginId, String key, String value);

    public abstract void writeValues(String pluginId, String key, List<PluginAccountSkipped> values);

    public abstract List listItems(String pluginId, String key);

    public abstract RecordSource openSession(String pluginId, String key);

    public abstract Either getRepository(String pluginId, String key);

    public abstract String getToken(String pluginId, String key);

    public abstract void applyBatch(String pluginId, String key, List<Preference<?>> items);

    public abstract void clearValue(String pluginId, String key);

    public abstract boolean checkCredentials(String pluginId, String key, String login, String password);

    public static abstract class DefaultArgs {
        // Fills in the Kotlin default arguments selected by the bit mask.
        public static void sendLog(PluginBridge pluginBridge, String repository, String parameters, RecordSource recordSource, String details, int mask, Object handler) {
            RecordSource sourceArg;
            String detailsArg;
            // A non-null handler marks a super call, which this helper cannot forward, so it fails
            // with UnsupportedOperationException before any argument is looked at.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendLog");
            }
            // Bit 4 stands for the third parameter and bit 8 for the fourth; a set bit replaces
            // the passed value with null, so mask 12 sends both as null and mask 0 forwards both
            // unchanged.
            if ((mask & 4) != 0) {
                sourceArg = null;
            } else {
                sourceArg = recordSource;
            }
            if ((mask & 8) != 0) {
                detailsArg = null;
            } else {
                detailsArg = details;
            }
            // repository and parameters are always forwarded as given, since no mask bit covers
            // them here.
            pluginBridge.sendLog(repository, parameters, sourceArg, detailsArg);
        }
    }

    void sendLog(String repository, String parameters, RecordSource source, String details);
}
