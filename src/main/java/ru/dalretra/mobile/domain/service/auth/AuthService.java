package ru.dalretra.mobile.domain.service.auth;

import kotlin.coroutines.Continuation;

/**
 * Authentication operations; every Object-returning method is a Kotlin suspend function, so its
 * result arrives through the trailing Continuation.
 */
public interface AuthService {
    void logout();

    public abstract Object refreshToken(AuthContext context, Continuation continuation);

    public abstract Object signIn(AuthContext context, AuthFlowUser user, String value, Continuation continuation);

    public abstract Object restoreSession(AuthContext context, Continuation continuation);

    public abstract Object updateProfile(AuthContext context, String value, boolean flag, Continuation continuation);

    public abstract Object checkSession(AuthContext context, Continuation continuation);

    public abstract Object register(String login, String password, Continuation continuation);

    public abstract Object requestPasswordReset(String login, Continuation continuation);

    public abstract Object completeRegistration(String login, String password, String name, String code, String token, Continuation continuation);

    public abstract Object signInWithProvider(String login, AuthenticationProvider provider, String token, String code, Continuation continuation);

    public abstract Object verifyCode(String login, String code, Continuation continuation);

    /**
     * Current session state; setAuthState replaces it.
     */
    public abstract Session2 getAuthState();

    public abstract String buildAuthUrl(AuthenticationProvider provider, String redirectUri, String state);

    public abstract void setAuthState(Session2 state);

    public abstract Object deleteAccount(String password, Continuation continuation);
}
