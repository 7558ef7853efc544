/*
 * Declares one injection entry point, taking a PredictionFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.prediction.PredictionFragment;

public interface PredictionViewInjector {
  void inject(PredictionFragment view);
}
