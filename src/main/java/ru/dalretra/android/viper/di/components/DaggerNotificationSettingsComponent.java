/*
 * Dagger-built component for the notification settings screen. It wires a fragment's view output
 * and a presenter's router and interactor, and draws notification preferences from a parent
 * ApplicationComponent. initialize builds the providers in dependency order; the two inject
 * methods then fill fields on objects handed in by the caller. The presenter, view output and
 * interactor input are memoised per component, while the fragment activity, interactor and router
 * providers are not.
 */
package ru.dalretra.android.viper.di.components;

import android.support.v4.app.FragmentActivity;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.base.BaseFragment;
import ru.dalretra.android.viper.base.BaseFragment_MembersInjector;
import ru.dalretra.android.viper.base.BasePresenter;
import ru.dalretra.android.viper.base.BasePresenter_MembersInjector;
import ru.dalretra.android.viper.data.preferences.NotificationPreferences;
import ru.dalretra.android.viper.di.modules.FragmentActivityModule;
import ru.dalretra.android.viper.di.modules.FragmentActivityModule_ProvideFragmentActivityFactory;
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule;
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule_ProvideNotificationSettingsInteractorInputFactory;
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule_ProvideNotificationSettingsPresenterFactory;
import ru.dalretra.android.viper.di.modules.NotificationSettingsModule_ProvideNotificationSettingsViewOutputFactory;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractor;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorInput;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractor_Factory;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsPresenter;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsRouter;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsRouter_Factory;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsView;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsViewOutput;

public final class DaggerNotificationSettingsComponent implements NotificationSettingsComponent {
  /**
   * Unwrapped, so every fragmentActivity call runs the module's provide method again.
   */
  private Provider<FragmentActivity> provideFragmentActivityProvider;

  private Provider<NotificationSettingsPresenter> provideNotificationSettingsPresenterProvider;

  private Provider<NotificationSettingsViewOutput> provideNotificationSettingsViewOutputProvider;

  private MembersInjector<BaseFragment<NotificationSettingsViewOutput>> baseFragmentOfNotificationSettingsViewOutputMembersInjector;

  private Provider<NotificationPreferences> notificationSettingsProvider;

  private Provider<NotificationSettingsInteractor> notificationSettingsInteractorProvider;

  private Provider<NotificationSettingsInteractorInput> provideNotificationSettingsInteractorInputProvider;

  private MembersInjector<BasePresenter<NotificationSettingsView, NotificationSettingsRouter, NotificationSettingsInteractorInput>> basePresenterOfNotificationSettingsViewAndNotificationSettingsRouterAndNotificationSettingsInteractorInputMembersInjector;

  private DaggerNotificationSettingsComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.provideFragmentActivityProvider = FragmentActivityModule_ProvideFragmentActivityFactory.create(builder.fragmentActivityModule);

    // Memoised, so every consumer of this component sees one presenter. The view output provider
    // below is built from it and therefore must be assigned after it.
    this.provideNotificationSettingsPresenterProvider = DoubleCheck.provider(NotificationSettingsModule_ProvideNotificationSettingsPresenterFactory.create(builder.notificationSettingsModule));

    // Also memoised, so each fragment injected through this component gets the same view output
    // object in its output field.
    this.provideNotificationSettingsViewOutputProvider = DoubleCheck.provider(NotificationSettingsModule_ProvideNotificationSettingsViewOutputFactory.create(builder.notificationSettingsModule, provideNotificationSettingsPresenterProvider));

    this.baseFragmentOfNotificationSettingsViewOutputMembersInjector = BaseFragment_MembersInjector.create(provideNotificationSettingsViewOutputProvider);

    // Reads preferences from the parent component on every get rather than copying them at build
    // time. Builder.build has already ensured the parent is not null.
    this.notificationSettingsProvider = new ApplicationNotificationSettingsProvider(builder.applicationComponent);

    // Unscoped; it is consumed only by the module factory for the interactor input on the next
    // line.
    this.notificationSettingsInteractorProvider = NotificationSettingsInteractor_Factory.create(notificationSettingsProvider);

    this.provideNotificationSettingsInteractorInputProvider = DoubleCheck.provider(NotificationSettingsModule_ProvideNotificationSettingsInteractorInputFactory.create(builder.notificationSettingsModule, notificationSettingsInteractorProvider));

    // The router factory takes no inputs and is not memoised here, so router caching is left to
    // NotificationSettingsRouter_Factory. The interactor input, by contrast, is the shared
    // memoised one.
    this.basePresenterOfNotificationSettingsViewAndNotificationSettingsRouterAndNotificationSettingsInteractorInputMembersInjector = BasePresenter_MembersInjector.create(NotificationSettingsRouter_Factory.create(), provideNotificationSettingsInteractorInputProvider);
  }

  @Override
  public FragmentActivity fragmentActivity() {
    return provideFragmentActivityProvider.get();
  }

  /**
   * Sets the fragment's output to the memoised view output; a null fragment raises a
   * NullPointerException in the injector.
   */
  @Override
  public void inject(BaseFragment<NotificationSettingsViewOutput> notificationSettingsView) {
    baseFragmentOfNotificationSettingsViewOutputMembersInjector.injectMembers(notificationSettingsView);
  }

  /**
   * Fills the router first, then the shared interactor input, through
   * BasePresenter_MembersInjector.
   */
  @Override
  public void inject(BasePresenter<NotificationSettingsView, NotificationSettingsRouter, NotificationSettingsInteractorInput> notificationSettingsPresenter) {
    basePresenterOfNotificationSettingsViewAndNotificationSettingsRouterAndNotificationSettingsInteractorInputMembersInjector.injectMembers(notificationSettingsPresenter);
  }

  public static final class Builder {
    private FragmentActivityModule fragmentActivityModule;

    private NotificationSettingsModule notificationSettingsModule;

    private ApplicationComponent applicationComponent;

    private Builder() {  
    }

    /**
     * The checks run in a fixed order. A missing fragment activity module is reported before a
     * missing application component, and a missing settings module is replaced by a default one in
     * between.
     */
    public NotificationSettingsComponent build() {  
      if (fragmentActivityModule == null) {
        throw new IllegalStateException(FragmentActivityModule.class.getCanonicalName() + " must be set");
      }
      if (notificationSettingsModule == null) {
        this.notificationSettingsModule = new NotificationSettingsModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerNotificationSettingsComponent(this);
    }

    public Builder fragmentActivityModule(FragmentActivityModule fragmentActivityModule) {  
      this.fragmentActivityModule = Preconditions.checkNotNull(fragmentActivityModule);
      return this;
    }

    public Builder notificationSettingsModule(NotificationSettingsModule notificationSettingsModule) {  
      this.notificationSettingsModule = Preconditions.checkNotNull(notificationSettingsModule);
      return this;
    }

    /**
     * The component is stored as the reference passed in and is queried later through
     * ApplicationNotificationSettingsProvider.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {  
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

  }

  /**
   * Adapts the parent component's notificationSettings accessor into a Provider, so the interactor
   * factory can depend on it like any local binding.
   */
  private static class ApplicationNotificationSettingsProvider implements Provider<NotificationPreferences> {
    private final ApplicationComponent applicationComponent;

    ApplicationNotificationSettingsProvider(ApplicationComponent applicationComponent) {  
      this.applicationComponent = applicationComponent;
    }

    @Override
    public NotificationPreferences get() {  
      // A null from the parent fails here with a NullPointerException carrying this message,
      // instead of reaching the interactor.
      return Preconditions.checkNotNull(applicationComponent.notificationSettings(), "Cannot return null from a non-@Nullable component method");
    }
  }

}
