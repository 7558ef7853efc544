package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2;
import ru.dalretra.mobile.presentation.presenter.parenttagpicker.ParentTagPickerViewModel;

/**
 * Supplies a ParentTagPickerViewModel from the module and a provider of a
 * ParentTagPickerInteractor2. Each get() resolves the provider and calls the module again.
 */
public final class ParentTagPickerViewModelProvider implements dc.a_2 {
  private final ParentTagPickerComponent module;

  private final dc.a_2 interactorProvider;

  public ParentTagPickerViewModelProvider(ParentTagPickerComponent module,
          dc.a_2 interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static ParentTagPickerViewModelProvider create(ParentTagPickerComponent module,
      dc.a_2 interactorProvider) {
    return new ParentTagPickerViewModelProvider(module, interactorProvider);
  }
  
  public static ParentTagPickerViewModel provideViewModel(ParentTagPickerComponent module,
      ParentTagPickerInteractor2 interactor) {
    return gb.c_2.d(module.createViewModel(interactor));
  }
  
  @Override
  public ParentTagPickerViewModel get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2) interactorProvider.get()
    );
  }
}
