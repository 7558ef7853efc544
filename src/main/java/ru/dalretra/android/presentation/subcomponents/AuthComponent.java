/*
 * Declares two inject overloads, one taking a SignInActivity and one taking a
 * PasswordRecoveryActivity; Java picks the overload by the argument's static type.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivity;

public interface AuthComponent {
  void inject(SignInActivity signInActivity);

  void inject(PasswordRecoveryActivity passwordRecoveryActivity);
}
