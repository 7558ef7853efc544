/*
 * Supplies a PluginTransactionHandler built by ZenPluginModule.createTransactionHandler from six
 * dependencies: ManagedObjectContext, PluginEnvironmentFactory, LocalizedStrings,
 * PluginTransactionHandler2, Localizer and BalanceCorrectionServiceFactory. Each get() call asks
 * every stored provider for its value in that order and hands them to the static provide method,
 * so nothing is cached here; any reuse depends on how the providers themselves are bound.
 */
package ru.dalretra.android.zenplugin;

import javax.inject.Provider;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.plugin.PluginEnvironmentFactory;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler2;
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionServiceFactory;
import ru.dalretra.mobile.platform.Localizer;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class PluginTransactionHandlerFactory implements Provider {
	private final ZenPluginModule module;
	private final Provider contextSupplier;
	/**
	 * Field names do not describe what they supply: connectionSupplier yields the
	 * PluginEnvironmentFactory, viewSupplier the LocalizedStrings, pluginSupplier the
	 * PluginTransactionHandler2 and platformSupplier the Localizer, as the casts in get() show.
	 */
	private final Provider connectionSupplier;
	private final Provider viewSupplier;
	private final Provider pluginSupplier;
	private final Provider platformSupplier;
	private final Provider correctionSupplier;

	public PluginTransactionHandlerFactory(ZenPluginModule module, Provider contextProvider, Provider connectionProvider, Provider viewProvider, Provider pluginProvider, Provider platformProvider, Provider correctionProvider) {
		this.module = module;
		this.contextSupplier = contextProvider;
		this.connectionSupplier = connectionProvider;
		this.viewSupplier = viewProvider;
		this.pluginSupplier = pluginProvider;
		this.platformSupplier = platformProvider;
		this.correctionSupplier = correctionProvider;
	}

	/**
	 * The six providers are positional and stored unchanged. A swapped pair is not caught here and
	 * only surfaces as a ClassCastException when the handler is first requested.
	 */
	public static PluginTransactionHandlerFactory create(ZenPluginModule module, Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6) {
		return new PluginTransactionHandlerFactory(module, provider, provider2, provider3, provider4, provider5, provider6);
	}

	/**
	 * Delegates construction to the module; the module result is passed through Preconditions.checkNotNullFromProvides before
	 * being returned.
	 */
	public static PluginTransactionHandler provide(ZenPluginModule module, ManagedObjectContext context, PluginEnvironmentFactory bridge, LocalizedStrings strings, PluginTransactionHandler2 handler, Localizer localizer, BalanceCorrectionServiceFactory factory) {
		return (PluginTransactionHandler) dagger.internal.Preconditions.checkNotNullFromProvides(module.createTransactionHandler(context, bridge, strings, handler, localizer, factory));
	}

	@Override
	public PluginTransactionHandler get() {
		// Every provider is queried on each call, so each call builds a new handler unless the
		// module or the providers reuse instances.
		return provide(this.module, (ManagedObjectContext) this.contextSupplier.get(), (PluginEnvironmentFactory) this.connectionSupplier.get(), (LocalizedStrings) this.viewSupplier.get(), (PluginTransactionHandler2) this.pluginSupplier.get(), (Localizer) this.platformSupplier.get(), (BalanceCorrectionServiceFactory) this.correctionSupplier.get());
	}
}
