package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivity;

/**
 * Injects the sign-in and password recovery activities.
 */
public interface AuthComponent {
  void injectSignIn(SignInActivity signInActivity);

  void injectPasswordRecovery(PasswordRecoveryActivity passwordRecoveryActivity);
}
