package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import util.PluginUtils;
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource;
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionActions;

/**
 * Provider for PredictionActions from PredictionSummaryModule; it takes the same
 * PredictionDataSource type as PredictionPresenterFactory.
 */
public final class PredictionSummaryPresenterFactory implements PresenterProvider<PredictionActions> {
  private final PredictionSummaryModule component;

  private final PresenterProvider<PredictionDataSource> interactorProvider;

  public PredictionSummaryPresenterFactory(PredictionSummaryModule component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public PredictionActions get() {
    return providePredictionSummaryPresenter(component, interactorProvider.get());
  }

  public static PredictionSummaryPresenterFactory create(PredictionSummaryModule component,
      PresenterProvider<PredictionDataSource> interactorProvider) {
    return new PredictionSummaryPresenterFactory(component, interactorProvider);
  }

  public static PredictionActions providePredictionSummaryPresenter(PredictionSummaryModule instance,
      PredictionDataSource interactor) {
    // A null from the module fails at this check.
    return PluginUtils.checkNotNull(instance.createPredictionSummaryPresenter(interactor));
  }
}
