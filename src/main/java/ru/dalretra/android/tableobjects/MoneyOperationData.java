/*
 * Holds a record's income and outcome sums with their instruments.
 */
package ru.dalretra.android.tableobjects;

import java.math.BigDecimal;

public class MoneyOperationData {
    public BigDecimal incomeSum;
    public Long incomeInstrument;
    public BigDecimal outcomeSum;
    public Long outcomeInstrument;
}
