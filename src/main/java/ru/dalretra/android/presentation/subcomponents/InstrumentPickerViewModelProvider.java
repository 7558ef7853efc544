package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2;
import ru.dalretra.mobile.presentation.presenter.instrumentpicker.InstrumentPickerViewModel;

/**
 * Supplies an InstrumentPickerViewModel from the module and a provider of the
 * InstrumentPickerInteractor2. Each get() resolves the interactor again, so sharing one depends on
 * how that provider was built.
 */
public final class InstrumentPickerViewModelProvider implements dc.a_2 {
  private final InstrumentPickerModule module;

  private final dc.a_2 interactorProvider;

  public InstrumentPickerViewModelProvider(InstrumentPickerModule module,
      dc.a_2 interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static InstrumentPickerViewModelProvider create(InstrumentPickerModule module,
      dc.a_2 interactorProvider) {
    return new InstrumentPickerViewModelProvider(module, interactorProvider);
  }

  public static InstrumentPickerViewModel provideViewModel(InstrumentPickerModule module,
      InstrumentPickerInteractor2 InstrumentPickerInteractor2) {
    return gb.c_2.d(module.provideInstrumentPickerViewModel(InstrumentPickerInteractor2));
  }

  @Override
  public InstrumentPickerViewModel get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2) interactorProvider.get()
    );
  }
}
