/*
 * Supplies a ParentTagPickerInteractor2 each time get() is called. It asks modelProvider for a
 * Repository and contextProvider for a CoroutineContext. The static provide method then passes
 * both to the ParentTagPickerComponent's createInteractor and throws a NullPointerException if
 * that returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class ParentTagPickerInteractorFactory implements PresenterProvider<ParentTagPickerInteractor2> {
  /**
   * Here the builder is a ParentTagPickerComponent rather than a module type; it is set once and
   * shared by every get() call.
   */
  private final ParentTagPickerComponent component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public ParentTagPickerInteractorFactory(ParentTagPickerComponent component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ParentTagPickerInteractor2 get() {
    // The Repository is fetched before the context, because Java evaluates arguments left to
    // right.
    return provideParentTagPickerInteractor(component, modelProvider.get(), contextProvider.get());
  }

  public static ParentTagPickerInteractorFactory create(ParentTagPickerComponent component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new ParentTagPickerInteractorFactory(component, modelProvider, contextProvider);
  }

  public static ParentTagPickerInteractor2 provideParentTagPickerInteractor(
      ParentTagPickerComponent instance, Repository model, CoroutineContext serviceContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createInteractor(model, serviceContext));
  }
}
