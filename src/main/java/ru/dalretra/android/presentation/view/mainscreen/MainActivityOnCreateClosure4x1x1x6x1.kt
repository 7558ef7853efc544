/*
 * Builds the dependency graph for one navigation context, when called as a function reference
 * bound to MainActivity. invoke makes a single coroutine scope on Dispatchers.Main.immediate and
 * hands that same scope to every module that takes one. It then joins those modules with providers
 * from the app's data component to form factories. Several factories feed more than one provider,
 * so a factory must be declared before everything that uses it. Each module and factory is new on
 * every call, while the component providers are read from the app. The result is a new
 * MainDependencies holding eleven providers.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.AggregateFactory
import unnamed.BoundFactory
import unnamed.CombinedFactory
import unnamed.CompositeFactory
import unnamed.DefaultsModule
import unnamed.DerivedFactory
import unnamed.DetailsModule
import unnamed.DirectFactory
import unnamed.EditorModule
import unnamed.FilterModule
import unnamed.GroupedFactory
import unnamed.JoinedFactory
import unnamed.LinkedFactory
import unnamed.ListModule
import unnamed.MainActivityCallback
import unnamed.MainDependencies
import unnamed.MainScreenModule
import unnamed.MergedFactory
import unnamed.ModuleFactory
import unnamed.NavigationContext
import unnamed.OptionModule
import unnamed.PagingModule
import unnamed.PagingOptions
import unnamed.ProviderCache
import unnamed.ScopeFactory
import unnamed.SimpleFactory
import unnamed.SingleFactory
import unnamed.SummaryModule
import unnamed.VariantModule

/**
 * Holds no state of its own; invoke reads the bound receiver inherited from FunctionReferenceImpl
 * as the activity.
 */
internal class MainActivityOnCreateClosure4x1x1x6x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (NavigationContext) -> Any {

    /**
     * Returns the filled MainDependencies typed as Any to match (NavigationContext) -> Any, so a
     * caller needs a cast to use its properties.
     */
    override fun invoke(navigationContext: NavigationContext): Any {
        // Fails with an exception if the bound receiver is null or not a MainActivity.
        val activity = receiver as MainActivity
        // Gets the navigation context and the main immediate dispatcher; every scope-taking module
        // below receives this same instance.
        val scope = ScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, navigationContext)
        // Read once from the activity and stored only on mainScreenModule.
        val mainScreenDependencies = activity.mainScreenDependencies
        val callback = MainActivityCallback(activity, 0)
        val dependencies = MainDependencies()
        val appComponent = DalreTra.app.appComponent
        val listModule = ListModule(scope)
        val detailsModule = DetailsModule(scope)
        // A second ListModule on the same scope, separate from listModule; it feeds only
        // itemsProvider.
        val itemsModule = ListModule(scope)
        val mainScreenModule = MainScreenModule()
        // All three properties are set before mainScreenModule is passed to any factory below.
        mainScreenModule.scope = scope
        mainScreenModule.dependencies = mainScreenDependencies
        mainScreenModule.callback = callback
        val editorModule = EditorModule(scope, false)
        val summaryModule = SummaryModule(scope)
        val filterModule = FilterModule(scope)
        val pagingModule = PagingModule(20, scope, PagingOptions(6))
        // detailItemsModule, mainEditorModule and editorStateModule are further separate instances
        // of types already built above, each used by its own provider chain.
        val detailItemsModule = DetailsModule(scope)
        val mainEditorModule = EditorModule(scope, false)
        val editorStateModule = EditorModule(scope, false)
        // Every data-layer provider used below comes from this one component.
        val component = appComponent.dataComponent
        val detailsVariantModule = VariantModule(6)
        val itemsVariantModule = VariantModule(17)
        val editorVariantModule = VariantModule(25)
        val pagingOptionModule = OptionModule(27)
        val defaultsModule = DefaultsModule()

