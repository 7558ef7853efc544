/*
 * Builds, for one navigation context, a holder of screen factories and providers. invoke first
 * creates a coroutine scope on Dispatchers.Main.immediate tied to that context. Every module
 * instance is then built on this scope. Factories are composed from a module plus providers from
 * the application component's root, and some are wrapped with ScopedProviders.memoize before they
 * are passed on. Intermediate factories such as interactorFactory, coreFactory and
 * sharedSourceFactory feed several outputs. At the end eight holder fields are assigned. Each call
 * produces a new scope, new modules and a new holder.
 */
package ru.dalretra.android.presentation.view.mainscreen

import java.util.Collections
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.CoreSubcomponentFactory
import ru.dalretra.android.presentation.subcomponents.DetailsSubcomponentFactory
import ru.dalretra.android.presentation.subcomponents.ListSubcomponentFactory
import ru.dalretra.android.presentation.subcomponents.ScreenSubcomponentFactory
import unnamed.AggregateProviderFactory
import unnamed.BoundProviderFactory
import unnamed.ChainedProviderFactory
import unnamed.CommonUtils
import unnamed.CompositeProviderFactory
import unnamed.FeatureScreenModule
import unnamed.FlaggedScreenModule
import unnamed.GroupProviderFactory
import unnamed.IndexedDataModule
import unnamed.IndexedModule
import unnamed.LinkedProviderFactory
import unnamed.MultiProviderFactory
import unnamed.NavigationContext
import unnamed.PairProviderFactory
import unnamed.ProviderAdapter
import unnamed.ProviderSet
import unnamed.QuadFactory
import unnamed.QuadProviderFactory
import unnamed.ScopedProviders
import unnamed.ScopedScreenModule
import unnamed.ScreenModule
import unnamed.SelectorFactory
import unnamed.SeptetFactory
import unnamed.SharedScreenModule
import unnamed.SingleProviderFactory
import unnamed.SubcomponentHolder
import unnamed.TripleProviderFactory
import unnamed.VariantScreenModule

// Builds the screen subcomponents bound to the given navigation context
internal class MainActivityOnCreateClosure4x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    (NavigationContext) -> SubcomponentHolder {

