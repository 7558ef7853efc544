/*
 * Declares one inject method that takes a SubscribeLockFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.subscribelock.SubscribeLockFragment;

public interface ReportViewInjector {
  void inject(SubscribeLockFragment target);
}
