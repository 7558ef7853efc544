package ru.dalretra.mobile.domain.service.auth

/**
 * An auth flow that the server has started and not finished yet, named by its flow id.
 */
data class AuthContext(val id: String)
