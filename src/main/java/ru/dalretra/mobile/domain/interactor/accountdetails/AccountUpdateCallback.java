/*
 * Callback that receives updated account details with a modal flag. The nested helper applies a
 * default argument before making the call.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails;

public interface AccountUpdateCallback {

    void updateAccount(final AccountDetailsVO account, final boolean isModal);

    abstract class AccountUpdateDefaults {
        // Applies the default value of isModal when bit 2 of the mask is set
        public static void updateAccount(AccountUpdateCallback accountUpdateCallback, AccountDetailsVO accountDetailsVO, boolean isModal, int defaultsMask, Object superHandle) {
            // A non-null superHandle is always rejected, so the helper only serves direct calls.
            if (superHandle != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateAccount");
            }
            // For example, mask 2 forces isModal to true whatever was passed, while mask 0 keeps
            // the caller's value.
            if ((defaultsMask & 2) != 0) {
                isModal = true;
            }
            accountUpdateCallback.updateAccount(accountDetailsVO, isModal);
        }
    }
}
