/*
 * Builds the main-screen controller for a navigation context, when called as a function reference
 * bound to MainActivity. invoke creates a main-dispatcher scope and two activity callbacks. It
 * then builds modules and factories from the app data component and stores six providers on a
 * MainScreenProviders. A second scope goes only to NotificationsModule. A separate ExtraProviders
 * gets a summary provider built from the database, storage and network providers. All of these go
 * into a new MainScreenController, which is returned as Any.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.ActionsModule
import unnamed.AggregateFactory
import unnamed.BoundFactory
import unnamed.ChainedFactory
import unnamed.CompositeFactory
import unnamed.DefaultsModule
import unnamed.ExtraProviders
import unnamed.JoinedFactory
import unnamed.MainActivityCallback
import unnamed.MainScreenController
import unnamed.MainScreenProviders
import unnamed.ModeModule
import unnamed.NavigationContext
import unnamed.NavigationModule
import unnamed.NotificationsModule
import unnamed.OptionModule
import unnamed.ProviderCache
import unnamed.ScopeFactory
import unnamed.SingleFactory
import unnamed.SummaryModule
import unnamed.VariantModule
import unnamed.WideFactory

/**
 * Carries no state; invoke reads the bound receiver inherited from FunctionReferenceImpl.
 */
internal class MainActivityOnCreateClosure4x1x1x8x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (NavigationContext) -> Any {

    override fun invoke(navigationContext: NavigationContext): Any {
        // Fails with an exception unless the bound receiver is a non-null MainActivity.
        val activity = receiver as MainActivity
        val scope = ScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, navigationContext)
        val callback = MainActivityCallback(activity, 0)
        // callback goes to both actionsModule and navigationModule; secondaryCallback goes only to
        // actionsModule.
        val secondaryCallback = MainActivityCallback(activity, 1)
        val providers = MainScreenProviders()
        val appComponent = DalreTra.app.appComponent
        val summaryModule = SummaryModule(scope)
        val actionsModule = ActionsModule(scope, callback, secondaryCallback, 5)
        val navigationModule = NavigationModule(scope, callback)
        val component = appComponent.dataComponent
        val variantModule = VariantModule(0)
        val defaultsModule = DefaultsModule()
        val modeModule = ModeModule(1)
        val optionModule = OptionModule(23)

        val actionsFactory = WideFactory(
            actionsModule,
            component.repositoryProvider,
            component.currencyProvider,
            component.userProvider,
            component.contextProvider,
            component.settingsProvider,
            component.dispatcherProvider,
            3
        )
        // actionsFactory takes the widest set of component providers in this method and is used
        // only by this provider.
        val actionsProvider = ProviderCache.of(
            ChainedFactory(actionsModule, actionsFactory, component.schedulerProvider, 16)
        )
        val variantFactory = JoinedFactory(
            variantModule, component.repositoryProvider, component.currencyProvider, component.contextProvider, 11
        )
        // summaryProvider is shared by the variant, defaults, mode and option providers, so all
        // four get the same instance; it has to be built before them.
        val summaryProvider = ProviderCache.of(SingleFactory(summaryModule, 4))
        val variantProvider = ProviderCache.of(
            BoundFactory(variantModule, variantFactory, summaryProvider, component.schedulerProvider, 9)
        )
        val defaultsFactory = CompositeFactory(
            defaultsModule,
            component.repositoryProvider,
            component.currencyProvider,
            component.contextProvider,
            component.localeProvider,
            7
        )
        val defaultsProvider = ProviderCache.of(
            BoundFactory(defaultsModule, defaultsFactory, summaryProvider, component.schedulerProvider, 10)
        )
        val modeFactory = JoinedFactory(
            modeModule, component.repositoryProvider, component.currencyProvider, component.contextProvider, 12
        )
        val modeProvider = ProviderCache.of(
            BoundFactory(modeModule, modeFactory, summaryProvider, component.schedulerProvider, 11)
        )
        val optionFactory = CompositeFactory(
            optionModule,
            component.repositoryProvider,
            component.currencyProvider,
            component.contextProvider,
            component.localeProvider,
            1
        )
        val optionProvider = ProviderCache.of(
            BoundFactory(optionModule, optionFactory, summaryProvider, component.schedulerProvider, 2)
        )
        val navigationFactory = JoinedFactory(
            navigationModule, component.userProvider, component.resourcesProvider, component.contextProvider, 24
        )
        // navigationProvider is the only provider here that uses the sync and clock providers.
        val navigationProvider = ProviderCache.of(
            AggregateFactory(
                navigationModule,
                navigationFactory,
                component.syncProvider,
                component.schedulerProvider,
                component.clockProvider
            )
        )
        // Filled before MainScreenController is created, so the controller receives this object
        // fully populated.
        providers.actionsProvider = actionsProvider
        providers.variantProvider = variantProvider
        providers.defaultsProvider = defaultsProvider
        providers.modeProvider = modeProvider
        providers.optionProvider = optionProvider
        providers.navigationProvider = navigationProvider

        // A second scope, created the same way as the first; only NotificationsModule receives it.
        val notificationsScope = ScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, navigationContext)
        val notificationsModule = NotificationsModule(notificationsScope)
        val extraProviders = ExtraProviders()
        // The app component is read again here rather than reusing appComponent from above.
        val extraAppComponent = DalreTra.app.appComponent
        // Built on the first scope, not on notificationsScope, and separate from summaryModule
        // above.
        val extraSummaryModule = SummaryModule(scope)
        val extraComponent = extraAppComponent.dataComponent
        val extraSummaryFactory = CompositeFactory(
            extraSummaryModule,
            extraComponent.databaseProvider,
            extraComponent.storageProvider,
            extraComponent.networkProvider,
            extraComponent.contextProvider,
            21
        )
        // Unlike the six providers above, this one is stored without ProviderCache.of.
        extraProviders.summaryProvider = ChainedFactory(
            extraSummaryModule, extraSummaryFactory, extraComponent.schedulerProvider, 3
        )
        // Returned typed as Any to match (NavigationContext) -> Any.
        return MainScreenController(scope, providers, notificationsModule, extraProviders)
    }
}
