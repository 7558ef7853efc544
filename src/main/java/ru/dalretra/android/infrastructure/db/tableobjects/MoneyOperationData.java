/*
 * Holds one operation's income and outcome amounts with their instrument ids, as filled by
 * buildOperationData.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import java.math.BigDecimal;

public class MoneyOperationData {
    public BigDecimal incomeAmount;
    public Long incomeInstrumentId;
    public BigDecimal outcomeAmount;
    public Long outcomeInstrumentId;
}
