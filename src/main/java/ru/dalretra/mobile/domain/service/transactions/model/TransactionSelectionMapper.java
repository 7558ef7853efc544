/*
 * Records, under a transaction's id, which selection model it maps to: operations, transfers and
 * debts map to TRANSACTION, and their planned counterparts map to REMINDER_MARKER. putModelType
 * delegates to fillModelMap, which writes into the caller's map and replaces any entry already
 * stored under the same id.
 */
package ru.dalretra.mobile.domain.service.transactions.model;

import java.util.Map;

import kotlin.NotImplementedError;

import ru.dalretra.mobile.domain.model.Model;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction;
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem;

public abstract class TransactionSelectionMapper {
    public static final void putModelType(Map<String, ? extends Model> mutableMap, TimelineTransaction transaction) {
        fillModelMap(mutableMap, transaction);
    }

    // Planned items are selected as reminder markers, the rest as transactions
    private static final void fillModelMap(Map<String, ? extends Model> mutableMap, TimelineTransaction transaction) {
        String key = transaction.getId();
        Model model;
        // The checks run in order, so a class matching both groups would map to TRANSACTION.
        if (transaction instanceof OperationMoneyObjects || transaction instanceof TransactionTransferItem || transaction instanceof TimelineDebtItem) {
            model = Model.TRANSACTION;
        } else if (transaction instanceof TimelinePlannedTransactionItem || transaction instanceof TimelinePlannedTransferItem || transaction instanceof TimelinePlannedDebtItem) {
            model = Model.REMINDER_MARKER;
        } else {
            // Any other subtype raises NotImplementedError before the map is touched, so the map
            // stays unchanged.
            throw new NotImplementedError("An operation is not implemented: " + "Not implemented " + transaction + " selection");
        }
        ((Map) mutableMap).put(key, model);
    }
}
