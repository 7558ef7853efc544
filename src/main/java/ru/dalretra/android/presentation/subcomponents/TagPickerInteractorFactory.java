/*
 * Supplies a TagPickerInteractorInput. Each get() call casts the provider results to Repository,
 * Suggester, CoroutineContext and EventBus and passes them with the stored TagPickerSubcomponent
 * to provideTagPickerInteractor. That method calls component.createTagPickerInteractor and rejects
 * a null result. The factory keeps no instance, so any caching lies with the providers or the
 * subcomponent.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import app.suggest.Suggester;
import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractorInput;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Builds a TagPickerInteractorInput from four providers, all read on each get() call.
 */
public final class TagPickerInteractorFactory implements PresenterProvider {
    /**
     * Stored as given, with no null checks; tagRepositoryProvider must yield a Suggester and
     * settingsProvider an EventBus to pass the casts in get().
     */
    public TagPickerInteractorFactory(TagPickerSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider tagRepositoryProvider,
        PresenterProvider contextProvider, PresenterProvider settingsProvider) {

        this.component = component;
        this.modelProvider = modelProvider;
        this.tagRepositoryProvider = tagRepositoryProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public TagPickerInteractorInput get() {
        // Arguments are evaluated left to right, so a ClassCastException on one provider's value
        // stops the later providers from being read.
        return provideTagPickerInteractor(
            component,
            (Repository) modelProvider.get(),
            (Suggester) tagRepositoryProvider.get(),
            (CoroutineContext) contextProvider.get(),
            (EventBus) settingsProvider.get());
    }

    private final TagPickerSubcomponent component;
    private final PresenterProvider modelProvider;
    private final PresenterProvider tagRepositoryProvider;
    private final PresenterProvider contextProvider;
    private final PresenterProvider settingsProvider;

    /**
     * Equivalent to the constructor; returns a new factory on each call.
     */
    public static TagPickerInteractorFactory create(TagPickerSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider tagRepositoryProvider,
        PresenterProvider contextProvider, PresenterProvider settingsProvider) {
        return new TagPickerInteractorFactory(
            component, modelProvider, tagRepositoryProvider, contextProvider, settingsProvider);
    }

    /**
     * The result of component.createTagPickerInteractor is checked with Preconditions.checkNotNullFromProvides.
     */
    public static TagPickerInteractorInput provideTagPickerInteractor(TagPickerSubcomponent component,
        Repository model, Suggester tagRepository, CoroutineContext context,
        EventBus settings) {

        // A null interactor throws NullPointerException; the arguments pass through unchecked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createTagPickerInteractor(model, tagRepository, context, settings));
    }
}
