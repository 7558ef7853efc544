/*
 * Supplies a PluginConnectionActions instance from a ConnectionSettingsComponent and two
 * providers. Each get() call reads interactorProvider and then viewModelProvider and casts their
 * results. It passes them to provideConnectionSettingsPresenter, which calls the component and
 * rejects a null result. Nothing is cached between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.ConnectionSettingsInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.PluginConnectionActions;

public final class ConnectionSettingsPresenterFactory implements PresenterProvider {
    /**
     * Stored without null checks; a null provider surfaces as NullPointerException on the first
     * get().
     */
    public ConnectionSettingsPresenterFactory(ConnectionSettingsComponent component,
        PresenterProvider interactorProvider, PresenterProvider viewModelProvider) {

        this.component = component;
        this.interactorProvider = interactorProvider;
        this.viewModelProvider = viewModelProvider;
    }

    @Override
    public PluginConnectionActions get() {
        // interactorProvider must yield a ConnectionSettingsInteractor and viewModelProvider a
        // LocalizedStrings, or the cast throws ClassCastException before the component is called.
        return provideConnectionSettingsPresenter(
            component,
            (ConnectionSettingsInteractor) interactorProvider.get(),
            (LocalizedStrings) viewModelProvider.get());
    }

    private final ConnectionSettingsComponent component;
    private final PresenterProvider interactorProvider;
    private final PresenterProvider viewModelProvider;

    public static ConnectionSettingsPresenterFactory create(
        ConnectionSettingsComponent component,
        PresenterProvider interactorProvider,
        PresenterProvider viewModelProvider) {
        return new ConnectionSettingsPresenterFactory(
            component, interactorProvider, viewModelProvider);
    }

    /**
     * The result of component.createConnectionSettingsPresenter is checked with
     * Preconditions.checkNotNullFromProvides.
     */
    public static PluginConnectionActions provideConnectionSettingsPresenter(
        ConnectionSettingsComponent component, ConnectionSettingsInteractor interactor,
        LocalizedStrings viewModel) {
        // The call made is component.createPresenter, with the interactor first and the strings
        // second; a null return throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createPresenter(interactor, viewModel));
    }
}
