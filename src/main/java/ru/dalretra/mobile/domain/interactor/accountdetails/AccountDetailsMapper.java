/*
 * Turns a domain Account into display values: a credit-limit-plus-balance amount, an amount due
 * with its date, and a balance or archive state. The three public methods only forward to private
 * builders. Both amount builders return null when the account type or data does not qualify, so
 * callers must handle null.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails;

import amount.Amount;
import amount.AmountOnDate;
import app.budget.Instrument2;

import ru.dalretra.mobile.domain.model.entity.Account;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.platform.DecimalFormattingKt;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * Вспомогательные сущности для конвертации сущности счета {@link Account} в представление UI.
 */
public abstract class AccountDetailsMapper {

    public static final Amount<Instrument2.Data> mapBalance(final Account account) {
        return buildBalance(account);
    }

    public static final AmountOnDate<Instrument2.Data> mapBalanceWithCurrency(final Account account, final PlatformDate relatedTo) {
        return buildBalanceWithCurrency(account, relatedTo);
    }

    public static final AccountDetailsVO.State mapState(final Account account) {
        return buildState(account);
    }

    private static final Amount<Instrument2.Data> buildBalance(
            final Account account
    ) {
        // Only card and checking accounts with a positive credit limit qualify; for example, a
        // limit of 50000 and a balance of -12000 give 38000.
        if ((account.getType() == Account.Type.CARD || account.getType() == Account.Type.CHECKING) &&
                DecimalFormattingKt.isPositive(account.getCreditLimit())) {
            Decimal value = account.getCreditLimit().add(account.getBalance());
            // Clamps at zero when the debt exceeds the limit: a limit of 50000 and a balance of
            // -60000 give -10000, which is shown as 0.
            if (value.signum() < 0) {
                value = Decimal.Companion.getZero();
            }
            return new Amount<>(value, account.getInstrument().toData());
        } else {
            return null;
        }
    }

    private static final AmountOnDate<Instrument2.Data> buildBalanceWithCurrency(
            final Account account,
            final PlatformDate relatedTo
    ) {
        if (account.getType() == Account.Type.CARD || account.getType() == Account.Type.CHECKING) {
            PlatformDate gracePeriodEndDate;
            final Decimal amount = account.getTotalAmountDue();
            // The due amount is shown only while the grace period ends on or after relatedTo and
            // the amount is positive. A period that ended before relatedTo, a missing date, or a
            // zero amount all lead to null.
            if (amount != null &&
                    (gracePeriodEndDate = account.getGracePeriodEndDate()) != null &&
                    gracePeriodEndDate.compareTo(relatedTo) >= 0 &&
                    DecimalFormattingKt.isPositive(amount)
            ) {
                return new AmountOnDate<>(new Amount<>(amount, account.getInstrument().toData()), gracePeriodEndDate);
            }
        }
        return null;
    }

    private static final AccountDetailsVO.State buildState(final Account account) {
        // The combined case is checked first; moving it lower would leave ARCHIVED_IN_BALANCE
        // unreachable.
        if (account.isArchived() && account.isInBalance()) {
            return AccountDetailsVO.State.ARCHIVED_IN_BALANCE;
        } else if (account.isArchived()) {
            return AccountDetailsVO.State.ARCHIVED;
        } else if (account.isInBalance()) {
            return AccountDetailsVO.State.BALANCE;
        } else {
            return AccountDetailsVO.State.OFF_BALANCE;
        }
    }

}
