/*
 * Holds a receipt for a transaction: shop details, date, sum, discount, tax, paid flag and line
 * items. A shared synchronized map keyed by string caches receipts across threads, and getSum
 * refuses to return an unset sum.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.PropertyChecks;

public final class TransactionReceipt {
    public static final Map<String, TransactionReceipt> cache = Collections.synchronizedMap(new HashMap<String,
            TransactionReceipt>());

    public String fiscalCode;
    public String shopName;
    public String shopAddress;
    public Date date;
    public BigDecimal sum;
    public BigDecimal discount;
    public BigDecimal tax;
    public boolean paid;
    public ArrayList<Item> items;

    /**
     * PropertyChecks.throwUninitialized is expected to throw; the following throw null raises a
     * NullPointerException if it returns.
     */
    public final BigDecimal getSum() {
        BigDecimal tmp = sum;

        // sum must be set before it is read
        if (tmp == null) {
            PropertyChecks.throwUninitialized("sum");
            throw null;
        }

        return tmp;
    }

    public static final class Item {
        public String name;
        public BigDecimal quantity;
        public BigDecimal price;
        public BigDecimal total;
    }
}
