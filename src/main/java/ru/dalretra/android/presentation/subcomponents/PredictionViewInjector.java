package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.prediction.PredictionView;

/**
 * Injects dependencies into a PredictionView.
 */
public interface PredictionViewInjector {
  void inject(PredictionView view);
}
