package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionDialogFragment;

/**
 * Injects dependencies into a RestoreSubscriptionDialogFragment.
 */
public interface RestoreSubscriptionDialogInjector {
  void inject(RestoreSubscriptionDialogFragment target);
}
