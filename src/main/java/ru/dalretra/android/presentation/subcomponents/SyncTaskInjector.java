package ru.dalretra.android.presentation.subcomponents;

import sync.SyncTask;

/**
 * Injects dependencies into a SyncTask.
 */
public interface SyncTaskInjector {
  void inject(SyncTask syncTask);
}
