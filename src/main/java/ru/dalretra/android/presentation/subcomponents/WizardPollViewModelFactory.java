/*
 * Supplies a WizardPollViewModel from a WizardPollComponent and three providers. Each get() call
 * reads interactorProvider, presenterProvider and schedulerProvider in that order and casts them
 * to PollInteractor, LocalizedStrings and AnalyticsTracker. It passes them to
 * provideWizardPollViewModel, which calls component.createViewModel and rejects null. No view
 * model is cached here.
 */
package ru.dalretra.android.presentation.subcomponents;

import plugins.AnalyticsTracker;
import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.wizard.poll.PollInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel;

public final class WizardPollViewModelFactory implements PresenterProvider {
    /**
     * Stored without null checks; the casts in get() fix what each provider must yield, so
     * schedulerProvider must supply an AnalyticsTracker.
     */
    public WizardPollViewModelFactory(WizardPollComponent component,
        PresenterProvider interactorProvider, PresenterProvider presenterProvider,
        PresenterProvider schedulerProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
        this.presenterProvider = presenterProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public WizardPollViewModel get() {
        // A mismatched type throws ClassCastException and stops the later providers from being
        // read.
        return provideWizardPollViewModel(
            component,
            (PollInteractor) interactorProvider.get(),
            (LocalizedStrings) presenterProvider.get(),
            (AnalyticsTracker) schedulerProvider.get());
    }

    private final WizardPollComponent component;
    private final PresenterProvider interactorProvider;
    private final PresenterProvider presenterProvider;
    private final PresenterProvider schedulerProvider;

    public static WizardPollViewModelFactory create(WizardPollComponent component,
        PresenterProvider interactorProvider, PresenterProvider presenterProvider,
        PresenterProvider schedulerProvider) {
        return new WizardPollViewModelFactory(
            component, interactorProvider, presenterProvider, schedulerProvider);
    }

    /**
     * The result of component.createViewModel passes through Preconditions.checkNotNullFromProvides.
     */
    public static WizardPollViewModel provideWizardPollViewModel(WizardPollComponent component,
        PollInteractor interactor, LocalizedStrings presenter, AnalyticsTracker schedulers) {
        // A null view model throws NullPointerException; the arguments are not checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createViewModel(interactor, presenter, schedulers));
    }
}
