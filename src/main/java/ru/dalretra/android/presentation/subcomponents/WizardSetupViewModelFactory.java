/*
 * Supplies a WizardSetupViewModel from an SmsWizardSubcomponent and three providers. Each get()
 * call reads the interactor, SMS-parsing and scheduler providers in that order and casts them to
 * WizardSetupInteractor, SmsParsingInteractor and AnalyticsTracker. It hands them to
 * provideWizardSetupViewModel, which calls component.createWizardSetupViewModel and rejects null.
 * Nothing is cached between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import plugins.AnalyticsTracker;
import inject.PresenterProvider;
import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractor;
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor;
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel;

public final class WizardSetupViewModelFactory implements PresenterProvider {
    /**
     * References are stored as given; a null provider fails with NullPointerException only when
     * get() calls it.
     */
    public WizardSetupViewModelFactory(SmsWizardSubcomponent component,
        PresenterProvider interactorProvider, PresenterProvider smsParsingProvider,
        PresenterProvider schedulerProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
        this.smsParsingProvider = smsParsingProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public WizardSetupViewModel get() {
        // schedulerProvider must yield an AnalyticsTracker; any cast failure throws
        // ClassCastException and leaves the later providers unread.
        return provideWizardSetupViewModel(
            component,
            (WizardSetupInteractor) interactorProvider.get(),
            (SmsParsingInteractor) smsParsingProvider.get(),
            (AnalyticsTracker) schedulerProvider.get());
    }

    private final SmsWizardSubcomponent component;
    private final PresenterProvider interactorProvider;
    private final PresenterProvider smsParsingProvider;
    private final PresenterProvider schedulerProvider;

    /**
     * Returns a new factory on each call, the same as calling the constructor.
     */
    public static WizardSetupViewModelFactory create(SmsWizardSubcomponent component,
        PresenterProvider interactorProvider, PresenterProvider smsParsingProvider,
        PresenterProvider schedulerProvider) {
        return new WizardSetupViewModelFactory(
            component, interactorProvider, smsParsingProvider, schedulerProvider);
    }

    /**
     * The result of component.createWizardSetupViewModel is checked with Preconditions.checkNotNullFromProvides.
     */
    public static WizardSetupViewModel provideWizardSetupViewModel(SmsWizardSubcomponent component,
        WizardSetupInteractor interactor, SmsParsingInteractor smsParsing,
        AnalyticsTracker analyticsTracker) {
        // A null view model throws NullPointerException; the three arguments pass through
        // unchecked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createWizardSetupViewModel(interactor, smsParsing, analyticsTracker));
    }
}
