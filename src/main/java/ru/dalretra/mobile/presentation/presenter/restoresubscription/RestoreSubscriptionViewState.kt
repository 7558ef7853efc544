/*
 * Models every state of the restore-subscription screen as a sealed hierarchy, so a `when` over it
 * can cover all cases without an else branch.
 */
package ru.dalretra.mobile.presentation.presenter.restoresubscription

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

sealed class RestoreSubscriptionViewState {
  data class UserFound(val provider: AuthenticationProvider, val login: String) : RestoreSubscriptionViewState()

  enum class UseCase {
    SearchUser, RestoreSubscription
  }

  /**
   * Bundles the fetched users with all texts to render; only secondaryButtonTitle may be null.
   */
  data class UsersFetched(
    val useCase: UseCase,
    val result: Result,
    val title: String,
    val users: List<UserItem>,
    val instructions: String,
    val primaryButtonTitle: String,
    val secondaryButtonTitle: String?
  ) : RestoreSubscriptionViewState() {

    enum class Result {
      NotFound,
      Deleted,
      Found
    }

    data class UserItem(val authenticationProvider: AuthenticationProvider, val title: String, val id: String)
  }

  data class ContactSupport(val message: String) : RestoreSubscriptionViewState()

  /**
   * Loading and Dismissed carry no data, so each is a single shared object.
   */
  object Loading : RestoreSubscriptionViewState()

  data class UserNotFound(val tryOtherMethod: Boolean) : RestoreSubscriptionViewState()

  object Dismissed : RestoreSubscriptionViewState()
}