    /**
     * All wiring is local to this call. Nothing from an earlier call is reused, apart from the
     * root providers of the shared app component.
     */
    override fun invoke(navigationContext: NavigationContext): SubcomponentHolder {
        // Every module below receives this one scope, so all screens built from one holder share
        // the context and Dispatchers.Main.immediate.
        val scope = CommonUtils.createScope(null, 1, null, Dispatchers.Main.immediate, navigationContext)
        val holder = SubcomponentHolder()
        val component = DalreTra.instance.appComponent
        // Modules of the same type are created as separate instances. For example, ScreenModule
        // backs both mainModule and secondFeatureModule, and FlaggedScreenModule backs three
        // modules, so factories on different modules do not share module state.
        val mainModule = ScreenModule(scope)
        val secondModule = FlaggedScreenModule(scope, false)
        val thirdModule = VariantScreenModule(scope, 2)
        val fourthModule = ScopedScreenModule(scope)
        val fifthModule = FlaggedScreenModule(scope, false)
        val sharedModule = VariantScreenModule(scope, 0)
        val routingModule = ScopedScreenModule(scope)
        val dataModule = SharedScreenModule(scope)
        val firstFeatureModule = FeatureScreenModule(scope)
        val secondFeatureModule = ScreenModule(scope)
        val thirdFeatureModule = FlaggedScreenModule(scope, false)
        val setModule = FeatureScreenModule(scope)
        val root = component.root
        // indexModule feeds only thirdSourceProvider, and dataSourceModule feeds
        // sharedSourceFactory, dataSourceProvider and preferencesSourceProvider.
        val indexModule = IndexedModule(8)
        val dataSourceModule = IndexedDataModule(2)
        // Consumed only by mainScreenFactory.
        val selectorFactory = SelectorFactory(
            0, root.userFactory, root.contextFactory, root.dispatchersProvider, root.mainViewModelProvider, mainModule
        )
        // This memoized factory is consumed by interactorFactory and by aggregateProvider.
        val sharedSourceProvider = ScopedProviders.memoize(
            QuadFactory(setModule, root.instrumentsProvider, root.accountsProvider, root.mainViewModelProvider, 16)
        )
        // Consumed by coreFactory and by mainDetailsFactory. The second details factory takes
        // secondSourceProvider in this position instead.
        val interactorFactory = SeptetFactory(
            mainModule, root.userFactory, root.accountsProvider, sharedSourceProvider,
            root.tagsFactory, root.contextFactory, root.dispatchersProvider, 3
        )
        // Feeds mainScreenFactory, mainDetailsProvider and secondDetailsProvider, so all three
        // main and second screen outputs depend on it.
        val coreFactory = CoreSubcomponentFactory(
            mainModule, interactorFactory, root.dispatchersProvider, root.schedulerProvider, 1
        )
        val listFactory = ListSubcomponentFactory(
            2, root.userFactory, root.preferencesProvider, root.syncProvider, root.mainViewModelProvider, mainModule
        )
        val firstSetProvider = ProviderAdapter(root.transactionSourceProvider, 15)
        val secondSetProvider = ProviderAdapter(root.reminderSourceProvider, 17)
        // The capacity of two matches the two adapters added next. Both sets below use the same
        // empty list as their second argument.
        val firstSetItems = ArrayList<Any>(2)
        val noCollections = Collections.emptyList<Any>()
        firstSetItems.add(firstSetProvider)
        firstSetItems.add(secondSetProvider)
        // Groups the transaction and reminder sources for firstSetConsumer.
        val firstSet = ProviderSet(firstSetItems, noCollections)
        val firstSetConsumer = ScopedProviders.memoize(
            PairProviderFactory(setModule, firstSet, root.schedulerProvider, 11)
        )
        val thirdSetProvider = ProviderAdapter(root.budgetSourceProvider, 16)
        val fourthSetProvider = ProviderAdapter(root.forecastSourceProvider, 14)
        val secondSetItems = ArrayList<Any>(2)
        secondSetItems.add(thirdSetProvider)
        secondSetItems.add(fourthSetProvider)
        // Groups the budget and forecast sources for secondSetConsumer, which also takes the plan,
        // planner and reminder providers.
        val secondSet = ProviderSet(secondSetItems, noCollections)
        val secondSetConsumer = ScopedProviders.memoize(
            MultiProviderFactory(
                setModule, secondSet, root.planSourceProvider, root.plannerProvider,
                root.reminderProvider, root.userFactory, root.schedulerProvider
            )
        )
        // Joins both set consumers with the calendar provider. Its only consumer is
        // aggregateProvider.
        val combinedProvider = ScopedProviders.memoize(
            QuadProviderFactory(
                setModule, firstSetConsumer, secondSetConsumer, root.calendarProvider, root.schedulerProvider, 11
            )
        )
        // The end of the set chain. It also takes sharedSourceProvider and reaches the holder only
        // through mainScreenFactory.
        val aggregateProvider = ScopedProviders.memoize(
            CompositeProviderFactory(
                setModule, combinedProvider, root.plannerProvider, root.dispatchersProvider,
                root.userFactory, sharedSourceProvider, root.resourcesProvider, root.schedulerProvider
            )
        )
        // Starts a chain of three: formatProvider feeds detailsProvider, which feeds
        // linkedProvider, which feeds mainScreenFactory.
        val formatProvider = TripleProviderFactory(mainModule, root.formatterFactory, root.currencyProvider, 21)
        val detailsProvider = MultiProviderFactory(
            mainModule, root.userFactory, root.merchantProvider, formatProvider,
            root.databaseProvider, root.mainViewModelProvider, 11
        )
        val linkedProvider = LinkedProviderFactory(
            mainModule, detailsProvider, root.contextFactory, root.mainViewModelProvider, 8
        )
        // Becomes holder.mainScreen. It gathers the selector, core, list, aggregate and linked
        // factories on mainModule.
        val mainScreenFactory = ScreenSubcomponentFactory(
            mainModule, selectorFactory, coreFactory, listFactory, aggregateProvider,
            linkedProvider, root.schedulerProvider, root.routerFactory, root.analyticsFactory
        )
        // Wrapped by mainDetailsProvider together with coreFactory. The wrapper, not this factory,
        // is what the holder stores.
        val mainDetailsFactory = DetailsSubcomponentFactory(
            mainModule, root.userFactory, root.dispatchersProvider, root.routerFactory,
            root.resourcesProvider, interactorFactory, root.mainViewModelProvider, root.schedulerProvider, 0
        )
        val mainDetailsProvider = MultiProviderFactory(
            mainModule, mainDetailsFactory, coreFactory, root.routerFactory,
            root.resourcesProvider, root.schedulerProvider, 12
        )
        // secondSourceProvider serves two paths: the second screen chain (secondLinkedProvider,
        // then secondScreenProvider) and secondDetailsFactory.
        val secondSourceProvider = TripleProviderFactory(secondModule, root.userFactory, root.resourcesProvider, 22)
        val secondLinkedProvider = LinkedProviderFactory(
            secondModule, secondSourceProvider, root.companyProvider, root.mainViewModelProvider, 9
        )
        val secondScreenProvider = LinkedProviderFactory(secondModule, secondLinkedProvider, root.schedulerProvider, 10)
        val secondDetailsFactory = DetailsSubcomponentFactory(
            secondModule, root.userFactory, root.dispatchersProvider, root.routerFactory,
            root.resourcesProvider, secondSourceProvider, root.mainViewModelProvider, root.schedulerProvider, 1
        )
        val secondDetailsProvider = MultiProviderFactory(
            secondModule, secondDetailsFactory, coreFactory, root.routerFactory,
            root.resourcesProvider, root.schedulerProvider, 13
        )
        // The fourth screen path is a source on fourthModule wrapped by a linked factory that adds
        // the resources provider.
        val fourthSourceProvider = MultiProviderFactory(
            fourthModule, root.userFactory, root.notificationFactory, root.connectivityProvider,
            root.dispatchersProvider, root.companyProvider, 16
        )
        val fourthScreenProvider = LinkedProviderFactory(fourthModule, fourthSourceProvider, root.resourcesProvider, 14)
        // The fifth screen path wraps the source directly with a pair factory and adds no other
        // root provider.
        val fifthSourceProvider = TripleProviderFactory(fifthModule, root.mainViewModelProvider, root.userFactory, 25)
        val fifthScreenProvider = PairProviderFactory(fifthModule, fifthSourceProvider, 27)
        // This source is built on indexModule, while its wrapper on the next line uses
        // thirdModule.
        val thirdSourceProvider = QuadProviderFactory(
            indexModule, root.userFactory, root.notificationFactory, root.mainViewModelProvider,
            root.dispatchersProvider, 29
        )
        val thirdScreenProvider = LinkedProviderFactory(thirdModule, thirdSourceProvider, root.resourcesProvider, 7)
        // Not memoized here. It is passed to firstFeatureProvider, secondFeatureProvider and
        // sharedComponentProvider.
        val sharedSourceFactory = QuadProviderFactory(
            dataSourceModule, root.contextFactory, root.dispatchersProvider, root.mainViewModelProvider,
            root.userFactory, 8
        )
        val routingProvider = ScopedProviders.memoize(PairProviderFactory(routingModule, root.routerFactory, 9))
        // dataSourceProvider and preferencesSourceProvider both sit on dataSourceModule and feed
        // repositoryProvider, which repositoryChainProvider then wraps with the resources and
        // router providers.
        val dataSourceProvider = QuadFactory(
            dataSourceModule, root.formatterFactory, root.currencyProvider, root.connectivityProvider, 13
        )
        val preferencesSourceProvider = ProviderAdapter(dataSourceModule, root.preferencesProvider, 9)
        val repositoryProvider = ScopedProviders.memoize(
            AggregateProviderFactory(
                dataModule, root.userFactory, root.mainViewModelProvider, root.contextFactory,
                dataSourceProvider, preferencesSourceProvider, root.dispatchersProvider, root.profileProvider
            )
        )
        val repositoryChainProvider = ScopedProviders.memoize(
            ChainedProviderFactory(dataModule, repositoryProvider, root.resourcesProvider, root.routerFactory, 14)
        )
        val firstFeatureProvider = ScopedProviders.memoize(
            PairProviderFactory(firstFeatureModule, sharedSourceFactory, 8)
        )
        val secondFeatureProvider = ScopedProviders.memoize(
            PairProviderFactory(secondFeatureModule, sharedSourceFactory, 10)
        )
        // Built from its module alone, with no root provider.
        val thirdFeatureProvider = ScopedProviders.memoize(SingleProviderFactory(thirdFeatureModule, 3))
        // Combines routing, the repository chain and the three feature providers. Its only
        // consumer is sharedComponentProvider.
        val sharedGroupProvider = ScopedProviders.memoize(
            GroupProviderFactory(
                sharedModule, routingProvider, repositoryChainProvider, firstFeatureProvider,
                secondFeatureProvider, thirdFeatureProvider, 5
            )
        )
        val sharedComponentProvider = ScopedProviders.memoize(
            BoundProviderFactory(sharedModule, sharedSourceFactory, sharedGroupProvider, 19)
        )
        // Only these eight values are stored in the holder. Every other factory above is reachable
        // only through them.
        holder.mainScreen = mainScreenFactory
        holder.mainDetails = mainDetailsProvider
        holder.secondScreen = secondScreenProvider
        holder.secondDetails = secondDetailsProvider
        holder.fourthScreen = fourthScreenProvider
        holder.fifthScreen = fifthScreenProvider
        holder.thirdScreen = thirdScreenProvider
        holder.sharedComponent = sharedComponentProvider
        return holder
    }
}
