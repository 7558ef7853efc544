package ru.dalretra.android.presentation.view.userdeletion

/** What the user does on the screen of a running deletion: close it, or try the deletion again. */
enum class UserDeletionDeletedEvent {
    CancelDeletion,
    ConfirmDeletion,
}
