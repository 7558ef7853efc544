package ru.dalretra.android.zenplugin;

import dc.a_2;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.plugin.PluginEnvironmentFactory;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler2;
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionServiceFactory;
import ru.dalretra.mobile.platform.Localizer;
import ru.dalretra.mobile.presentation.LocalizedStrings;

/**
 * Supplier that builds the PluginTransactionHandler from six other suppliers on every get().
 */
public final class PluginTransactionHandlerFactory implements a_2 {
	private final ZenPluginModule module;
	private final a_2 contextSupplier;
	private final a_2 connectionSupplier;
	private final a_2 viewSupplier;
	private final a_2 pluginSupplier;
	private final a_2 platformSupplier;
	private final a_2 correctionSupplier;

	/**
	 * Supplier order matters: context, environment factory, localized strings,
	 * PluginTransactionHandler2, localizer, balance correction factory; get() casts each in that
	 * order, so a swapped argument fails with a ClassCastException only when get() runs.
	 */
	public PluginTransactionHandlerFactory(ZenPluginModule module, a_2 contextProvider, a_2 connectionProvider, a_2 viewProvider, a_2 pluginProvider, a_2 platformProvider, a_2 correctionProvider) {
		this.module = module;
		this.contextSupplier = contextProvider;
		this.connectionSupplier = connectionProvider;
		this.viewSupplier = viewProvider;
		this.pluginSupplier = pluginProvider;
		this.platformSupplier = platformProvider;
		this.correctionSupplier = correctionProvider;
	}

	public static PluginTransactionHandlerFactory create(ZenPluginModule module, a_2 provider, a_2 provider2, a_2 provider3, a_2 provider4, a_2 provider5, a_2 provider6) {
		return new PluginTransactionHandlerFactory(module, provider, provider2, provider3, provider4, provider5, provider6);
	}

	/**
	 * Delegates construction to the module; the module result is passed through gb.c_2.d before
	 * being returned.
	 */
	public static PluginTransactionHandler provide(ZenPluginModule module, ManagedObjectContext context, PluginEnvironmentFactory bridge, LocalizedStrings strings, PluginTransactionHandler2 handler, Localizer localizer, BalanceCorrectionServiceFactory factory) {
		return (PluginTransactionHandler) gb.c_2.d(module.createTransactionHandler(context, bridge, strings, handler, localizer, factory));
	}

	@Override
	public PluginTransactionHandler get() {
		// A new handler is built on every call from current supplier values.
		return provide(this.module, (ManagedObjectContext) this.contextSupplier.get(), (PluginEnvironmentFactory) this.connectionSupplier.get(), (LocalizedStrings) this.viewSupplier.get(), (PluginTransactionHandler2) this.pluginSupplier.get(), (Localizer) this.platformSupplier.get(), (BalanceCorrectionServiceFactory) this.correctionSupplier.get());
	}
}
