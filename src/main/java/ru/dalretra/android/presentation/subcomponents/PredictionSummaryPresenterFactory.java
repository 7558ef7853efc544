/*
 * Supplies a PredictionActions: get() pulls a PredictionDataSource from interactorProvider and the
 * static provide method passes it to createPredictionSettingsPresenter on the stored module, which
 * must not return null or a NullPointerException is thrown.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource;
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionActions;

/**
 * Provider for PredictionActions from PredictionSettingsModule; it takes the same
 * PredictionDataSource type as PredictionPresenterFactory.
 */
public final class PredictionSummaryPresenterFactory implements PresenterProvider<PredictionActions> {
  private final PredictionSettingsModule component;

  private final PresenterProvider<PredictionDataSource> interactorProvider;

  public PredictionSummaryPresenterFactory(PredictionSettingsModule component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public PredictionActions get() {
    // The provide method named for a summary presenter calls createPredictionSettingsPresenter;
    // renaming either side must keep this pairing intact.
    return providePredictionSummaryPresenter(component, interactorProvider.get());
  }

  public static PredictionSummaryPresenterFactory create(PredictionSettingsModule component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    return new PredictionSummaryPresenterFactory(component, interactorProvider);
  }

  /**
   * Static and stateless, so it can build PredictionActions from a data source obtained elsewhere.
   */
  public static PredictionActions providePredictionSummaryPresenter(PredictionSettingsModule instance,
      PredictionDataSource interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createPredictionSettingsPresenter(interactor));
  }
}
