/*
 * Closed set of user actions on the deletion screen: a consent toggle that carries its checked
 * flag, plus cancel and confirm, which carry no data.
 */
package ru.dalretra.android.presentation.view.userdeletion;

public interface UserDeletionAction {
    final class OnConsentCheckedChange implements UserDeletionAction {
        private final boolean checked;

        public OnConsentCheckedChange(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof OnConsentCheckedChange)) return false;
            OnConsentCheckedChange item = (OnConsentCheckedChange) other;
            return checked == item.checked;
        }

        @Override
        public int hashCode() {
            // The hash is 1 when checked and 0 when not, which agrees with equals because both
            // look only at the flag.
            return (checked ? 1 : 0);
        }

        @Override
        public String toString() {
            return "OnConsentCheckedChange(checked=" + checked + ")";
        }
    }

    final class CancelDeletion implements UserDeletionAction {
        /**
         * The private constructor leaves this field as the only instance, so identity comparison
         * can stand in for equals.
         */
        public static final CancelDeletion INSTANCE = new CancelDeletion();

        private CancelDeletion() {
            // Do nothing
        }
    }

    final class ConfirmDeletion implements UserDeletionAction {
        /**
         * Same single-instance pattern as cancel, so no equals override is needed.
         */
        public static final ConfirmDeletion INSTANCE = new ConfirmDeletion();

        private ConfirmDeletion() {
            // Do nothing
        }
    }
}
