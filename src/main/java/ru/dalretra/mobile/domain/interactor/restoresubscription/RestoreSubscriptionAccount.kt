/*
 * Holds the id and display login of the account whose subscription is restored.
 */
package ru.dalretra.mobile.domain.interactor.restoresubscription

data class RestoreSubscriptionAccount(
    val id: String,
    val login: String
) {
    override fun toString(): String {
        return "CurrentUserVO(id=$id, login=$login)"
    }
}
