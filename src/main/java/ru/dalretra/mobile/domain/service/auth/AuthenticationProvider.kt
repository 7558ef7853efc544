package ru.dalretra.mobile.domain.service.auth

enum class AuthenticationProvider {
    CREDENTIALS,
    GOOGLE,
    APPLE;

    companion object {
        /**
         * Maps "google" and "apple" to providers, and null or any other grant type to CREDENTIALS.
         */
        fun fromGrantType(grantType: String?): AuthenticationProvider = when (grantType) {
            "google" -> GOOGLE
            "apple" -> APPLE
            else -> CREDENTIALS
        }
    }
}
