/*
 * Supplies a PluginTransactionHandler2 by asking ZenPluginModule.createSuggestService for one,
 * with its five arguments pulled from the injected providers. get() resolves every provider again
 * on each call and passes the values to the static provide method, which can also be called
 * directly with ready values. A null from the module raises an exception instead of being
 * returned.
 */
package ru.dalretra.android.zenplugin;

import javax.inject.Provider;

import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler2;

public final class PluginProviderFactory implements Provider {
	private final ZenPluginModule module;
	private final Provider contextSupplier;
	private final Provider apiSupplier;
	private final Provider serviceSupplier;
	private final Provider settingsSupplier;
	private final Provider storageSupplier;

	public PluginProviderFactory(ZenPluginModule module, Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
		this.module = module;
		this.contextSupplier = provider;
		this.apiSupplier = provider2;
		this.serviceSupplier = provider3;
		this.settingsSupplier = provider4;
		this.storageSupplier = provider5;
	}

	public static PluginProviderFactory create(ZenPluginModule module, Provider mor, Provider api, Provider tracker, Provider transfer, Provider detector) {
		return new PluginProviderFactory(module, mor, api, tracker, transfer, detector);
	}

	/**
	 * The argument order must match the module method; the constructor stores the providers in
	 * this same order.
	 */
	public static PluginTransactionHandler2 provide(ZenPluginModule module, ManagedObjectContext mor, DalreTraAPI api, plugins.AnalyticsTracker tracker, rg.a_2 transfer, qg.a_2 detector) {
		return (PluginTransactionHandler2) dagger.internal.Preconditions.checkNotNullFromProvides(module.createSuggestService(mor, api, tracker, transfer, detector));
	}

	@Override
	public PluginTransactionHandler2 get() {
		// Each provider's value is cast to a fixed parameter type, so a provider bound to another
		// type fails here with ClassCastException.
		return provide(this.module, (ManagedObjectContext) this.contextSupplier.get(), (DalreTraAPI) this.apiSupplier.get(), (plugins.AnalyticsTracker) this.serviceSupplier.get(), (rg.a_2) this.settingsSupplier.get(), (qg.a_2) this.storageSupplier.get());
	}
}
