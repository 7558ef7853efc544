package ru.dalretra.mobile.domain.service.user;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.util.Either;

/**
 * Loads users by id or login, synchronously or by suspending fetch.
 */
public interface UserDataSource {
    Either loadUser(String str);

    Either loadUserByLogin(String str, String str2);

    /**
     * Suspending call; the continuation receives the result.
     */
    Object fetchUser(String str, Continuation continuation);
}
