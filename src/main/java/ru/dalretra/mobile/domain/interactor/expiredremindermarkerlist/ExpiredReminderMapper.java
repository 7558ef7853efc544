/*
 * Flattens timeline sections into one list of localized planned-operation view objects. Each row's
 * data is switched on its concrete type: date headers are dropped, while planned transactions,
 * transfers and debts are each rebuilt as a PlanCalendarRowItem, converted with toVO and then
 * localized using the strings, today's date, the locale and the row's reviewed flag. Output keeps
 * section order and row order within each section, and a row whose conversion yields null is
 * skipped. Any other row type aborts the whole mapping with an IllegalArgumentException.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import listitems.DateHeaderItem;
import domain.plan.format.PlanFormattingKt;
import amount.Amount;
import operation.PlanCalendarRowItem;
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractorKtKt;
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineRowVO;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO;
import ru.dalretra.mobile.domain.model.entity.MoneyObject;
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.platform.Locale2;
import ru.dalretra.mobile.platform.PlatformDate;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public abstract class ExpiredReminderMapper {

    /**
     * Delegates straight to the private builder; the result is a new list and the given sections
     * are only read.
     */
    public static final List<PlannedOperationVO> mapExpiredReminders(List sections, LocalizedStrings strings, PlatformDate today,
            Locale2 locale) {
        return buildExpiredReminderItems(sections, strings, today, locale);
    }

    private static final List buildExpiredReminderItems(List sections, LocalizedStrings strings, PlatformDate today,
            Locale2 locale) {
        // Collects results across all sections; each section's kept rows are appended in one
        // addAll after its inner loop.
        ArrayList result = new ArrayList<>();
        // The casts are unchecked: sections must hold TimelineSectionVO and rows TimelineRowVO,
        // otherwise a ClassCastException is thrown during iteration.
        for (TimelineSectionVO section : (Iterable<TimelineSectionVO>) sections) {
            Iterable rows = (Iterable) section.getRows();
            Collection items = new ArrayList<>();
            for (TimelineRowVO row : (Iterable<TimelineRowVO>) rows) {
                TimelineRowBuilder item = row.getData();
                boolean isReviewed;
                PlanCalendarRowItem rowItem;
                // A header carries no operation, so rowItem stays null and the row is filtered out
                // below.
                if (item instanceof DateHeaderItem) {
                    isReviewed = false;
                    rowItem = null;
                } else if (item instanceof TimelinePlannedTransactionItem) {
                    // Example: a sum of -500 gives OUTCOME, a zero amount in the same instrument
                    // in the position the transfer branch fills with income, and -500 in the
                    // outcome position; a sum of 500 gives INCOME with 500 and zero. A zero sum
                    // has signum 0 and is treated as income. The single account fills both account
                    // positions.
                    TimelinePlannedTransactionItem transaction = (TimelinePlannedTransactionItem) item;
                    isReviewed = transaction.isReviewed();
                    // A negative sum is an outcome, otherwise an income; the other side gets a zero amount
                    rowItem = new PlanCalendarRowItem(transaction.getId(), transaction.getDate(),
                            transaction.getSum().signum() < 0 ? MoneyObject.Type.OUTCOME : MoneyObject.Type.INCOME,
                            true, transaction.isForecast(), transaction.getTags(),
                            transaction.getPayee(), transaction.getAccount(), transaction.getAccount(),
                            transaction.getSum().signum() < 0
                                    ? new Amount(Decimal.Companion.getZero(), transaction.getSum().getInstrument())
                                    : transaction.getSum(),
                            transaction.getSum().signum() < 0
                                    ? transaction.getSum()
                                    : new Amount(Decimal.Companion.getZero(), transaction.getSum().getInstrument()),
                            transaction.getComment(), null);
                } else if (item instanceof TimelinePlannedTransferItem) {
                    // Transfers already have both sides, so both accounts and amounts pass through
                    // unchanged; tags and payee are null.
                    TimelinePlannedTransferItem transfer = (TimelinePlannedTransferItem) item;
                    isReviewed = transfer.isReviewed();
                    rowItem = new PlanCalendarRowItem(transfer.getId(), transfer.getDate(), MoneyObject.Type.TRANSFER,
                            true, transfer.isForecast(), null, null, transfer.getIncomeAccount(),
                            transfer.getOutcomeAccount(), transfer.getIncome(), transfer.getOutcome(),
                            transfer.getComment(), null);
                } else {
                    // Any other row type fails the whole call and discards the results gathered so
                    // far.
                    if (!(item instanceof TimelinePlannedDebtItem)) {
                        throw new IllegalArgumentException("unexpected item " + item);
                    }
                    TimelinePlannedDebtItem debt = (TimelinePlannedDebtItem) item;
                    isReviewed = debt.isReviewed();
                    // Same sign split as transactions: -200 gives LOAN with zero income and -200
                    // outcome, while 200 or zero gives DEBT with the sum as income and zero
                    // outcome. Unlike transactions, no tags are passed.
                    rowItem = new PlanCalendarRowItem(debt.getId(), debt.getDate(),
                            debt.getSum().signum() < 0 ? MoneyObject.Type.LOAN : MoneyObject.Type.DEBT,
                            true, debt.isForecast(), null, debt.getPayee(), debt.getAccount(), debt.getAccount(),
                            debt.getSum().signum() < 0
                                    ? new Amount(Decimal.Companion.getZero(), debt.getSum().getInstrument())
                                    : debt.getSum(),
                            debt.getSum().signum() < 0
                                    ? debt.getSum()
                                    : new Amount(Decimal.Companion.getZero(), debt.getSum().getInstrument()),
                            debt.getComment(), null);
                }
                PlannedOperationVO plannedOperation;
                PlannedOperationVO formatted;
                // The assignment inside the condition runs toVO only when rowItem exists; a null
                // from either step leaves formatted null.
                if (rowItem != null
                        && (plannedOperation = PlanCalendarInteractorKtKt.toVO(rowItem)) != null) {
                    formatted = PlanFormattingKt.localize(plannedOperation, strings, today, locale,
                            isReviewed);
                } else {
                    formatted = null;
                }
                // Null results are skipped rather than reported.
                if (formatted != null) {
                    items.add(formatted);
                }
            }
            result.addAll(items);
        }
        return result;
    }
}
