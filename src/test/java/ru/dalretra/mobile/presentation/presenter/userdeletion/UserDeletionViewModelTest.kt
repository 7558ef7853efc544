package ru.dalretra.mobile.presentation.presenter.userdeletion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractorInterface
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.ConfirmationState
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionFinished
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionStarted

/** Deleting the user from the settings: the consent comes first, a failure can be tried again. */
class UserDeletionViewModelTest {
    private class Server(var fails: Boolean) : UserDeletionInteractorInterface {
        var deletions = 0
        override fun logout() {}
        override suspend fun deleteUser() {
            deletions++
            if (fails) throw IllegalStateException("no answer")
        }
        override suspend fun fetchUser() = RestoreSubscriptionAccount("1", "user@mail.example")
    }

    private object Strings : LocalizedStrings {
        override fun getStringArray(key: String) = emptyArray<String>()
        override fun getQuantityString(key: String, i: Int, vararg format: Any?) = key
        override fun getString(key: String, vararg format: Any?) = key
    }

    @Test
    fun deletionNeedsTheConsentAndEndsSignedOut() {
        val server = Server(fails = true)
        val viewModel = UserDeletionViewModel(server, Strings, CoroutineScope(Dispatchers.Unconfined))
        viewModel.onScreenCreated()
        viewModel.onConfirmDeletion()
        assertEquals("userDeletion_consentRequired", (viewModel.uiState.value as ConfirmationState).error)
        assertEquals(0, server.deletions)

        viewModel.onConsentCheckedChange()
        viewModel.onConfirmDeletion()
        assertEquals(DeletionStarted(canNotify = true), viewModel.uiState.value)

        server.fails = false
        viewModel.onConfirmDeletion()
        assertEquals(2, server.deletions)
        assertEquals(DeletionFinished(shouldOpenSubscriptions = false, shouldLogout = true), viewModel.uiState.value)
    }
}
