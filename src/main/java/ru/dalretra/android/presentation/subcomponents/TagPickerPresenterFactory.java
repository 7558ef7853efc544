/*
 * Builds a TagPickerPresenter2 from one TagPickerInteractorInput pulled from a provider, leaving
 * creation to the tag picker subcomponent. get resolves and casts the interactor, then calls the
 * static provide, which throws NullPointerException if the subcomponent returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractorInput;
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerPresenter2;

public final class TagPickerPresenterFactory implements PresenterProvider {
  private final TagPickerSubcomponent module;

  /**
   * Must yield a TagPickerInteractorInput, or the cast in get throws ClassCastException.
   */
  private final PresenterProvider interactor;

  public TagPickerPresenterFactory(TagPickerSubcomponent module, PresenterProvider interactor) {
    this.module = module;
    this.interactor = interactor;
  }

  public static TagPickerPresenterFactory create(TagPickerSubcomponent module,
      PresenterProvider interactor) {
    return new TagPickerPresenterFactory(module, interactor);
  }

  public static TagPickerPresenter2 provide(TagPickerSubcomponent module,
      TagPickerInteractorInput interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createTagPickerPresenter(interactor));
  }
 
  @Override
  public TagPickerPresenter2 get() {
    return provide(module, (TagPickerInteractorInput) interactor.get());
  }
}
