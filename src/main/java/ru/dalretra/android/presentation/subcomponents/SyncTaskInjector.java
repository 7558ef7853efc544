/*
 * Declares one inject method that takes a SyncTask as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import bindings.SyncTask;

public interface SyncTaskInjector {
  void inject(SyncTask syncTask);
}
