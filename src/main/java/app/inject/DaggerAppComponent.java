package app.inject;

import mvp.BasePresenter;
import mvp.MvpFragment;
import mvp.MvpFragmentInjector;
import mvp.PresenterInjector;
import ru.dalretra.android.domain.sms.SmsMessageSource;
import ru.dalretra.android.domain.sms.SmsTransactionFinder;
import ru.dalretra.android.viper.di.modules.FragmentActivityHolder;
import ru.dalretra.android.viper.di.modules.FragmentManagerFactory;
import ru.dalretra.android.viper.di.modules.SmsListInteractorFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule;
import ru.dalretra.android.viper.di.modules.SmsListPresenterBinder;
import ru.dalretra.android.viper.di.modules.SmsListPresenterFactory;
import ru.dalretra.android.viper.di.modules.SmsListPresenterProvider;
import ru.dalretra.android.viper.di.modules.SmsListViewProvider;
import ru.dalretra.android.viper.modules.smslist.SmsFragmentFactory;
import ru.dalretra.android.viper.modules.smslist.SmsInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsInteractorFactory;
import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsPresenter;
import scheduling.Scheduler;
import sms.SmsFilterFactory;

/**
 * Hand-wired factory for SmsListInjector. It takes its app-wide services from an existing
 * AppComponent.
 */
public abstract class DaggerAppComponent {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AppComponent appComponent;

        private FragmentActivityHolder fragmentActivityHolder;

        private SmsListModule smsListModule;

        public Builder withSmsListModule(FragmentActivityHolder fragmentActivityHolder) {
            // Rejects a null holder here, so a missing one fails when it is set rather than later.
            this.fragmentActivityHolder = (FragmentActivityHolder) dagger.internal.Preconditions.checkNotNull(fragmentActivityHolder);
            return this;
        }

        public Builder withSmsModule(SmsListModule smsListModule) {
            this.smsListModule = (SmsListModule) dagger.internal.Preconditions.checkNotNull(smsListModule);
            return this;
        }

        public Builder withAppComponent(AppComponent appComponent) {
            this.appComponent = (AppComponent) dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * The holder and the AppComponent are required. The module is optional and defaults to a
         * new SmsListModule. Each call makes a separate component with its own cached objects.
         */
        public SmsListInjector build() {
            dagger.internal.Preconditions.checkBuilderRequirement(this.fragmentActivityHolder, FragmentActivityHolder.class);
            // Only the module has a default; the other two inputs cannot be made here.
            if (this.smsListModule == null) {
                this.smsListModule = new SmsListModule();
            }
            dagger.internal.Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new SmsComponentImpl(this.fragmentActivityHolder, this.smsListModule, this.appComponent);
        }

        private Builder() {
        }
    }

    private static final class SmsComponentImpl implements SmsListInjector {

        private final SmsComponentImpl smsComponentImpl = this;

        private final FragmentActivityHolder activityHolderModule;

        private javax.inject.Provider presenterSourceProvider;

        private javax.inject.Provider rateSyncManagementProvider;

        private javax.inject.Provider fragmentManagerProvider;

        private javax.inject.Provider smsFragmentProvider;

        private javax.inject.Provider smsListPresenterProvider;

        private javax.inject.Provider smsListPresenterBinderProvider;

        private javax.inject.Provider smsTransactionFinderProvider;

        private javax.inject.Provider smsMessageSourceProvider;

        private javax.inject.Provider smsFilterProvider;

        private javax.inject.Provider smsServiceProvider;

        private javax.inject.Provider smsSettingsProvider;

        private javax.inject.Provider smsListInteractorProvider;

        private javax.inject.Provider smsListViewProvider;

