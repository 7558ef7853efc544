/*
 * Buckets account items into a caller-owned map keyed by the instrument of each item's balance;
 * the public entry point only delegates to the private helper.
 */
package ru.dalretra.mobile.domain.interactor.accounts;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.budget.Instrument2;
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem;

public abstract class AccountGrouping {

    public static final void groupAccount(Map map, AccountItem item) {
        addToGroup(map, item);
    }

    // Groups accounts by the currency of their balance
    private static final void addToGroup(Map map, AccountItem item) {
        Instrument2.Data key = item.getBalance().getInstrument();
        // The map is changed in place; the first item for a key starts a one-element mutable list,
        // so later items for that key can be appended with add.
        if (map.containsKey(key)) {
            ((List) MapsKt.getValue(map, key)).add(item);
        } else {
            map.put(key, CollectionsKt.mutableListOf(new AccountItem[]{item}));
        }
    }
}
