/*
 * Declares a single injection entry point for a UserDeletionFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.userdeletion.UserDeletionFragment;

public interface UserDeletionFragmentInjector {
  void inject(UserDeletionFragment fragment);
}
