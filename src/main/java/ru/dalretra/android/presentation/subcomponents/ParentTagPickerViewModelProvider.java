/*
 * Supplies a ParentTagPickerViewModel by resolving a ParentTagPickerInteractor2 from
 * interactorProvider and passing it to createViewModel on the ParentTagPickerComponent held in the
 * module field. The constructor and create only store references. Each get() repeats both the
 * resolution and the createViewModel call, and this class does no caching.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2;
import ru.dalretra.mobile.presentation.presenter.parenttagpicker.ParentTagPickerViewModel;

public final class ParentTagPickerViewModelProvider implements javax.inject.Provider {
  private final ParentTagPickerComponent module;

  private final javax.inject.Provider interactorProvider;

  public ParentTagPickerViewModelProvider(ParentTagPickerComponent module,
          javax.inject.Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static ParentTagPickerViewModelProvider create(ParentTagPickerComponent module,
      javax.inject.Provider interactorProvider) {
    return new ParentTagPickerViewModelProvider(module, interactorProvider);
  }
  
  public static ParentTagPickerViewModel provideViewModel(ParentTagPickerComponent module,
      ParentTagPickerInteractor2 interactor) {
    // Rejects a null result from createViewModel with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createViewModel(interactor));
  }
  
  @Override
  public ParentTagPickerViewModel get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2) interactorProvider.get()
    );
  }
}
