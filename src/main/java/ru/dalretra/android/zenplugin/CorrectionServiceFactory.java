/*
 * Provider of a BalanceCorrectionServiceFactory. get fetches LocalizedStrings and a
 * RemoteConfigManager from the two wrapped providers and passes them with the module to
 * createBalanceCorrectionFactory.
 */
package ru.dalretra.android.zenplugin;

import javax.inject.Provider;

import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionServiceFactory;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class CorrectionServiceFactory implements Provider {
    private final ZenPluginModule module;
    private final Provider presenterProvider;
    private final Provider configManagerProvider;

    /**
     * Argument order matters: the first provider must supply LocalizedStrings and the second a
     * RemoteConfigManager, as get casts them that way.
     */
    public CorrectionServiceFactory(ZenPluginModule zenPluginModule, Provider provider, Provider provider2) {
        module = zenPluginModule;
        presenterProvider = provider;
        configManagerProvider = provider2;
    }

    public static CorrectionServiceFactory create(ZenPluginModule zenPluginModule, Provider provider, Provider provider2) {
        return new CorrectionServiceFactory(zenPluginModule, provider, provider2);
    }

    /**
     * Static entry used by get; a null from createBalanceCorrectionFactory makes the Dagger helper
     * throw NullPointerException instead of returning it.
     */
    public static BalanceCorrectionServiceFactory provideService(ZenPluginModule zenPluginModule, LocalizedStrings localizedStrings, RemoteConfigManager remoteConfigManager) {
        // The module's result is passed through the Preconditions.checkNotNullFromProvides helper before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(zenPluginModule.createBalanceCorrectionFactory(localizedStrings, remoteConfigManager));
    }

    @Override
    public BalanceCorrectionServiceFactory get() {
        return provideService(module, (LocalizedStrings) presenterProvider.get(), (RemoteConfigManager) configManagerProvider.get());
    }
}