        // listFactory is used only by the CombinedFactory on the next line.
        val listFactory = LinkedFactory(listModule, component.preferencesProvider, component.contextProvider, 12)
        val listProvider = ProviderCache.of(
            CombinedFactory(listModule, listFactory, component.schedulerProvider, component.analyticsProvider, 9)
        )
        // variantFactory is used only inside detailsFactory.
        val variantFactory = LinkedFactory(
            detailsVariantModule, component.resourcesProvider, component.dispatcherProvider, 11
        )
        // detailsFactory is shared: it feeds detailsProvider here and mainScreenProvider further
        // down, so both get the same instance.
        val detailsFactory = MergedFactory(
            detailsVariantModule,
            component.repositoryProvider,
            variantFactory,
            component.contextProvider,
            component.dispatcherProvider,
            component.formatterProvider,
            component.preferencesProvider,
            5
        )
        val detailsProvider = ProviderCache.of(
            CombinedFactory(detailsModule, detailsFactory, component.schedulerProvider, component.analyticsProvider, 10)
        )
        // itemsFactory is shared by itemsProvider and screenItemsProvider.
        val itemsFactory = CompositeFactory(
            itemsVariantModule,
            component.repositoryProvider,
            component.contextProvider,
            component.preferencesProvider,
            component.dispatcherProvider,
            13
        )
        // Unlike listProvider and detailsProvider, this CombinedFactory is stored without a
        // ProviderCache.of wrapper.
        val itemsProvider = CombinedFactory(
            itemsModule, itemsFactory, component.schedulerProvider, component.analyticsProvider, 16
        )
        // editorFactory is shared by editorProvider, screenEditorProvider and summaryProvider.
        val editorFactory = CompositeFactory(
            editorVariantModule,
            component.repositoryProvider,
            component.contextProvider,
            component.preferencesProvider,
            component.dispatcherProvider,
            14
        )
        val editorProvider = CombinedFactory(
            editorModule, editorFactory, component.schedulerProvider, component.analyticsProvider, 18
        )
        // filterFactory is used only by filterProvider, which is a BoundFactory and takes no
        // analytics provider.
        val filterFactory = JoinedFactory(
            filterModule, component.repositoryProvider, component.preferencesProvider, component.contextProvider, 23
        )
        val filterProvider = BoundFactory(filterModule, filterFactory, component.schedulerProvider, 25)
        // pagingFactory feeds both pagingProvider and screenPagingProvider.
        val pagingFactory = CompositeFactory(
            pagingOptionModule,
            component.repositoryProvider,
            component.contextProvider,
            component.preferencesProvider,
            component.dispatcherProvider,
            6
        )
        val pagingProvider = CombinedFactory(
            pagingModule, pagingFactory, component.schedulerProvider, component.analyticsProvider, 4
        )
        val screenPagingProvider = BoundFactory(mainScreenModule, component.schedulerProvider, pagingFactory, 17)
        val screenEditorProvider = BoundFactory(mainScreenModule, editorFactory, component.schedulerProvider, 15)
        // screenContextProvider exists only to feed screenAnalyticsProvider.
        val screenContextProvider = ProviderCache.of(SimpleFactory(mainScreenModule, component.contextProvider, 11))
        val screenAnalyticsProvider = ProviderCache.of(
            CombinedFactory(
                mainScreenModule, component.schedulerProvider, screenContextProvider, component.analyticsProvider, 8
            )
        )
        val screenCallbackProvider = ProviderCache.of(SingleFactory(mainScreenModule, 1))
        val screenStateProvider = ProviderCache.of(DerivedFactory(mainScreenModule, component.dispatcherProvider, 5))
        val screenItemsProvider = BoundFactory(mainScreenModule, itemsFactory, component.schedulerProvider, 14)
        // defaultsFactory is shared by screenDefaultsProvider and detailItemsProvider.
        val defaultsFactory = CompositeFactory(
            defaultsModule,
            component.repositoryProvider,
            component.contextProvider,
            component.preferencesProvider,
            component.dispatcherProvider,
            10
        )
        val screenDefaultsProvider = BoundFactory(mainScreenModule, defaultsFactory, component.schedulerProvider, 13)
        val formatterFactory = GroupedFactory(
            mainScreenModule,
            component.repositoryProvider,
            component.preferencesProvider,
            component.contextProvider,
            component.dispatcherProvider,
            component.formatterProvider,
            4
        )
        val screenFormatterProvider = CombinedFactory(
            mainScreenModule, component.schedulerProvider, formatterFactory, component.analyticsProvider, 7
        )
        // mainEditorProvider is reached only through screenMainEditorProvider.
        val mainEditorProvider = ProviderCache.of(
            CompositeFactory(
                mainEditorModule,
                component.preferencesProvider,
                component.repositoryProvider,
                component.dispatcherProvider,
                component.contextProvider,
                19
            )
        )
        val screenMainEditorProvider = BoundFactory(
            mainScreenModule, component.schedulerProvider, mainEditorProvider, 16
        )
        // Combines the nine mainScreenModule providers built above; each must already exist here,
        // which fixes the order of the declarations before it.
        val screenFactory = ModuleFactory(
            mainScreenModule,
            screenPagingProvider,
            screenEditorProvider,
            screenAnalyticsProvider,
            screenCallbackProvider,
            screenStateProvider,
            screenItemsProvider,
            screenDefaultsProvider,
            screenFormatterProvider,
            screenMainEditorProvider
        )
        // Joins screenFactory with the shared detailsFactory; screenStateProvider is also exported
        // on its own as mainScreenStateProvider.
        val mainScreenProvider = ProviderCache.of(
            AggregateFactory(
                mainScreenModule, detailsFactory, component.schedulerProvider, screenFactory, component.analyticsProvider
            )
        )
        val detailItemsProvider = CombinedFactory(
            detailItemsModule, defaultsFactory, component.schedulerProvider, component.analyticsProvider, 13
        )
        val summaryProvider = BoundFactory(summaryModule, editorFactory, component.schedulerProvider, 24)
        // editorStateFactory and editorStateProvider are the only places that use
        // component.clockProvider.
        val editorStateFactory = CompositeFactory(
            editorStateModule,
            component.repositoryProvider,
            component.dispatcherProvider,
            component.preferencesProvider,
            component.clockProvider,
            27
        )
        // editorClockProvider is passed only into editorStateProvider.
        val editorClockProvider = DirectFactory(editorStateModule, 24)
        val editorStateProvider = AggregateFactory(
            editorStateModule,
            editorStateFactory,
            editorClockProvider,
            component.analyticsProvider,
            component.clockProvider,
            9
        )

        // Only these eleven providers leave the call, and the intermediate factories are reachable
        // only through them. Property and local names do not line up one to one: listItemsProvider
        // gets itemsProvider and detailsItemsProvider gets detailItemsProvider.
        dependencies.listProvider = listProvider
        dependencies.detailsProvider = detailsProvider
        dependencies.listItemsProvider = itemsProvider
        dependencies.editorProvider = editorProvider
        dependencies.filterProvider = filterProvider
        dependencies.pagingProvider = pagingProvider
        dependencies.mainScreenProvider = mainScreenProvider
        dependencies.mainScreenStateProvider = screenStateProvider
        dependencies.detailsItemsProvider = detailItemsProvider
        dependencies.summaryProvider = summaryProvider
        dependencies.editorStateProvider = editorStateProvider
        return dependencies
    }
}
