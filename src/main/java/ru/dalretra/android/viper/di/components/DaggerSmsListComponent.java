/*
 * Builds the object graph for the SMS list screen. The Builder collects an activity module, an
 * optional list module and a parent ApplicationComponent. initialize then creates a chain of
 * providers, each after the providers it takes as input. The presenter, view output, router,
 * router input, interactor output, interactor and interactor input are wrapped in DoubleCheck, so
 * each is created once per component and shared. Repositories and schedulers are fetched from the
 * parent component through small adapter providers that reject null. The two inject methods give a
 * fragment its view output and give a presenter its router input and interactor input.
 */
package ru.dalretra.android.viper.di.components;

import android.support.v4.app.FragmentActivity;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import ru.dalretra.android.viper.base.BaseFragment;
import ru.dalretra.android.viper.base.BaseFragment_MembersInjector;
import ru.dalretra.android.viper.base.BasePresenter;
import ru.dalretra.android.viper.base.BasePresenter_MembersInjector;
import ru.dalretra.android.viper.di.modules.FragmentActivityModule;
import ru.dalretra.android.viper.di.modules.FragmentActivityModule_ProvideFragmentActivityFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule;
import ru.dalretra.android.viper.di.modules.SmsListModule_ProvideSmsListInteractorInputFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule_ProvideSmsListInteractorOutputFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule_ProvideSmsListPresenterFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule_ProvideSmsListViewOutputFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule_ProvideSmsRouterInputFactory;
import ru.dalretra.android.viper.domain.SendEmailService_Factory;
import ru.dalretra.android.viper.domain.repository.FormatRepository;
import ru.dalretra.android.viper.domain.repository.SmsRepository;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory_Factory;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractorInput;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractorOutput;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor_Factory;
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;
import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsListRouterInput;
import ru.dalretra.android.viper.modules.smslist.SmsListRouter_Factory;
import ru.dalretra.android.viper.modules.smslist.SmsListViewInput;
import ru.dalretra.android.viper.modules.smslist.SmsListViewOutput;

public final class DaggerSmsListComponent implements SmsListComponent {
  /**
   * Assigned in initialize from provideSmsListViewOutputProvider and used only by
   * inject(BaseFragment).
   */
  private MembersInjector<BaseFragment<SmsListViewOutput>> baseFragmentOfSmsListViewOutputMembersInjector;

  /**
   * Assigned last in initialize because it needs both the router input and the interactor input
   * chains; used only by inject(BasePresenter).
   */
  private MembersInjector<BasePresenter<SmsListViewInput, SmsListRouterInput, SmsListInteractorInput>> basePresenterOfSmsListViewInputAndSmsListRouterInputAndSmsListInteractorInputMembersInjector;

  /**
   * Not wrapped in DoubleCheck, so each get calls the module's provideFragmentActivity again.
   */
  private Provider<FragmentActivity> provideFragmentActivityProvider;

  /**
   * One cached presenter per component; the view output and the interactor output are both derived
   * from it, so the view and the interactor report to the same presenter instance.
   */
  private Provider<SmsListPresenter> provideSmsListPresenterProvider;

  private Provider<SmsListViewOutput> provideSmsListViewOutputProvider;

  private Provider<SmsListRouter> smsListRouterProvider;

  private Provider<SmsListRouterInput> provideSmsRouterInputProvider;

  private Provider<SmsListInteractorOutput> provideSmsListInteractorOutputProvider;

  /**
   * Adapter over the parent component; it holds no cache of its own, so each get calls
   * smsRepository() again.
   */
  private Provider<SmsRepository> smsRepositoryProvider;

  private Provider<FormatRepository> formatRepositoryProvider;

  /**
   * Unlike the module-backed bindings, this one is not wrapped in DoubleCheck.
   */
  private Provider<ParseSmsServiceFactory> parseSmsServiceFactoryProvider;

  /**
   * Has the same type as uiSchedulerProvider; the two differ only in which parent method they
   * call. Swapping them would swap the schedulers the interactor receives for each role.
   */
  private Provider<Scheduler> smsSchedulerProvider;

  private Provider<Scheduler> uiSchedulerProvider;

  private Provider<SmsListInteractor> smsListInteractorProvider;

  private Provider<SmsListInteractorInput> provideSmsListInteractorInputProvider;

