/*
 * Builds an InstrumentPickerInteractor2 on demand. It pulls a Repository, LocalizedStrings and
 * CoroutineContext from three raw providers and hands them to
 * InstrumentPickerModule.provideInstrumentPickerInteractor. The static create factory and the
 * constructor only store the module and the providers, and all resolution happens in get(). get()
 * delegates to the static provideInteractor, which can also be called directly with ready
 * instances. Nothing is cached here, so each get() resolves all three providers again and calls
 * the module again.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class InstrumentPickerInteractorProvider implements javax.inject.Provider {
  private final InstrumentPickerModule module;

  private final javax.inject.Provider userProvider;

  private final javax.inject.Provider presenterProvider;

  private final javax.inject.Provider contextProvider;

  public InstrumentPickerInteractorProvider(InstrumentPickerModule module,
      javax.inject.Provider userProvider, javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.presenterProvider = presenterProvider;
    this.contextProvider = contextProvider;
  }

  public static InstrumentPickerInteractorProvider create(InstrumentPickerModule module,
      javax.inject.Provider userProvider, javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    return new InstrumentPickerInteractorProvider(module, userProvider, presenterProvider, contextProvider);
  }

  public static InstrumentPickerInteractor2 provideInteractor(InstrumentPickerModule module,
      Repository Repository, LocalizedStrings LocalizedStrings, CoroutineContext CoroutineContext) {
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null interactor.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideInstrumentPickerInteractor(Repository, LocalizedStrings, CoroutineContext));
  }

  @Override
  public InstrumentPickerInteractor2 get() {
    // Arguments are resolved left to right. userProvider must yield a Repository and
    // presenterProvider a LocalizedStrings, or the casts throw ClassCastException here rather than
    // at construction.
    return provideInteractor(
        module, 
        (ru.dalretra.mobile.domain.model.Repository) userProvider.get(), 
        (ru.dalretra.mobile.presentation.LocalizedStrings) presenterProvider.get(), 
        (kotlin.coroutines.CoroutineContext) contextProvider.get()
    );
  }
}
