/*
 * Callbacks for plugin transactions built around a TransactionContext. They prepare a context,
 * match or skip existing Transactions, apply a result through a context-to-Transaction function,
 * and report warnings for a list of contexts under a scope.
 */
package ru.dalretra.mobile.domain.plugin;

import java.util.List;

import kotlin.jvm.functions.Function1;
import ru.dalretra.mobile.domain.model.entity.ReminderMarker;
import ru.dalretra.mobile.domain.model.entity.Transaction;

public interface PluginTransactionHandler2 {
    void applyResult(TransactionContext context, Object obj, Function1<TransactionContext, Transaction> modifier);

    /**
     * The boxed Boolean return type lets an implementation return null as well as true or false.
     */
    Boolean matchTransaction(TransactionContext context, Transaction transaction);

    Boolean shouldSkip(Transaction transaction, ReminderMarker marker);

    Object prepare(TransactionContext context);

    void reportWarnings(List<TransactionContext> list, String scope);
}
