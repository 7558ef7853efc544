/*
 * Closed set of reasons a user creation can fail, so a when over them can be exhaustive.
 */
package ru.dalretra.mobile.data.error

sealed class CreateUserError {
    class InvalidEmail : CreateUserError()
    class UserAlreadyExists : CreateUserError()
    class LoginIsEmpty : CreateUserError()
    class PasswordIsEmpty : CreateUserError()
    /**
     * Receives the minimum password length when constructed.
     */
    class PasswordTooShort(minSymbols: Int) : CreateUserError()
    class ConnectionError : CreateUserError()
}
