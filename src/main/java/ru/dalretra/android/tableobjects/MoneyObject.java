/*
 * Models a money record that takes an outcome sum out of one account and puts an income sum into
 * another, with payee, merchant, comment and a set of tag ids. validate runs before every insert
 * and update: it normalizes the sums and accounts, and then checkAccounts reports accounts that
 * cannot be resolved. toContentValues and fromContentValues map the fields to table columns, while
 * writeJson writes the sync form and drops tag ids unknown to SessionCache. getDirection
 * classifies the record and getOperationData turns it into sums and instruments, which getAmounts
 * and getAmountInCurrency convert into a target instrument under a TransactionFilter.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;

import com.fasterxml.jackson.core.JsonGenerator;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.support.ZenUtils;

public abstract class MoneyObject extends DateObject {
    /**
     * getDirection returns debt or lend when one side is the session's debt account. Here any
     * appears only as a filter direction, meaning no restriction.
     */
    public enum Direction {outcome, income, transfer, any, debt, lend}

    // Пользователь
    public Long user;

    // Входящая сумма
    public BigDecimal income;

    // Входящая сумма - счет
    public String incomeAccount;

    // Исходящая сумма
    public BigDecimal outcome;

    // Исходящая сумма - счет
    public String outcomeAccount;

    // Продавец
    public String merchant;

    // Контрагент
    public String payee;

    // Комментарий
    public String comment;

    // Теги
    public Set tags;

    {
        // Gives each new object an empty, synchronized, insertion-ordered set, so tag code can
        // iterate without a null check until setTags(null) clears it.
        if (tags == null) tags = Collections.synchronizedSet(new LinkedHashSet());
    }

    public MoneyObject() {
    }

    public MoneyObject(String id) {
        super(id);
        if (tags == null) tags = Collections.synchronizedSet(new LinkedHashSet());
    }

    /**
     * Insert and update both pass through validate, so exceptions it throws stop the write and
     * propagate to the caller.
     */
    @Override
    public void onBeforeInsert() {
        validate();
    }

    @Override
    public void onPrepareUpdate() {
        validate();
    }

    /**
     * Looks each account up in the object's context first and falls back to SessionCache. An id
     * that resolves in neither place is logged with the date, the account types or raw ids, and
     * the sums, then reported as an exception without throwing.
     */
    private void checkAccounts() {
        Account incomeAcc = (incomeAccount != null && getContext().getObject(Account.class, incomeAccount) != null) ? getContext().getObject(Account.class, incomeAccount) : SessionCache.getAccountById(incomeAccount);
        Account outcomeAcc = (outcomeAccount != null && getContext().getObject(Account.class, outcomeAccount) != null) ? getContext().getObject(Account.class, outcomeAccount) : SessionCache.getAccountById(outcomeAccount);

        if (incomeAccount != null && incomeAcc == null || outcomeAccount != null && outcomeAcc == null) {
            String d = date == null ? "null" : DateHelper.formatDate("yyyy-MM-dd", date);
            // The sums are formatted through doubleValue, which relies on validate having already
            // replaced null income and outcome with zero before it calls this method.
            PlayServicesModule.getPlayServicesCallback().log(String.format("Transaction %s: date %s, from %s %.2f to %s %.2f", id, d,
                    (outcomeAcc != null ? outcomeAcc.type : outcomeAccount), outcome.doubleValue(), (incomeAcc != null ? incomeAcc.type : incomeAccount),
                    income.doubleValue()));
            PlayServicesModule.getPlayServicesCallback().logException(new Exception("Money object " + ObjectTable.getQuotedTableName(this.getClass()) + "  with missing account " + this.id));
        }
    }

    /**
     * Derives the search columns lowerPayee and lowerComment from the payee and comment already
     * stored in cv, so it must run after those values are put, as toContentValues does.
     */
    protected static void addLowerCaseFields(ContentValues cv) {
        putValue(cv, "lowerPayee", StringHelper.normalizeString(getValue(String.class, cv, "payee")));
        putValue(cv, "lowerComment", StringHelper.normalizeString(getValue(String.class, cv, "comment")));
    }

    @Override
    public void writeJson(JsonGenerator jgen) {
        // A missing user is filled from SessionCache.getDefaultInstrumentLid(), the same fallback
        // that toContentValues uses.
        if (user == null) user = SessionCache.getDefaultInstrumentLid();
        if (tags != null && tags.size() > 0) {
            boolean iterate = true;
            // Removes tag ids that SessionCache no longer knows. The loop restarts after each
            // removal because removing from the set inside a for-each over it would break the
            // iterator. Each pass removes at most one id, so three stale ids take four passes.
            while (iterate) {
                iterate = false;
                for (Object tagId : tags) {
                    if (SessionCache.getTagById((String) tagId) == null) {
                        tags.remove(tagId);
                        iterate = true;
                        break;
                    }
                }
            }
        }

        Account incomeAcc = getIncomeAccount();
        Account outcomeAcc = getOutcomeAccount();

        writeJsonValue(jgen, "id", id);
        writeJsonValue(jgen, "user", user);

        writeJsonValue(jgen, "changed", stamp);

        writeJsonValue(jgen, "income", income);
        writeJsonValue(jgen, "incomeAccount", (incomeAcc == null ? null : incomeAcc.id));
        // When the income account is of type debt and an outcome account exists, the income
        // instrument is taken from the outcome account. For example, income into a debt account
        // from an account in instrument 2 exports incomeInstrument 2.
        writeJsonValue(jgen, "incomeInstrument", ((incomeAcc != null && outcomeAcc != null && incomeAcc.isOfType("debt")) ? outcomeAcc.instrument : (incomeAcc != null ? incomeAcc.instrument : null)));

        writeJsonValue(jgen, "outcome", outcome);
        writeJsonValue(jgen, "outcomeAccount", (outcomeAcc == null ? null : outcomeAcc.id));
        // Mirrors the income rule: a debt-type outcome account takes its instrument from the
        // income account.
        writeJsonValue(jgen, "outcomeInstrument", ((outcomeAcc != null && incomeAcc != null && outcomeAcc.isOfType("debt")) ? incomeAcc.instrument : (outcomeAcc != null ? outcomeAcc.instrument : null)));

        // A blank or whitespace-only payee or comment is exported as null.
        writeJsonValue(jgen, "payee", (payee == null || payee.trim().length() == 0 ? null : payee));
        writeJsonValue(jgen, "comment", (comment == null || comment.trim().length() == 0 ? null : comment));
        writeJsonValue(jgen, "merchant", merchant);

        writeJsonValue(jgen, "tag", tags);
    }

    /**
     * Trims the id and ignores null or blank ids. While SessionCache.tags is loaded, ids it does
     * not know are dropped; when it is null, any non-blank id is accepted. markPendingUpdate runs
     * only if the id was not already in the set, so a duplicate marks nothing.
     */
    public void addTag(String tag) {
        if (tags == null) tags = Collections.synchronizedSet(new LinkedHashSet());
        tag = (tag == null ? null : tag.trim());
        if (tag == null || tag.length() == 0) return;
        if (SessionCache.tags != null && SessionCache.getTagById(tag) == null) return;
        if (tags.add(tag)) markPendingUpdate();
    }

    /**
     * Returns the first tag, in insertion order, that SessionCache resolves, skipping unknown ids.
     * Returns null when none resolves or when tags is null.
     */
    public Tag getFirstTag() {
        if (tags != null) {
            for (Object tagId : tags) {
                Tag result = SessionCache.getTagById((String) tagId);
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * Resolves through SessionCache only, unlike checkAccounts, which also asks the context.
     */
    public Account getIncomeAccount() {
        return SessionCache.getAccountById(incomeAccount);
    }

    /**
     * Returns null whenever an account needed for the record's direction cannot be resolved.
     */
    public MoneyOperationData getOperationData() {
        MoneyOperationData d = new MoneyOperationData();
        Direction direction = getDirection();
        // Debt and lend involve a single real account, so both sides get its sum and instrument. A
        // debt record uses the income account and the income sum; a lend record uses the outcome
        // account and the outcome sum.
        if (direction == Direction.debt) {
            Account account = getIncomeAccount();
            if (account == null) return null;
            BigDecimal value = income == null ? BigDecimal.ZERO : income;
            d.incomeSum = value;
            d.incomeInstrument = account.instrument;
            d.outcomeSum = value;
            d.outcomeInstrument = account.instrument;
        } else if (direction == Direction.lend) {
            Account account = getOutcomeAccount();
            if (account == null) return null;
            BigDecimal value = outcome == null ? BigDecimal.ZERO : outcome;
            d.outcomeSum = value;
            d.outcomeInstrument = account.instrument;
            d.incomeSum = value;
            d.incomeInstrument = account.instrument;
        } else {
            Account incomeAccount = getIncomeAccount();
            Account outcomeAccount = getOutcomeAccount();
            // A side with no account and no sum borrows the other side's account. For example,
            // outcome 500 from account A with no income account and income 0 gives both
            // instruments from A and an incomeSum of 0.
            if (incomeAccount == null && (income == null || income.signum() == 0)) incomeAccount = outcomeAccount;
            if (outcomeAccount == null && (outcome == null || outcome.signum() == 0)) outcomeAccount = incomeAccount;
            if (incomeAccount == null || outcomeAccount == null) return null;

            d.incomeSum = income == null ? BigDecimal.ZERO : income;
            d.incomeInstrument = incomeAccount.instrument;
            d.outcomeSum = outcome == null ? BigDecimal.ZERO : outcome;
            d.outcomeInstrument = outcomeAccount.instrument;
        }
        return d;
    }

    public Account getOutcomeAccount() {
        return SessionCache.getAccountById(outcomeAccount);
    }

    /**
     * Returns the net change of deposit or savings balances in the target instrument: converted
     * income into such an account minus converted outcome out of one. Accounts of other types
     * count as zero, and the result is null when either account is unresolved.
     */
    public BigDecimal getAmountInCurrency(Long instrument, TransactionFilter filter) {
        Account incomeAcc = getIncomeAccount();
        Account outcomeAcc = getOutcomeAccount();
        if (incomeAcc == null || outcomeAcc == null) return null;
        // With an account filter set, a positive income into the same deposit or savings account
        // on both sides returns zero when that account is outside the filter.
        if (filter != null && filter.accountIds.size() > 0 && incomeAcc.id.equals(outcomeAcc.id) && (incomeAcc.isDepositOrSavings()) && income.signum() > 0 && !filter.accountIds.contains(incomeAccount))
            return new BigDecimal(0);

        BigDecimal bi = BigDecimal.ZERO;
        BigDecimal bo = BigDecimal.ZERO;
        if (incomeAcc.isDepositOrSavings()) {
            bi = Instrument.convertAmount(income, incomeAcc.instrument, instrument);
            // A failed income conversion counts as zero, while a failed outcome conversion returns
            // zero for the whole result, discarding the income part.
            if (bi == null) bi = BigDecimal.ZERO;
        }
        if (outcomeAcc.isDepositOrSavings()) {
            bo = Instrument.convertAmount(outcome, outcomeAcc.instrument, instrument);
            if (bo == null) return BigDecimal.ZERO;
        }
        return bi.subtract(bo);
    }

    /**
     * Writes the converted income to result[0] and the outcome to result[1], each left null when
     * it does not count. The finally block fills both slots on every exit, including early returns
     * and a reported exception, so result needs at least two slots.
     */
    public void getAmounts(Long instrument, TransactionFilter filter, BigDecimal[] result) {
        BigDecimal i = null;
        BigDecimal o = null;
        try {
            // A null or empty account filter accepts both sides. When neither account passes, both
            // slots stay null.
            boolean isValidIncomeAccountId = (filter == null || filter.accountIds == null || filter.accountIds.size() == 0 || filter.accountIds.contains(incomeAccount));
            boolean isValidOutcomeAccountId = (filter == null || filter.accountIds == null || filter.accountIds.size() == 0 || filter.accountIds.contains(outcomeAccount));
            if (!isValidIncomeAccountId && !isValidOutcomeAccountId) return;
            Account incomeAcc = SessionCache.getAccountById(incomeAccount);
            Account outcomeAcc = SessionCache.getAccountById(outcomeAccount);
            // The income account falls back to the outcome account so the type checks below have
            // an account to test. With neither resolved, nothing is counted.
            if (incomeAcc == null) incomeAcc = outcomeAcc;
            if (incomeAcc == null) return;
            MoneyOperationData data = getOperationData();
            if (data == null) return;
            // Приход на счет вне фильтра учитывается, только если нет тегов и это не кредит и не кредитка с лимитом
            if (
                    isValidIncomeAccountId ||
                            (
                                    !filter.hasTags
                                            && !incomeAcc.isOfType("loan")
                                            && (!incomeAcc.isOfType("ccard") || (incomeAcc.isOfType("ccard") && (incomeAcc.creditLimit == null || incomeAcc.creditLimit.signum() == 0)))
                            )
                    ) {
                i = Instrument.convertAmount(data.incomeSum, data.incomeInstrument, instrument);
                // Amounts below 0.01 in absolute value are treated as absent.
                if (Math.abs(i.doubleValue()) < 0.01) i = null;
            }
            if (isValidOutcomeAccountId || !filter.hasTags) {
                o = Instrument.convertAmount(data.outcomeSum, data.outcomeInstrument, instrument);
                if (Math.abs(o.doubleValue()) < 0.01) o = null;
            }
            // When both sides remain in the same instrument, they are netted into one side. Income
            // 300 and outcome 100 become income 200 and no outcome; equal amounts net to zero and
            // leave both null. Different instruments cancel both sides.
            if (i != null && o != null) {
                if (data.incomeInstrument.equals(data.outcomeInstrument)) {
                    if (i.compareTo(o) > 0) {
                        i = i.subtract(o);
                        o = null;
                        if (Math.abs(i.doubleValue()) < 0.01) i = null;
                    } else {
                        o = o.subtract(i);
                        i = null;
                        if (Math.abs(o.doubleValue()) < 0.01) o = null;
                    }
                } else {
                    i = null;
                    o = null;
                }
            }
            // A filter direction other than any, income or transfer drops the income, and one
            // other than any, outcome or transfer drops the outcome. So transfer keeps both sides,
            // while debt and lend keep neither.
            if (filter != null && filter.direction != null && !filter.direction.equals(Direction.any) && !filter.direction.equals(Direction.income) && !filter.direction.equals(Direction.transfer))
                i = null;
            if (filter != null && filter.direction != null && !filter.direction.equals(Direction.any) && !filter.direction.equals(Direction.outcome) && !filter.direction.equals(Direction.transfer))
                o = null;
            // A side whose account fails the filter is cleared last, whatever the steps above
            // decided.
            if (!isValidIncomeAccountId && i != null) i = null;
            if (!isValidOutcomeAccountId && o != null) o = null;
        } catch (Exception e) {
            i = null;
            o = null;
            DalreTra.reportError(e);
        } finally {
            result[0] = i;
            result[1] = o;
        }
    }

    /**
     * A record whose income account is the debt account is lend, and one whose outcome account is
     * the debt account is debt. Otherwise two different accounts make a transfer. With a missing
     * or shared account, two non-zero sums also give transfer. Null income, or zero income with a
     * non-null outcome, gives outcome, and anything else gives income. For example, account A on
     * both sides with income 0 and outcome 50 gives outcome.
     */
    public Direction getDirection() {
        if (incomeAccount != null && incomeAccount.equals(SessionCache.getDebtAccountId())) return Direction.lend;
        if (outcomeAccount != null && outcomeAccount.equals(SessionCache.getDebtAccountId())) return Direction.debt;
        return incomeAccount == null || outcomeAccount == null || incomeAccount.equals(outcomeAccount)
                ? (income == null || income.signum() == 0 || outcome == null || outcome.signum() == 0
                ? (income == null || income.signum() == 0 && outcome != null)
                ? Direction.outcome
                : Direction.income
                : Direction.transfer)
                : Direction.transfer;
    }

    /**
     * Copies the fields by reference and adds the source's tags through addTag. The tags are
     * merged into this object's set rather than replacing it, and unknown ids are filtered out;
     * id, stamp and date are not copied.
     */
    public void copyFrom(MoneyObject source) {
        user = source.user;
        income = source.income;
        incomeAccount = source.incomeAccount;
        outcome = source.outcome;
        outcomeAccount = source.outcomeAccount;
        merchant = source.merchant;
        payee = source.payee;
        comment = source.comment;
        if (source.tags != null) for (Object tagId : source.tags) {
            addTag((String) tagId);
        }
    }

    /**
     * Each setter changes its field only when ZenUtils.valuesEqual reports a difference, then
     * calls markReadOnly and markPendingUpdate. Assigning a public field directly skips both
     * calls.
     */
    public void setIncome(BigDecimal value) {
        if (!ZenUtils.valuesEqual(income, value)) {
            income = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    public void setIncomeAccount(String value) {
        if (!ZenUtils.valuesEqual(incomeAccount, value)) {
            incomeAccount = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    public void setMerchant(String value) {
        if (!ZenUtils.valuesEqual(merchant, value)) {
            merchant = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    public void setOutcome(BigDecimal value) {
        if (!ZenUtils.valuesEqual(outcome, value)) {
            outcome = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    public void setOutcomeAccount(String value) {
        if (!ZenUtils.valuesEqual(outcomeAccount, value)) {
            outcomeAccount = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    public void setPayee(String value) {
        if (!ZenUtils.valuesEqual(payee, value)) {
            payee = value;
            markReadOnly();
            markPendingUpdate();
        }
    }

    /**
     * Wraps the given set rather than copying it, so later changes made through value show up in
     * tags. Passing null leaves tags null.
     */
    public void setTags(LinkedHashSet value) {
        if (!ZenUtils.valuesEqual(tags, value)) {
            tags = value == null ? null : Collections.synchronizedSet(value);
            markReadOnly();
            markPendingUpdate();
        }
    }

    /**
     * Rebuilds tags from a comma-separated id list through addTag, so items are trimmed, blanks
     * and duplicates are skipped, and unknown ids are dropped while SessionCache.tags is loaded;
     * "a, b,,a" yields a then b. Clearing alone marks no update.
     */
    public void setTagsFromString(String value) {
        if (tags == null) {
            tags = Collections.synchronizedSet(new LinkedHashSet());
        } else {
            tags.clear();
        }
        String[] items = value == null ? null : value.split(",");
        if (items != null && items.length > 0) {
            for (String s : items) {
                addTag(s);
            }
        }
    }

    /**
     * Makes both sums non-negative and rounds them half-up to four decimals, stripping trailing
     * zeros, so -12.34567 becomes 12.3457 and null becomes zero. A record whose two sums are both
     * zero is rejected.
     */
    @SneakyThrows
    public void validate() {
        income = income == null ? BigDecimal.ZERO : income.abs().setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        outcome = outcome == null ? BigDecimal.ZERO : outcome.abs().setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (income.signum() == 0 && outcome.signum() == 0) throw new NoSumException(this);

        // A missing account on one side takes the other side's account, so at least one account
        // must be set before the equals call below.
        if (incomeAccount == null) incomeAccount = outcomeAccount;
        if (outcomeAccount == null) outcomeAccount = incomeAccount;
        // With different accounts the tags are cleared. A record touching the debt account then
        // needs a merchant or a non-blank payee, and any other transfer loses both merchant and
        // payee. With the same account, only one of the two sums may be non-zero.
        if (!incomeAccount.equals(outcomeAccount)) {
            if (tags != null) tags.clear();
            if (incomeAccount.equals(SessionCache.getDebtAccountId()) || outcomeAccount.equals(SessionCache.getDebtAccountId())) {
                if (merchant == null && (payee == null || payee.trim().length() == 0)) throw new NoPayeeException();
            } else {
                merchant = payee = null;
            }
        } else {
            if (income.signum() != 0 && outcome.signum() != 0) throw new NoSumException(this);
        }
        checkAccounts();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The first save generates a random UUID id when none was set.
        if (id == null) id = UUID.randomUUID().toString();
        if (user == null) user = SessionCache.getDefaultInstrumentLid();
        putValue(cv, "id", id);
        putValue(cv, "user", user);

        putValue(cv, "changed", stamp);

        putValue(cv, "outcome", outcome);
        putValue(cv, "outcomeAccount", outcomeAccount);
        putValue(cv, "income", income);
        putValue(cv, "incomeAccount", incomeAccount);

        putValue(cv, "merchant", merchant);
        putValue(cv, "payee", payee);
        putValue(cv, "comment", comment);

        putValue(cv, "tag", tags);

        addLowerCaseFields(cv);
        return cv;
    }

    @Override
    public void fromContentValues(ContentValues cv) {
        id = getValue(String.class, cv, "id");
        user = getValue(Long.class, cv, "user");

        stamp = getValue(Long.class, cv, "changed");

        income = getValue(BigDecimal.class, cv, "income");
        incomeAccount = getValue(String.class, cv, "incomeAccount");

        outcome = getValue(BigDecimal.class, cv, "outcome");
        outcomeAccount = getValue(String.class, cv, "outcomeAccount");

        merchant = getValue(String.class, cv, "merchant");
        payee = getValue(String.class, cv, "payee");
        comment = getValue(String.class, cv, "comment");
        //由'tag'字段负责的标签id，变回Set tags
        setTagsFromString(ZenUtils.nullIfEmpty(cv.getAsString("tag")));
        // A blank payee or comment read from storage becomes null, matching what writeJson
        // exports.
        if (payee != null && payee.trim().length() == 0) payee = null;
        if (comment != null && comment.trim().length() == 0) comment = null;
    }

    public static class NoSumException extends ValidationException {
        public NoSumException() {
        }

        /**
         * Building the message calls toContentValues, which also fills in the id and user on the
         * object if they were null.
         */
        public NoSumException(MoneyObject obj) {
            super("Wrong object: " + obj.toContentValues().toString());
        }
    }

    public static class NoPayeeException extends ValidationException {
    }

    public static class NoAccountException extends ValidationException {
    }
}
