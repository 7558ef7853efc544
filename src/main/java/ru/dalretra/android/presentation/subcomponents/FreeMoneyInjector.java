/*
 * Declares injection entry points for FreeMoneyActivity and FreeMoneyDetailFragment; the overload
 * is picked at compile time by the argument's static type.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.prediction.FreeMoneyActivity;
import ru.dalretra.android.presentation.view.prediction.FreeMoneyDetailFragment;

public interface FreeMoneyInjector {
  void inject(FreeMoneyActivity activity);

  void inject(FreeMoneyDetailFragment fragment);
}
