/*
 * Supplies a PredictionPresenter: get() fetches a PredictionDataSource from interactorProvider and
 * the static provide method passes it to PredictionModule2's createPredictionPresenter, throwing a
 * NullPointerException if that returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource;
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionPresenter;

public final class PredictionPresenterFactory implements PresenterProvider<PredictionPresenter> {
  private final PredictionModule2 component;

  private final PresenterProvider<PredictionDataSource> interactorProvider;

  public PredictionPresenterFactory(PredictionModule2 component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public PredictionPresenter get() {
    // No caching: each call requests a new data source from interactorProvider and asks the module
    // again.
    return providePredictionPresenter(component, interactorProvider.get());
  }

  public static PredictionPresenterFactory create(PredictionModule2 component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    return new PredictionPresenterFactory(component, interactorProvider);
  }

  /**
   * Usable directly when a PredictionDataSource is already at hand.
   */
  public static PredictionPresenter providePredictionPresenter(PredictionModule2 instance,
      PredictionDataSource interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createPredictionPresenter(interactor));
  }
}
