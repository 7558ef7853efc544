package ru.dalretra.mobile.domain.interactor.accountdetails;

import amount.Amount;
import bg.DatedMoneyAmount;

import ru.dalretra.mobile.domain.model.entity.Account;
import ru.dalretra.mobile.platform.DateUtils2;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.platform.DecimalUtils;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * Вспомогательные сущности для конвертации сущности счета {@link Account} в представление UI.
 */
public abstract class AccountDetailsMapper {

    public static final Amount mapBalance(final Account account) {
        return buildBalance(account);
    }

    public static final DatedMoneyAmount mapBalanceWithCurrency(final Account account, final PlatformDate relatedTo) {
        return buildBalanceWithCurrency(account, relatedTo);
    }

    public static final AccountDetailsVO.State mapState(final Account account) {
        return buildState(account);
    }

    /**
     * Available credit for card and checking accounts that have a positive limit, never below
     * zero; for example, limit 1000 and balance -300 gives 700, and balance -1200 gives 0. Other
     * accounts return null.
     */
    private static final Amount buildBalance(
            final Account account
    ) {
        if ((account.getType2() == Account.Type.CARD || account.getType2() == Account.Type.CHECKING) &&
                DecimalUtils.isPositive(account.getCreditLimit2())) {
            Decimal value = account.getCreditLimit2().add4(account.getBalance2());
            if (value.signum() < 0) {
                value = Decimal.Companion.zero();
            }
            return new Amount(value, account.getInstrument3().getCurrency());
        } else {
            return null;
        }
    }

    /**
     * Shows the amount due with its grace-period end date only when the amount is positive and the
     * end date is on or after relatedTo; otherwise it returns null.
     */
    private static final DatedMoneyAmount buildBalanceWithCurrency(
            final Account account,
            final PlatformDate relatedTo
    ) {
        if (account.getType2() == Account.Type.CARD || account.getType2() == Account.Type.CHECKING) {
            PlatformDate gracePeriodEndDate;
            final Decimal amount = account.getTotalAmountDue2();
            if (amount != null &&
                    (gracePeriodEndDate = account.getGracePeriodEndDate2()) != null &&
                    DateUtils2.compare(gracePeriodEndDate, relatedTo) >= 0 &&
                    DecimalUtils.isPositive(amount)
            ) {
                return new DatedMoneyAmount(new Amount(amount, account.getInstrument3().getCurrency()), gracePeriodEndDate);
            }
        }
        return null;
    }

    /**
     * Archived takes priority over balance membership, which gives four distinct states.
     */
    private static final AccountDetailsVO.State buildState(final Account account) {
        if (account.isArchived2() && account.isInBalance2()) {
            return AccountDetailsVO.State.ARCHIVED_IN_BALANCE;
        } else if (account.isArchived2()) {
            return AccountDetailsVO.State.ARCHIVED;
        } else if (account.isInBalance2()) {
            return AccountDetailsVO.State.BALANCE;
        } else {
            return AccountDetailsVO.State.OFF_BALANCE;
        }
    }

}