        // Scoped providers are wrapped so that each is created once per component.
        private void initialize(FragmentActivityHolder fragmentActivityHolder, SmsListModule smsListModule, AppComponent appComponent) {
            this.presenterSourceProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterProvider.create(smsListModule));
            this.rateSyncManagementProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterFactory.create(smsListModule, this.presenterSourceProvider));
            // Not wrapped, so each get() asks the holder again instead of keeping the first
            // result.
            this.fragmentManagerProvider = FragmentManagerFactory.create(fragmentActivityHolder);
            this.smsFragmentProvider = dagger.internal.DoubleCheck.provider(SmsFragmentFactory.newInstance(this.fragmentManagerProvider));
            this.smsListPresenterProvider = dagger.internal.DoubleCheck.provider(SmsListInteractorFactory.create(smsListModule, this.smsFragmentProvider));
            this.smsListPresenterBinderProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterBinder.create(smsListModule, this.presenterSourceProvider));
            // App-level providers are not wrapped here; each get() reads the AppComponent again,
            // which keeps any caching that graph does.
            this.smsTransactionFinderProvider = new SmsRepositoryProvider(appComponent);
            this.smsMessageSourceProvider = new SmsSourceProvider(appComponent);
            this.smsFilterProvider = SmsFilterFactory.create(this.smsMessageSourceProvider);
            this.smsServiceProvider = new SmsServiceProvider(appComponent);
            this.smsSettingsProvider = new SmsSettingsProvider(appComponent);
            // The interactor depends on five providers, so all five must already be assigned.
            this.smsListInteractorProvider = dagger.internal.DoubleCheck.provider(SmsInteractorFactory.newInstance(this.smsListPresenterBinderProvider, this.smsTransactionFinderProvider, this.smsFilterProvider, this.smsServiceProvider, this.smsSettingsProvider));
            this.smsListViewProvider = dagger.internal.DoubleCheck.provider(SmsListViewProvider.create(smsListModule, this.smsListInteractorProvider));
        }

        private MvpFragment injectFragmentDependencies(MvpFragment mvpFragment) {
            // Uses the presenter factory built from presenterSourceProvider; since it is wrapped,
            // every fragment injected by this component gets the same presenter.
            MvpFragmentInjector.setPresenter(mvpFragment, (SmsPresenter) this.rateSyncManagementProvider.get());
            return mvpFragment;
        }

        private BasePresenter injectViewDependencies(BasePresenter basePresenter) {
            // The router and interactor come from wrapped providers, so repeated injection gives
            // the same objects for this component's whole life.
            PresenterInjector.setRouter(basePresenter, (SmsListRouter) this.smsListPresenterProvider.get());
            PresenterInjector.setInteractor(basePresenter, (SmsInteractor) this.smsListViewProvider.get());
            return basePresenter;
        }

        @Override
        public void injectSmsListView(BasePresenter basePresenter) {
            injectViewDependencies(basePresenter);
        }

        @Override
        public void injectSmsFragment(MvpFragment mvpFragment) {
            injectFragmentDependencies(mvpFragment);
        }

        private SmsComponentImpl(FragmentActivityHolder fragmentActivityHolder, SmsListModule smsListModule, AppComponent appComponent) {
            this.activityHolderModule = fragmentActivityHolder;
            initialize(fragmentActivityHolder, smsListModule, appComponent);
        }

        private static final class SmsRepositoryProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsRepositoryProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            /**
             * Rejects a null from the AppComponent at first use rather than passing it on.
             */
            @Override
            public SmsTransactionFinder get() {
                return (SmsTransactionFinder) dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getSmsFilterRepository());
            }
        }

        private static final class SmsSourceProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsSourceProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public SmsMessageSource get() {
                return (SmsMessageSource) dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getSmsRepository());
            }
        }

        private static final class SmsServiceProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsServiceProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            /**
             * Backed by getHttpService; SmsSettingsProvider uses getOkHttpClient. Both return Scheduler,
             * so keep them distinct when rewiring.
             */
            @Override
            public Scheduler get() {
                return (Scheduler) dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getHttpService());
            }
        }

        private static final class SmsSettingsProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsSettingsProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Scheduler get() {
                return (Scheduler) dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getOkHttpClient());
            }
        }
    }
}
