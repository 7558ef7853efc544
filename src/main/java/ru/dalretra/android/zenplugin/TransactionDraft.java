/*
 * Mutable holder for one transaction being assembled. It carries paired income and outcome sums,
 * instruments, fees, directions and resolved accounts, plus payee, location, hold flag and other
 * descriptive fields. Callers set the public fields directly. The account getters read through the
 * two AccountResolver.ResolvedAccount holders, and the copy constructor and copyFrom copy field
 * values from another draft by reference.
 */
package ru.dalretra.android.zenplugin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;

public class TransactionDraft {
    public String externalId;

    public BigDecimal incomeSum;
    public Long incomeInstrumentId;

    public BigDecimal outcomeSum;
    public Long outcomeInstrumentId;

    public String comment;
    public String payee;
    public Integer mcc;

    public BigDecimal invoiceSum;

    public BigDecimal opIncome;
    public BigDecimal opOutcome;

    public BigDecimal accountBalance;

    public String categoryName;

    public Date transactionDate;
    public MoneyObject.Direction incomeDirection;
    public MoneyObject.Direction outcomeDirection;

    public AccountResolver.ResolvedAccount incomeHolder;
    public AccountResolver.ResolvedAccount outcomeHolder;

    public Long incomeTransactionId;
    public Long originalId;
    public Long transferId;
    public String originalPayee;
    public Double latitude;
    public Double longitude;
    public Boolean hold;
    public String merchantName;
    public String externalCode;
    public BigDecimal incomeFee;
    public BigDecimal outcomeFee;
    public String opInstrumentSymbol;
    public String accountInstrumentSymbol;

    public TransactionDraft() {
    }

    /**
     * A null source yields an empty draft with every field null instead of throwing.
     */
    public TransactionDraft(TransactionDraft source) {
        this();

        if (source != null) {
            copyFrom(source);
        }
    }

    /**
     * Throws NullPointerException if incomeHolder was never set, so the holder must be assigned
     * before any income getter is used.
     */
    Account getIncomeAccount() {
        return incomeHolder.matchedAccount;
    }

    /**
     * Returns null when the holder has no matched account, so an unresolved draft gives a null id
     * rather than failing; the holder itself must still be non-null.
     */
    public String getIncomeAccountId() {
        return getIncomeAccount() != null ? getIncomeAccount().id : null;
    }

    Set getIncomeTagIds() {
        return incomeHolder.candidateIds;
    }

    /**
     * Same precondition as the income side: outcomeHolder must be non-null.
     */
    Account getOutcomeAccount() {
        return outcomeHolder.matchedAccount;
    }


    public String getOutcomeAccountId() {
        return getOutcomeAccount() != null ? getOutcomeAccount().id : null;
    }

    Set getOutcomeTagIds() {
        return outcomeHolder.candidateIds;
    }

    /**
     * References are copied, not cloned, so both drafts share the same holder objects and the same
     * Date instance; changing that Date through either draft changes both. The source must be
     * non-null.
     */
    public void copyFrom(TransactionDraft source) {
        externalId = source.externalId;
        incomeSum = source.incomeSum;
        incomeInstrumentId = source.incomeInstrumentId;
        outcomeSum = source.outcomeSum;
        outcomeInstrumentId = source.outcomeInstrumentId;

        comment = source.comment;
        payee = source.payee;
        mcc = source.mcc;

        invoiceSum = source.invoiceSum;
        opIncome = source.opIncome;
        opOutcome = source.opOutcome;

        accountBalance = source.accountBalance;

        categoryName = source.categoryName;
        transactionDate = source.transactionDate;

        incomeDirection = source.incomeDirection;
        outcomeDirection = source.outcomeDirection;

        incomeHolder = source.incomeHolder;
        outcomeHolder = source.outcomeHolder;

        incomeTransactionId = source.incomeTransactionId;
        transferId = source.transferId;

        originalPayee = source.originalPayee;

        latitude = source.latitude;
        longitude = source.longitude;

        hold = source.hold;
        merchantName = source.merchantName;
        externalCode = source.externalCode;
        incomeFee = source.incomeFee;
        outcomeFee = source.outcomeFee;
        opInstrumentSymbol = source.opInstrumentSymbol;
        accountInstrumentSymbol = source.accountInstrumentSymbol;
    }
}