  /**
   * Reached only through Builder.build, which has already ensured that the required inputs are
   * set; the assert runs only when assertions are enabled.
   */
  private DaggerSmsListComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters because each create call captures the provider references as
   * they are at that moment. For example, provideSmsListViewOutputProvider needs
   * provideSmsListPresenterProvider assigned first, or it would capture null.
   */
  private void initialize(final Builder builder) {
    this.provideFragmentActivityProvider =
        FragmentActivityModule_ProvideFragmentActivityFactory.create(builder.fragmentActivityModule);
    this.provideSmsListPresenterProvider =
        DoubleCheck.provider(
            SmsListModule_ProvideSmsListPresenterFactory.create(builder.smsListModule));
    this.provideSmsListViewOutputProvider =
        DoubleCheck.provider(
            SmsListModule_ProvideSmsListViewOutputFactory.create(
                builder.smsListModule, provideSmsListPresenterProvider));
    // Must follow the view output provider, which it captures.
    this.baseFragmentOfSmsListViewOutputMembersInjector =
        BaseFragment_MembersInjector.create(provideSmsListViewOutputProvider);
    this.smsListRouterProvider =
        DoubleCheck.provider(SmsListRouter_Factory.create(provideFragmentActivityProvider));
    this.provideSmsRouterInputProvider =
        DoubleCheck.provider(
            SmsListModule_ProvideSmsRouterInputFactory.create(
                builder.smsListModule, smsListRouterProvider));
    this.provideSmsListInteractorOutputProvider =
        DoubleCheck.provider(
            SmsListModule_ProvideSmsListInteractorOutputFactory.create(
                builder.smsListModule, provideSmsListPresenterProvider));
    // These four adapters read the parent component lazily, on each get, not while the component
    // is being built.
    this.smsRepositoryProvider = new SmsRepositoryProvider(builder.applicationComponent);
    this.formatRepositoryProvider = new FormatRepositoryProvider(builder.applicationComponent);
    this.parseSmsServiceFactoryProvider =
        ParseSmsServiceFactory_Factory.create(formatRepositoryProvider);
    this.smsSchedulerProvider = new SmsSchedulerProvider(builder.applicationComponent);
    this.uiSchedulerProvider = new UiSchedulerProvider(builder.applicationComponent);
    // SendEmailService_Factory.create() takes no inputs, so that dependency is independent of both
    // the list module and the parent component.
    this.smsListInteractorProvider =
        DoubleCheck.provider(
            SmsListInteractor_Factory.create(
                provideSmsListInteractorOutputProvider,
                smsRepositoryProvider,
                parseSmsServiceFactoryProvider,
                SendEmailService_Factory.create(),
                smsSchedulerProvider,
                uiSchedulerProvider));
    // Exposes the single cached interactor as its input interface; it is built after
    // smsListInteractorProvider, which it wraps.
    this.provideSmsListInteractorInputProvider =
        DoubleCheck.provider(
            SmsListModule_ProvideSmsListInteractorInputFactory.create(
                builder.smsListModule, smsListInteractorProvider));
    this.basePresenterOfSmsListViewInputAndSmsListRouterInputAndSmsListInteractorInputMembersInjector =
        BasePresenter_MembersInjector.create(
            provideSmsRouterInputProvider, provideSmsListInteractorInputProvider);
  }

  @Override
  public FragmentActivity fragmentActivity() {
    // Each call reaches the module through the uncached provider.
    return provideFragmentActivityProvider.get();
  }

  /**
   * Within one component, every injected fragment receives the same view output instance, because
   * its provider is cached.
   */
  @Override
  public void inject(BaseFragment<SmsListViewOutput> smsListFragment) {
    baseFragmentOfSmsListViewOutputMembersInjector.injectMembers(smsListFragment);
  }

  /**
   * Repeated calls on one component supply the same router input and interactor input instances,
   * since both providers are cached.
   */
  @Override
  public void inject(
      BasePresenter<SmsListViewInput, SmsListRouterInput, SmsListInteractorInput>
          smsListPresenter) {
    basePresenterOfSmsListViewInputAndSmsListRouterInputAndSmsListInteractorInputMembersInjector
        .injectMembers(smsListPresenter);
  }

  /**
   * Each setter rejects null at once with a NullPointerException. build then checks the inputs
   * that are required.
   */
  public static final class Builder {
    private SmsListModule smsListModule;

    private ApplicationComponent applicationComponent;

    private FragmentActivityModule fragmentActivityModule;

    private Builder() {}

    /**
     * The activity module and the application component are required, and a missing one throws
     * IllegalStateException. The list module falls back to a default instance. The activity module
     * is checked first, so if both are missing, the message names FragmentActivityModule.
     */
    public SmsListComponent build() {
      if (fragmentActivityModule == null) {
        throw new IllegalStateException(
            FragmentActivityModule.class.getCanonicalName() + " must be set");
      }
      if (smsListModule == null) {
        this.smsListModule = new SmsListModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSmsListComponent(this);
    }

    public Builder fragmentActivityModule(FragmentActivityModule fragmentActivityModule) {
      this.fragmentActivityModule = Preconditions.checkNotNull(fragmentActivityModule);
      return this;
    }

    public Builder smsListModule(SmsListModule smsListModule) {
      this.smsListModule = Preconditions.checkNotNull(smsListModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }

  /**
   * Each get calls the parent's smsRepository() and throws NullPointerException with the given
   * message if the result is null.
   */
  private static class SmsRepositoryProvider implements Provider<SmsRepository> {
    private final ApplicationComponent applicationComponent;

    SmsRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public SmsRepository get() {
      return Preconditions.checkNotNull(
          applicationComponent.smsRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern as SmsRepositoryProvider, over formatRepository().
   */
  private static class FormatRepositoryProvider implements Provider<FormatRepository> {
    private final ApplicationComponent applicationComponent;

    FormatRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public FormatRepository get() {
      return Preconditions.checkNotNull(
          applicationComponent.formatRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Calls smsScheduler() on the parent; this scheduler feeds smsSchedulerProvider.
   */
  private static class SmsSchedulerProvider implements Provider<Scheduler> {
    private final ApplicationComponent applicationComponent;

    SmsSchedulerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(
          applicationComponent.smsScheduler(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Calls uiScheduler() on the parent; this scheduler feeds uiSchedulerProvider.
   */
  private static class UiSchedulerProvider implements Provider<Scheduler> {
    private final ApplicationComponent applicationComponent;

    UiSchedulerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(
          applicationComponent.uiScheduler(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
