/*
 * Two states of the user deletion screen, idle and deletion in progress, each a single instance
 * compared by identity because the constructors are private.
 */
package ru.dalretra.android.presentation.view.userdeletion;

public interface UserDeletionState {
    final class Initial implements UserDeletionState {
        public static final Initial INSTANCE = new Initial();

        private Initial() {
            // Do nothing
        }
    }

    final class Deleting implements UserDeletionState {
        public static final Deleting INSTANCE = new Deleting();

        private Deleting() {
            // Do nothing
        }
    }
}
