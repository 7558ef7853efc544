package ru.dalretra.mobile.domain.interactor.auth;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.service.auth.AuthContext;
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser;
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider;

/**
 * Operations taking a Continuation suspend; isAccountLinked, isPhoneNumber and saveToken return at
 * once.
 */
public interface AuthInteractor2 {
    boolean isAccountLinked(String code);

    Object requestCode(String phone, Continuation continuation);

    /**
     * Lets the caller tell whether a login should go through a phone code or a password.
     */
    boolean isPhoneNumber(String login);

    Object loginWithProvider(AuthenticationProvider provider, Continuation continuation);

    Object login(String login, String password, Continuation continuation);

    /**
     * Takes the password twice so the two entries can be compared.
     */
    Object register(String login, String password, String passwordConfirmation, Continuation continuation);

    Object getOnboardingVariant(Continuation continuation);

    void saveToken(String token);

    Object logout(AuthContext context, Continuation continuation);

    Object submitCode(AuthContext context, AuthFlowUser user, String code, Continuation continuation);

    Object fetchSession(AuthContext context, Continuation continuation);

    Object confirmSession(AuthContext context, Continuation continuation);

    /**
     * The save flag is passed along with the code.
     */
    Object updateSession(AuthContext context, String code, boolean save, Continuation continuation);
}
