/*
 * Base record for a money transaction: income and outcome amounts, each with an account, plus
 * merchant, payee, comment and a set of tags. toContentValues builds the database row. It gives
 * the record an id and a user on first use, and it adds normalized search copies of payee and
 * comment. toJson builds the sync payload. Before that it drops tags that Profile does not know,
 * and it resolves each side's instrument through its account. validate runs before every insert
 * and update; it normalizes the amounts, fills in a missing account and rejects records without a
 * sum. getDirection, buildOperationData, calculateAmounts and getBalanceChange turn the stored
 * sides into amounts converted to a chosen instrument, filtered by a CalculationContext.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;

import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.domain.model.entity.MoneyObject.Type;

import unnamed.CrashReporter;
import unnamed.DateFormatter;
import unnamed.JsonData;
import unnamed.Profile;
import unnamed.SearchText;
import unnamed.Utils;

public abstract class MoneyObject extends DateObject {
    /**
     * Property names used in the JSON payload; the COLUMN_ constants below carry the same strings
     * for the database row.
     */
    public static final String PROPERTY_INCOME = "income";
    public static final String PROPERTY_INCOME_ACCOUNT = "incomeAccount";
    public static final String PROPERTY_INCOME_INSTRUMENT = "incomeInstrument";
    public static final String PROPERTY_PAYEE = "payee";
    public static final String PROPERTY_COMMENT = "comment";
    public static final String PROPERTY_OUTCOME_ACCOUNT = "outcomeAccount";
    public static final String PROPERTY_OUTCOME = "outcome";
    public static final String PROPERTY_OUTCOME_INSTRUMENT = "outcomeInstrument";
    public static final String PROPERTY_MERCHANT = "merchant";
    public static final String PROPERTY_TAGS = "tag";
    private static final String COLUMN_INCOME = "income";
    private static final String COLUMN_INCOME_ACCOUNT = "incomeAccount";
    private static final String COLUMN_OUTCOME = "outcome";
    private static final String COLUMN_OUTCOME_ACCOUNT = "outcomeAccount";
    private static final String COLUMN_MERCHANT = "merchant";
    private static final String COLUMN_PAYEE = "payee";
    private static final String COLUMN_COMMENT = "comment";
    /**
     * Search columns; their only writer here is putLowerCaseFields, which derives them from payee
     * and comment.
     */
    private static final String COLUMN_LOWERPAYEE = "lowerPayee";
    private static final String COLUMN_LOWERCOMMENT = "lowerComment";
    private static final String COLUMN_TAGS = "tag";
    public BigDecimal income;
    public String incomeAccountId;
    public BigDecimal outcome;
    public String outcomeAccountId;
    public String merchant;
    public String payee;
    public String comment;
    /**
     * The constructors create it as an insertion-ordered synchronized set. clearTags sets it to
     * null, and validate may replace it with a plain empty LinkedHashSet.
     */
    public Set<String> tags;
    /**
     * When null, both toContentValues and toJson fill it from Profile.getUserId().
     */
    public Long userId;

    /**
     * Reads payee and comment back out of the given values (the "payee" and "comment" keys), so
     * they must already be put. It then stores their SearchText.normalize forms in the lowercase
     * columns.
     */
    public static void putLowerCaseFields(ContentValues values) {
        ObjectTable.putValue(values, COLUMN_LOWERPAYEE, SearchText.normalize((String) ObjectTable.getValue(String.class, values, PROPERTY_PAYEE)));
        ObjectTable.putValue(values, COLUMN_LOWERCOMMENT, SearchText.normalize((String) ObjectTable.getValue(String.class, values, PROPERTY_COMMENT)));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        // Assigns the id on first serialization and keeps it on the object, so later rows and
        // payloads reuse the same id.
        if (this.id == null) {
            this.id = UUID.randomUUID().toString();
        }

        if (this.userId == null) {
            this.userId = Profile.getUserId();
        }

        ObjectTable.putValue(contentValues, "id", this.id);
        ObjectTable.putValue(contentValues, "user", this.userId);
        ObjectTable.putValue(contentValues, "changed", this.serverStamp);
        ObjectTable.putValue(contentValues, COLUMN_OUTCOME, this.outcome);
        ObjectTable.putValue(contentValues, COLUMN_OUTCOME_ACCOUNT, this.outcomeAccountId);
        ObjectTable.putValue(contentValues, COLUMN_INCOME, this.income);
        ObjectTable.putValue(contentValues, COLUMN_INCOME_ACCOUNT, this.incomeAccountId);
        ObjectTable.putValue(contentValues, COLUMN_MERCHANT, this.merchant);
        ObjectTable.putValue(contentValues, COLUMN_PAYEE, this.payee);
        ObjectTable.putValue(contentValues, COLUMN_COMMENT, this.comment);
        ObjectTable.putValue(contentValues, COLUMN_TAGS, this.tags);

        // Must come after payee and comment are put, because it reads them from contentValues.
        MoneyObject.putLowerCaseFields(contentValues);

        return contentValues;
    }

    @Override
    public final void onBeforeInsert() {
        // validate may rewrite amounts, accounts, tags, merchant and payee, or throw to stop the
        // write.
        this.validate();
    }

    @Override
    public final void onBeforeUpdate() {
        this.validate();
    }

    @Override
    public void toJson(JsonData jsonObject) throws JSONException {
        if (this.userId == null) {
            this.userId = Profile.getUserId();
        }

        // Drops every tag that Profile.getTag cannot resolve. Each removal breaks out and restarts
        // the scan, because removing while iterating would invalidate the iterator. Example: for
        // {a, x, b} with x unknown, pass one removes x, and pass two finds all known and ends.
        Set<String> tags = this.tags;
        if (tags != null && tags.size() > 0) {
            boolean bSuccess;

            do {
                bSuccess = true;

                for (String tag : this.tags) {
                    Tag t = Profile.getTag(tag);
                    if (t == null) {
                        this.tags.remove(tag);
                        bSuccess = false;
                        break;
                    }
                }
            } while (!bSuccess);
        }

        Account incomeAccount = Profile.getAccount(incomeAccountId);
        Account outcomeAccount = Profile.getAccount(outcomeAccountId);

        ObjectTable.putJson(jsonObject, "id", this.id);
        ObjectTable.putJson(jsonObject, "user", this.userId);
        ObjectTable.putJson(jsonObject, "changed", this.serverStamp);
        ObjectTable.putJson(jsonObject, PROPERTY_INCOME, this.income);
        ObjectTable.putJson(jsonObject, PROPERTY_INCOME_ACCOUNT,
                incomeAccount != null ? incomeAccount.id : null);
        // When both accounts exist and the income account is of type "debt", the income side is
        // tagged with the outcome account's instrument; otherwise it uses its own account's
        // instrument, or null. The outcome instrument below mirrors this.
        ObjectTable.putJson(jsonObject, PROPERTY_INCOME_INSTRUMENT, incomeAccount != null &&
                outcomeAccount != null && incomeAccount.isOfType("debt") ? outcomeAccount.instrumentId : incomeAccount != null ? incomeAccount.instrumentId : null);
        ObjectTable.putJson(jsonObject, PROPERTY_OUTCOME, this.outcome);
        ObjectTable.putJson(jsonObject, PROPERTY_OUTCOME_ACCOUNT,
                outcomeAccount != null ? outcomeAccount.id : null);
        ObjectTable.putJson(jsonObject, PROPERTY_OUTCOME_INSTRUMENT, incomeAccount != null &&
                outcomeAccount != null && outcomeAccount.isOfType("debt") ? incomeAccount.instrumentId : outcomeAccount != null ? outcomeAccount.instrumentId : null);
        // Whitespace-only payee and comment are sent as null.
        ObjectTable.putJson(jsonObject, PROPERTY_PAYEE,
                this.payee != null && this.payee.trim().length() != 0 ? this.payee : null);
        ObjectTable.putJson(jsonObject, PROPERTY_COMMENT,
                this.comment != null && this.comment.trim().length() != 0 ? this.comment : null);
        ObjectTable.putJson(jsonObject, PROPERTY_MERCHANT, this.merchant);
        ObjectTable.putJson(jsonObject, PROPERTY_TAGS, this.tags);
    }

    @Override
    public void fromContentValues(final ContentValues contentValues) {
        this.id = ObjectTable.getValue(String.class, contentValues, "id");
        this.userId = ObjectTable.getValue(Long.class, contentValues, "user");
        this.serverStamp = ObjectTable.getValue(Long.class, contentValues, "changed");
        this.income = ObjectTable.getValue(BigDecimal.class, contentValues, COLUMN_INCOME);
        this.incomeAccountId = ObjectTable.getValue(String.class, contentValues, COLUMN_INCOME_ACCOUNT);
        this.outcome = ObjectTable.getValue(BigDecimal.class, contentValues, COLUMN_OUTCOME);
        this.outcomeAccountId = ObjectTable.getValue(String.class, contentValues, COLUMN_OUTCOME_ACCOUNT);
        this.merchant = ObjectTable.getValue(String.class, contentValues, COLUMN_MERCHANT);
        this.payee = ObjectTable.getValue(String.class, contentValues, COLUMN_PAYEE);
        this.comment = ObjectTable.getValue(String.class, contentValues, COLUMN_COMMENT);
        // Tags are stored as one comma-separated string. They pass through setTags, so trimming,
        // empty-skipping and Profile filtering apply on load.
        this.setTags(Utils.normalizeString(contentValues.getAsString(MoneyObject.COLUMN_TAGS)));

        // Whitespace-only payee and comment load as null, the same rule toJson applies.
        if (this.payee != null && this.payee.trim().length() == 0) {
            this.payee = null;
        }
        if (this.comment != null && this.comment.trim().length() == 0) {
            this.comment = null;
        }
    }

    /**
     * tags has no field initializer, so this check keeps any set the superclass constructor
     * already assigned and only creates one when none exists.
     */
    public MoneyObject(String id) throws ObjectTable.ObjectNotFoundException {
        super(id);
        if (this.tags == null) {
            this.tags = Collections.synchronizedSet(new LinkedHashSet<>());
        }
    }

    public MoneyObject() {
        if (this.tags == null) {
            this.tags = Collections.synchronizedSet(new LinkedHashSet<>());
        }
    }

    /**
     * Trims the tag and ignores null or empty input. While Profile.tags is loaded, only tags
     * Profile knows are accepted; if it is null, any tag passes. modified is set only when the set
     * actually grows, so adding " food " twice marks the record once.
     */
    public final void addTag(String tag) {
        if (this.tags == null) {
            this.tags = Collections.synchronizedSet(new LinkedHashSet<>());
        }
        tag = tag != null ? tag.trim() : null;
        if (tag != null && tag.length() != 0 && (Profile.tags == null || Profile.getTag(tag) != null) && this.tags.add(tag)) {
            this.modified = true;
        }
    }

    /**
     * Derives per-side amounts and instruments, or returns null when a needed account is missing.
     * Debt and lend use one side's amount and instrument for both sides. Any other direction lets
     * a side with no account and a zero or null amount borrow the other side's account. Example:
     * income 100 to account A, with no outcome or outcome account, gives income 100 and outcome 0,
     * both in A's instrument.
     */
    public final MoneyOperationData buildOperationData() {
        MoneyOperationData moneyOperationData = new MoneyOperationData();
        Direction direction = this.getDirection();

        if (direction == Direction.debt) {
            Account account = Profile.getAccount(incomeAccountId);

            if (account == null) {
                return null;
            }

            BigDecimal amount = this.income != null ? this.income : BigDecimal.ZERO;

            moneyOperationData.incomeAmount = amount;
            moneyOperationData.incomeInstrumentId = account.instrumentId;
            moneyOperationData.outcomeAmount = amount;
            moneyOperationData.outcomeInstrumentId = account.instrumentId;
            return moneyOperationData;
        }

        if (direction == Direction.lend) {
            Account account = Profile.getAccount(outcomeAccountId);

            if (account == null) {
                return null;
            }

            BigDecimal amount = this.outcome != null ? this.outcome : BigDecimal.ZERO;

            moneyOperationData.outcomeAmount = amount;
            moneyOperationData.outcomeInstrumentId = account.instrumentId;
            moneyOperationData.incomeAmount = amount;
            moneyOperationData.incomeInstrumentId = account.instrumentId;
            return moneyOperationData;
        }

        Account incomeAccount = Profile.getAccount(incomeAccountId);
        Account outcomeAccount = Profile.getAccount(outcomeAccountId);

        if (incomeAccount == null && (this.income == null || this.income.signum() == 0)) {
            incomeAccount = outcomeAccount;
        }

        // Runs after the income fallback, so it can pick up an income account that was itself just
        // borrowed.
        if (outcomeAccount == null && (this.outcome == null || this.outcome.signum() == 0)) {
            outcomeAccount = incomeAccount;
        }

        if (incomeAccount != null && outcomeAccount != null) {
            BigDecimal amount = this.income != null ? this.income : BigDecimal.ZERO;

            moneyOperationData.incomeAmount = amount;
            moneyOperationData.incomeInstrumentId = incomeAccount.instrumentId;
            amount = this.outcome != null ? this.outcome : BigDecimal.ZERO;
            moneyOperationData.outcomeAmount = amount;
            moneyOperationData.outcomeInstrumentId = outcomeAccount.instrumentId;
            return moneyOperationData;
        }

        return null;
    }

    /**
     * Returns the income minus the outcome, converted to resultInstrumentId. Only sides whose
     * accounts are in balance count. Returns null when either account cannot be resolved.
     */
    public final BigDecimal getBalanceChange(final Long resultInstrumentId, final CalculationContext context) {
        final Account incomeAccount = Profile.getAccount(this.incomeAccountId);
        final Account outcomeAccount = Profile.getAccount(this.outcomeAccountId);

        if (incomeAccount != null && outcomeAccount != null) {
            // an income to a balance account outside of the selected accounts doesn't change the balance
            if (context.accountIds.size() > 0 && incomeAccount.id.equals(outcomeAccount.id) && incomeAccount.isInBalance()
                    && this.income.signum() > 0 && !context.accountIds.contains(this.incomeAccountId)) {
                return new BigDecimal(0);
            }

            BigDecimal incomeAmount = null;
            if (incomeAccount.isInBalance()) {
                incomeAmount = Instrument.convertAmount(this.income, incomeAccount.instrumentId, resultInstrumentId);
            }
            // An income that cannot be converted just drops the income side.
            if (incomeAmount == null) {
                incomeAmount = BigDecimal.ZERO;
            }

            BigDecimal outcomeAmount = BigDecimal.ZERO;
            if (outcomeAccount.isInBalance()) {
                outcomeAmount = Instrument.convertAmount(this.outcome, outcomeAccount.instrumentId, resultInstrumentId);
                // An outcome that cannot be converted zeroes the whole change, not only the
                // outcome side.
                if (outcomeAmount == null) {
                    return BigDecimal.ZERO;
                }
            }

            return incomeAmount.subtract(outcomeAmount);
        }

        return null;
    }

    /**
     * Writes the converted income into final_result[0] and the outcome into final_result[1]; null
     * means no contribution. The array must hold at least two slots. A side counts when context
     * has no account filter or its account is in the filter.
     */
    public final void calculateAmounts(final Long resultInstrumentId, final CalculationContext context, final BigDecimal[] final_result) {
        final BigDecimal[] result = {null, null};
        boolean bIncomeAccountRelevant = false;
        boolean bOutcomeAccountRelevant = false;

        try {
            Account account;

            if (context.accountIds == null || context.accountIds.size() == 0 || context.accountIds.contains(this.incomeAccountId)) {
                bIncomeAccountRelevant = true;
            }

            if (context.accountIds == null || context.accountIds.size() == 0 || context.accountIds.contains(this.outcomeAccountId)) {
                bOutcomeAccountRelevant = true;
            }

            // Neither side is in the filter; the finally block still writes nulls into
            // final_result.
            if (!bIncomeAccountRelevant && !bOutcomeAccountRelevant) {
                return;
            }

            final Account incomeAccount = Profile.getAccount(this.incomeAccountId);
            final Account outcomeAccount = Profile.getAccount(this.outcomeAccountId);

            if ((incomeAccount == null) && (outcomeAccount == null)) {
                return;
            }
            if (incomeAccount != null) {
                account = incomeAccount;
            } else {
                account = outcomeAccount;
            }
            final MoneyOperationData moneyOperationData = this.buildOperationData();

            if (moneyOperationData == null) {

                return;
            }

            // Leaves the income side out when its account is outside the filter and the chosen
            // account is a loan, or a credit card with a non-zero credit limit.
            if (!bIncomeAccountRelevant && (
                    (account.isOfType("loan")) ||
                    (account.isOfType("ccard") &&
                            (account.creditLimit != null && account.creditLimit.signum() != 0)
                    )
            )) {
                // skip
            } else {
                result[0] = Instrument.convertAmount(moneyOperationData.incomeAmount, moneyOperationData.incomeInstrumentId, resultInstrumentId);
                // Converted amounts below 0.01 in absolute value count as none.
                if (Math.abs(result[0].doubleValue()) < 0.01) {
                    result[0] = null;
                }
            }
            result[1] = Instrument.convertAmount(moneyOperationData.outcomeAmount, moneyOperationData.outcomeInstrumentId, resultInstrumentId);
            if (Math.abs(result[1].doubleValue()) < 0.01) {
                result[1] = null;
            }

            // When both sides remain and share an instrument, they are netted into one side.
            // Income 100 and outcome 30 give income 70 and no outcome. Equal sides of 50 give an
            // outcome of 0, which the 0.01 check then drops.
            if (result[0] != null && result[1] != null) {	//subtraction
                if (moneyOperationData.incomeInstrumentId.equals(moneyOperationData.outcomeInstrumentId)) {	//in the same instrument

                    if (result[0].compareTo(result[1]) > 0) {
                        result[0] = result[0].subtract(result[1]);
                        result[1] = null;
                        if (Math.abs(result[0].doubleValue()) < 0.01) {
                            result[0] = null;
                            result[1] = null;
                        }
                    } else {
                        result[1] = result[1].subtract(result[0]);
                        result[0] = null;
                        if (Math.abs(result[1].doubleValue()) < 0.01) {
                            result[1] = null;
                        }
                    }
                } else {	//in different instruments
                    // Sides in different instruments cannot be netted, so the operation
                    // contributes nothing.
                    result[0] = null;
                    result[1] = null;
                    return;
                }
            }

            // The income side is kept only for the any, income and transfer direction filters, and
            // for no filter. The outcome side below is kept only for any, outcome and transfer.
            if ((context.direction != null) &&
                    !context.direction.equals(Direction.any) &&
                    !context.direction.equals(Direction.income) &&
                    !context.direction.equals(Direction.transfer)) {
                result[0] = null;
            }

            if ((context.direction != null) &&
                    !context.direction.equals(Direction.any) &&
                    !context.direction.equals(Direction.outcome) &&
                    !context.direction.equals(Direction.transfer)) {
                result[1] = null;
            }
        } catch (Exception ex) {
            DalreTra.reportError(ex);
            result[0] = null;
            result[1] = null;
        } finally {
            // Runs on every path, including the early returns, so final_result is always
            // overwritten; a side outside the account filter is forced to null.
            final_result[0] = !bIncomeAccountRelevant && result[0] != null ? null : result[0];
            final_result[1] = !bOutcomeAccountRelevant && result[1] != null ? null : result[1];
        }
    }

    /**
     * Checks run in order. The debt account as income account means lend; as outcome account,
     * debt. Differing accounts or two non-zero amounts mean transfer. Then a non-zero income, or
     * an income with a null outcome, means income; everything else is outcome. Example: income 0
     * with outcome 0 gives outcome.
     */
    public final Direction getDirection() {
        if (this.incomeAccountId != null && this.incomeAccountId.equals(Profile.getDebtAccountId())) {
            return Direction.lend;
        }

        if (this.outcomeAccountId != null && this.outcomeAccountId.equals(Profile.getDebtAccountId())) {
            return Direction.debt;
        }

        if ((this.incomeAccountId != null && this.outcomeAccountId != null && !this.incomeAccountId.equals(this.outcomeAccountId)) || (this.income != null && this.income.signum() != 0 && this.outcome != null && this.outcome.signum() != 0)) {
            return Direction.transfer;
        }

        if (this.income != null && (this.income.signum() != 0 || this.outcome == null)) {
            return Direction.income;
        }

        return Direction.outcome;
    }

    /**
     * dirty and modified are flagged only when Utils.areEqual reports a change.
     */
    public final void setIncome(BigDecimal income) {
        if (!Utils.areEqual(this.income, income)) {
            this.income = income;
            this.dirty = true;
            this.modified = true;
        }
    }

    public final void setOutcome(BigDecimal outcome) {
        if (!Utils.areEqual(this.outcome, outcome)) {
            this.outcome = outcome;
            this.dirty = true;
            this.modified = true;
        }
    }

    /**
     * Leaves tags null rather than empty. addTag recreates the set, and toJson tolerates null.
     */
    public final void clearTags() {
        if (!Utils.areEqual(this.tags, null)) {
            this.tags = null;
            this.dirty = true;
            this.modified = true;
        }
    }

    /**
     * Always starts from a fresh set, so earlier tags are discarded. Example: "a, b,,a" yields {a,
     * b} when both are known.
     */
    public final void setTags(String commaSeparatedTags) {
        this.tags = Collections.synchronizedSet(new LinkedHashSet<>());
        final String[] arr = commaSeparatedTags == null ? null : commaSeparatedTags.split(",");

        if (arr != null && arr.length > 0) {
            for (String tag : arr) {
                this.addTag(tag);
            }
        }
    }

    @SneakyThrows
    public void validate() {
        if (this.income == null) {
            this.income = BigDecimal.ZERO;
        } else {
            // Amounts are stored unsigned, rounded half-up to four decimals, with trailing zeros
            // stripped. -12.34567 becomes 12.3457; 100.0000 becomes 1E+2, an equal value with
            // negative scale.
            BigDecimal bd = this.income.abs().setScale(4, RoundingMode.HALF_UP);

            if (bd.signum() == 0) {
                //предохранитель от значения -0.0000
                bd = new BigDecimal(BigInteger.ZERO, 0);
            }
            this.income = bd.stripTrailingZeros();
        }
        if (this.outcome == null) {
            this.outcome = BigDecimal.ZERO;
        } else {
            BigDecimal bd = this.outcome.abs().setScale(4, RoundingMode.HALF_UP);

            if (bd.signum() == 0) {
                //guard against the value -0.0000
                bd = new BigDecimal(BigInteger.ZERO, 0);
            }
            this.outcome = bd.stripTrailingZeros();
        }
        // A record with no sum on either side is rejected.
        if (this.income.signum() == 0 && this.outcome.signum() == 0) {
            throw new NoSumException(this);
        }
        // A missing account is copied from the other side, so a one-sided record ends with both
        // ids equal.
        if (this.incomeAccountId == null) {
            this.incomeAccountId = this.outcomeAccountId;
        }
        if (this.outcomeAccountId == null) {
            this.outcomeAccountId = this.incomeAccountId;
        }

        // Different accounts mean a transfer or a debt. If tags is non-null, it is emptied. A side
        // on the debt account needs a merchant or a non-blank payee; a plain transfer has both
        // cleared.
        if (!this.incomeAccountId.equals(this.outcomeAccountId)) {
                if (this.tags != null) {
                    this.tags = new LinkedHashSet<>();
                }

                if (this.incomeAccountId.equals(Profile.getDebtAccountId()) || this.outcomeAccountId.equals(Profile.getDebtAccountId())) {
                    if (this.merchant == null && (this.payee == null || this.payee.trim().length() == 0)) {
                        throw new NoPayeeException();
                    }
                } else {
                    this.merchant = null;
                    this.payee = null;
                }
        } else if ((this.income.signum() != 0) && (this.outcome.signum() != 0)) {
            throw new NoSumException(this);
        }

        // Accounts come from context's cache first and from Profile otherwise.
        Account income = this.incomeAccountId != null && context.getCached(Account.class, this.incomeAccountId) != null ? (Account) context.getCached(Account.class, this.incomeAccountId) :
                Profile.getAccount(this.incomeAccountId);
        Account outcome = this.outcomeAccountId != null && context.getCached(Account.class, this.outcomeAccountId) != null ? (Account) context.getCached(Account.class, this.outcomeAccountId) :
                Profile.getAccount(this.outcomeAccountId);

        // An unresolved account is only logged and reported; validation still passes.
        if ((this.incomeAccountId != null && income == null) || (this.outcomeAccountId != null && outcome == null)) {
            String date = this.date == null ? "null" : DateFormatter.format("yyyy-MM-dd", this.date);

            CrashReporter.getInstance().core.log(String.format("Transaction %s: date %s, from %s %.2f to %s %.2f", this.id, date, outcome != null ? outcome.title : this.outcomeAccountId, this.outcome.doubleValue(), income != null ? income.title : this.incomeAccountId, this.income.doubleValue()));
            CrashReporter.recordException(new Exception("Money object " + ObjectTable.getTableName(this.getClass()) + "  with missing account " + this.id));
        }
    }

    /**
     * Type of the account operation
     */
    public enum Direction {
        /**
         * outcome
         */
        outcome(Type.OUTCOME),
        /**
         * income
         */
        income(Type.INCOME),
        /**
         * transfer
         */
        transfer(Type.TRANSFER),
        /**
         * any type
         */
        any(null),
        /**
         * debt
         */
        debt(Type.DEBT),
        /**
         * loan
         */
        lend(Type.LOAN);

        /**
         * Maps domain types to directions.
         */
        static {
            EnumMap<Type, Direction> map = new EnumMap<>(Type.class);
            for (Direction direction : Direction.values()) {
                if (direction.domainType != null) {

                    map.put(direction.domainType, direction);
                }
            }
        }


        /**
         * Null only for any, which has no domain type.
         */
        public final Type domainType;

        /**
         * Initializes a new instance of the Direction enum.
         *
         * @param value Type of the account operation
         */
        Direction(final Type value) {
            domainType = value;
        }
    }

    /**
     * Filter for calculateAmounts and getBalanceChange. An empty accountIds means every account;
     * direction any keeps both sides.
     */
    public static class CalculationContext {
        public final HashSet<String> accountIds = new HashSet<>();
        public Direction direction = Direction.any;

        /**
         * Adds each debt account whose role is unset or equals the current user's lid.
         */
        public final void addDebtAccountIds() {
            for (Account account : Profile.accounts.values()) {
                if (account.isDebt() && (account.role == null ? true : account.role.equals(Profile.getUser().lid))) {
                    this.accountIds.add(account.id);
                }
            }
        }
    }

    public static class NoSumException extends ObjectTable.ValidationException {
        public NoSumException() {

        }

        public NoSumException(final MoneyObject moneyObject) {
            // Building the message calls toContentValues, which assigns an id and user if they are
            // still missing.
            super("Wrong object: " + moneyObject.toContentValues().toString());
        }
    }

    public static class NoPayeeException extends ObjectTable.ValidationException {
    }

    public static class NoAccountException extends ObjectTable.ValidationException {
    }
}
