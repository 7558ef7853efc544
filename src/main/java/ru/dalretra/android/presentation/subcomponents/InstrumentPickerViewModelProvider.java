/*
 * Produces an InstrumentPickerViewModel by resolving an InstrumentPickerInteractor2 from
 * interactorProvider and passing it to InstrumentPickerModule.provideInstrumentPickerViewModel.
 * Construction through create only stores references. Every get() resolves the interactor afresh
 * and asks the module for a new result, so whether instances are shared depends on the supplied
 * provider.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2;
import ru.dalretra.mobile.presentation.presenter.instrumentpicker.InstrumentPickerViewModel;

public final class InstrumentPickerViewModelProvider implements javax.inject.Provider {
  private final InstrumentPickerModule module;

  private final javax.inject.Provider interactorProvider;

  public InstrumentPickerViewModelProvider(InstrumentPickerModule module,
      javax.inject.Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static InstrumentPickerViewModelProvider create(InstrumentPickerModule module,
      javax.inject.Provider interactorProvider) {
    return new InstrumentPickerViewModelProvider(module, interactorProvider);
  }

  public static InstrumentPickerViewModel provideViewModel(InstrumentPickerModule module,
      InstrumentPickerInteractor2 InstrumentPickerInteractor2) {
    // A null from the module method becomes a NullPointerException instead of a null view model.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideInstrumentPickerViewModel(InstrumentPickerInteractor2));
  }

  @Override
  public InstrumentPickerViewModel get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2) interactorProvider.get()
    );
  }
}
