/*
 * Converts one JavaScript transaction object from a plugin into a TransactionData record. It
 * checks sums, coordinates, date, MCC and account pairing, and throws an Exception tagged with a
 * bracketed code at the first rule that fails. Account and instrument lookup is delegated to the
 * AccountParser it is given, and the manifest id prefixes every generated transaction id as
 * "[manifestId][reg|tmp]-uid". parseTransaction returns null when neither side resolves to an
 * Account. The temp-id helpers build a string from accounts, sums, instruments, date and payee,
 * and getTransactionTempId hashes that string with md5.
 */
package ru.dalretra.android.zenplugin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.liquidplayer.javascript.JSObject;

import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.zenplugin.AccountParser.AccountData;

import static ru.dalretra.android.support.ZenDate.format;
import static ru.dalretra.android.support.ZenUtils.MINUS_SYMBOL;
import static ru.dalretra.android.support.ZenUtils.collapseWhitespaces;
import static ru.dalretra.android.support.ZenUtils.md5;
import static ru.dalretra.android.support.ZenUtils.notNull;
import static ru.dalretra.android.support.ZenUtils.objectEqual;
import static ru.dalretra.android.zenplugin.ZPCast.isEmpty;
import static ru.dalretra.android.zenplugin.ZPCast.jsonGet;
import static ru.dalretra.android.zenplugin.ZPCast.jsonGetDate;

public class TransactionParser {

    /**
     * Its id is the prefix of every id built by getTransactionId, and getTransactionIdFromBankId
     * uses its length to strip that prefix again.
     */
    private final ZPManifest mManifest;

    @NonNull
    private final AccountParser mAccountParser;

    public TransactionParser(ZPManifest manifest, @NonNull AccountParser accountParser) {
        mManifest = manifest;
        mAccountParser = accountParser;
    }

    /**
     * The checks on sums and accounts run before any account lookup, so malformed input fails with
     * a specific code. Optional fields such as payee are only read once at least one real Account
     * is known.
     */
    public TransactionData parseTransaction(JSObject jsTransaction) throws Exception {

        // get transaction 'id' for logs
        String strId = jsonGet(String.class, jsTransaction, "id");

        TransactionData mTransaction = new TransactionData();

        // check income and outcome - missing values default to zero
        mTransaction.income = notNull(jsonGet(BigDecimal.class, jsTransaction, "income"), BigDecimal.ZERO);
        mTransaction.outcome = notNull(jsonGet(BigDecimal.class, jsTransaction, "outcome"), BigDecimal.ZERO);
        // Together these two checks leave at least one of income and outcome strictly positive and
        // neither negative.
        if (mTransaction.income.signum() < 0 || mTransaction.outcome.signum() < 0) {
            throw new Exception("[TSN] Wrong transaction " + strId
                    + ". Income and outcome should be non-negative");
        }
        if (mTransaction.income.signum() == 0 && mTransaction.outcome.signum() == 0) {
            throw new Exception("[TSZ] Wrong transaction " + strId
                    + ". Transaction should have either income > 0 or outcome > 0");
        }

        // check op_income/op_outcome
        mTransaction.opIncome = jsonGet(BigDecimal.class, jsTransaction, "opIncome");
        mTransaction.opOutcome = jsonGet(BigDecimal.class, jsTransaction, "opOutcome");
        if ((mTransaction.opIncome != null && mTransaction.opIncome.signum() < 0) ||
                (mTransaction.opOutcome != null && mTransaction.opOutcome.signum() < 0)) {
            throw new Exception("[TON] Wrong transaction " + strId
                    + ". opIncome and opOutcome should be null or non-negative");
        }
        Instrument opIncomeInstrument = mAccountParser.parseInstrument(jsTransaction, "opIncomeInstrument");
        Instrument opOutcomeInstrument = mAccountParser.parseInstrument(jsTransaction, "opOutcomeInstrument");
        mTransaction.opIncomeInstrument = opIncomeInstrument != null ? opIncomeInstrument.lid : null;
        mTransaction.opOutcomeInstrument = opOutcomeInstrument != null ? opOutcomeInstrument.lid : null;
        // An op amount survives only if it is positive and its instrument resolved, so opIncome
        // and opIncomeInstrument end up either both set or both null. The same holds for the
        // outcome pair.
        if (mTransaction.opIncome == null || mTransaction.opIncome.signum() == 0
                || mTransaction.opIncomeInstrument == null) {
            mTransaction.opIncome = null;
            mTransaction.opIncomeInstrument = null;
        }
        if (mTransaction.opOutcome == null || mTransaction.opOutcome.signum() == 0
                || mTransaction.opOutcomeInstrument == null) {
            mTransaction.opOutcome = null;
            mTransaction.opOutcomeInstrument = null;
        }

        // coordinates
        Double latitude = jsonGet(Double.class, jsTransaction, "latitude");
        Double longitude = jsonGet(Double.class, jsTransaction, "longitude");
        if (latitude != null && longitude != null) {
            // The bounds are exclusive: latitude 90.0 or longitude -180.0 throws, while 89.9
            // passes.
            if (Double.valueOf(-90).compareTo(latitude) >= 0 || Double.valueOf(90).compareTo(latitude) <= 0
                    || Double.valueOf(-180).compareTo(longitude) >= 0 || Double.valueOf(180).compareTo(longitude) <= 0)
                throw new Exception("[TCO] Wrong transaction " + strId + " coordinates");
        } else {
            // A lone coordinate is dropped instead of rejected, so latitude and longitude are
            // stored only as a pair.
            longitude = null;
            latitude = null;
        }
        mTransaction.latitude = latitude;
        mTransaction.longitude = longitude;

        // timestamps
        Date created = jsonGet(Date.class, jsTransaction, "created");
        // Converts milliseconds to seconds, the unit created keeps throughout.
        if (created != null)
            mTransaction.created = created.getTime() / 1000;

        // date
        if (!isEmpty(jsTransaction, "date")) {
            Pair<Date, Boolean> date = jsonGetDate(jsTransaction, "date");
            if (date != null) {
                mTransaction.date = date.first;
                // created is copied from the raw parsed date, before the day normalization below.
                // It is used only when no explicit "created" was given and the second element of
                // the pair is true.
                if (mTransaction.created == null && date.second)
                    mTransaction.created = mTransaction.date.getTime() / 1000;
            } else {
                mTransaction.date = null;
            }
            if (mTransaction.date == null)
                throw new Exception("[TDA] Wrong transaction " + strId + " date format");
        } else {
            // A missing date means the current moment. A present but unparsable date throws TDA
            // above.
            mTransaction.date = new Date();
        }
        mTransaction.date = ZenDate.getDayWithOffset(mTransaction.date, 0);

        // check mcc
        mTransaction.mcc = jsonGet(Integer.class, jsTransaction, "mcc");
        // A missing mcc is allowed, but a present value that jsonGet cannot read as an Integer is
        // rejected.
        if (!isEmpty(jsTransaction, "mcc") && mTransaction.mcc == null) {
            throw new Exception("[TMC] Wrong transaction " + strId + ". MCC should be null or integer");
        }

        // check account existence
        String incomeAccountId = jsonGet(String.class, jsTransaction, "incomeAccount");
        String outcomeAccountId = jsonGet(String.class, jsTransaction, "outcomeAccount");
        if (incomeAccountId == null || outcomeAccountId == null) {
            String fieldName = incomeAccountId == null ? "incomeAccount" : "outcomeAccount";
            throw new Exception("[TEA] Wrong transaction " + strId + ". " + fieldName +
                    " is required and must be a string.");
        }
        // With the earlier zero checks, one account on both sides means exactly one of income and
        // outcome is positive, e.g. income 0 and outcome 50.
        if (incomeAccountId.equals(outcomeAccountId) && (mTransaction.income.signum() > 0 && mTransaction.outcome.signum() > 0)) {
            throw new Exception("[TRS] Wrong transaction " + strId + ". Transaction with incomeAccount == outcomeAccount" +
                    " should have income == 0 or outcome == 0");
        }
        // Different accounts make a transfer, so both sides must be positive, e.g. outcome 100 and
        // income 95.
        if (!incomeAccountId.equals(outcomeAccountId) &&
                (mTransaction.income.signum() == 0 || mTransaction.outcome.signum() == 0)) {
            throw new Exception("[TTS] Wrong transaction " + strId + ". Transfer transaction with incomeAccount != outcomeAccount" +
                    " should have income > 0 and outcome > 0");
        }

        // find accounts
        mTransaction.incomeAccount = mAccountParser.parseAccount(incomeAccountId);
        mTransaction.outcomeAccount = mAccountParser.parseAccount(outcomeAccountId);
        // A side fails only when it has no Account, no type, and an id that is null or not marked
        // skipped. A skipped account id is tolerated here.
        if (mTransaction.incomeAccount.account == null && mTransaction.incomeAccount.type == null && (mTransaction.incomeAccount.id == null || !mAccountParser.isSkipped(mTransaction.incomeAccount.id)) ||
                mTransaction.outcomeAccount.account == null && mTransaction.outcomeAccount.type == null && (mTransaction.outcomeAccount.id == null || !mAccountParser.isSkipped(mTransaction.outcomeAccount.id)))
            throw new Exception("[TAC] Transaction should have at least incomeAccount or outcomeAccount added");
        // When neither side resolves to an existing Account, the whole transaction is dropped and
        // the method returns null.
        if (mTransaction.incomeAccount.account == null && mTransaction.outcomeAccount.account == null)
            mTransaction = null;

        if (mTransaction != null) {
            // check op_income/op_outcome once again
            if (mTransaction.opIncomeInstrument == null || mTransaction.opIncome == null ||
                    (mTransaction.incomeAccount.account != null &&
                            objectEqual(mTransaction.incomeAccount.account.instrument, mTransaction.opIncomeInstrument))) {
                mTransaction.opIncomeInstrument = null;
                mTransaction.opIncome = null;
            }
            if (mTransaction.opOutcomeInstrument == null || mTransaction.opOutcome == null ||
                    (mTransaction.outcomeAccount.account != null &&
                            objectEqual(mTransaction.outcomeAccount.account.instrument, mTransaction.opOutcomeInstrument))) {
                mTransaction.opOutcomeInstrument = null;
                mTransaction.opOutcome = null;
            }

            // transaction parsing
            mTransaction.payee = collapseWhitespaces(jsonGet(String.class, jsTransaction, "payee"));
            mTransaction.comment = jsonGet(String.class, jsTransaction, "comment");
            mTransaction.hold = jsonGet(Boolean.class, jsTransaction, "hold");

            // Passing null as the transaction keeps these calls from writing bank ids into
            // mTransaction.
            String incomeBankID = parseTransactionId(jsonGet(String.class, jsTransaction, "incomeBankID"), null);
            String outcomeBankID = parseTransactionId(jsonGet(String.class, jsTransaction, "outcomeBankID"), null);

            // This call also fills mTransaction's bank ids from the halves of an "out~~in" id. The
            // block below overwrites them only when an explicit bank id was given, so explicit
            // bank ids win.
            mTransaction.id = parseTransactionId(strId, mTransaction);
            if (mTransaction.id == null)
                mTransaction.id = getTransactionIdFromBankId(incomeBankID, outcomeBankID);

            if (incomeBankID != null || outcomeBankID != null) {
                mTransaction.incomeBankID = incomeBankID;
                mTransaction.outcomeBankID = outcomeBankID;
            }

            // These run last because they depend on the final accounts and sums.
            mTransaction.direction = mTransaction.getDirection();
            mTransaction.type = mTransaction.getType();
        }
        return mTransaction;
    }

    /**
     * Returns null for a null or blank id, and also when "tmp#" appears anywhere but at the start.
     * With manifest id "m", "tmp#abc~~def" sets outcomeBankID "[m][tmp]-abc" and incomeBankID
     * "[m][tmp]-def", and returns "[m][tmp]-abc~~def". A null or blank id returns before touching
     * mTransaction.
     */
    String parseTransactionId(String strId, @Nullable TransactionData mTransaction) {
        String id = collapseWhitespaces(strId);
        if (id == null || id.length() == 0)
            return null;
        boolean fake = false;
        int pos = id.indexOf("tmp#");
        if (pos >= 0) {
            if (pos != 0)
                return null;
            id = id.substring(pos + "tmp#".length());
            fake = true;
        }
        if (mTransaction != null) {
            pos = id.indexOf("~~");
            mTransaction.outcomeBankID = pos < 0 ? null : getTransactionId(id.substring(0, pos), fake);
            // A trailing "~~", as in "abc~~", leaves incomeBankID null, and an id without "~~"
            // clears both bank ids.
            mTransaction.incomeBankID = pos < 0 || pos + 2 >= id.length() ? null : getTransactionId(id.substring(pos + 2), fake);
        }
        return getTransactionId(id, fake);
    }

    /**
     * With both bank ids, it strips the "[manifestId][reg]-" prefix of id.length()+8 characters
     * from each. For manifest "m", "[m][reg]-abc" and "[m][reg]-def" give "[m][reg]-abc~~def". The
     * result is marked tmp if either input is temporary. With neither id, it returns null.
     */
    String getTransactionIdFromBankId(String incomeBankID, String outcomeBankID) {
        String id = mManifest.id;
        String transactionID;
        if (incomeBankID != null && outcomeBankID != null) {
            transactionID = String.format("%s~~%s", outcomeBankID.substring(id.length() + 8), incomeBankID.substring(id.length() + 8));
            transactionID = getTransactionId(transactionID, isTemporaryId(incomeBankID) || isTemporaryId(outcomeBankID));
        } else if (incomeBankID != null) {
            transactionID = incomeBankID;
        } else {
            transactionID = outcomeBankID;
        }
        return transactionID;
    }

    /**
     * For manifest id "m", ("42", false) gives "[m][reg]-42" and ("42", true) gives "[m][tmp]-42".
     */
    String getTransactionId(String uid, boolean temp) {
        String id = mManifest.id;
        return String.format("[%s][%s]-%s", id, temp ? "tmp" : "reg", uid);
    }

    /**
     * Always produces a tmp id, so the same accounts, sums, instruments, day and payee yield the
     * same id on every call.
     */
    String getTransactionTempId(TransactionData mTransaction) {
        return getTransactionId(md5(getTransactionTempIdNotHashed(mTransaction)), true);
    }

    /**
     * The layout is "outAccount#outSum#outInstrument->inAccount#inSum#inInstrument date#payee". An
     * op amount and op instrument take precedence over the account's own. Without a resolved
     * Account, the side is written as "type-id" with "null" for missing parts, e.g.
     * "debt-null#10.00#3->...".
     */
    static String getTransactionTempIdNotHashed(TransactionData mTransaction) {
        return String.format("%s#%s#%s->%s#%s#%s %s#%s",
                mTransaction.getOutcomeAccountId() != null ? mTransaction.getOutcomeAccountId() : String.format("%s-%s", notNull(mTransaction.outcomeAccount.type, "null"), notNull(mTransaction.outcomeAccount.id, "null")),
                mTransaction.opOutcome != null ? tempIdFormattedSum(mTransaction.opOutcome) : tempIdFormattedSum(mTransaction.outcome),
                mTransaction.opOutcomeInstrument != null ? mTransaction.opOutcomeInstrument.toString() : (mTransaction.getOutcomeAccount() != null && mTransaction.getOutcomeAccount().instrument != null ? mTransaction.getOutcomeAccount().instrument : notNull(mTransaction.outcomeAccount.instrument, "null")),
                mTransaction.getIncomeAccountId() != null ? mTransaction.getIncomeAccountId() : String.format("%s-%s", notNull(mTransaction.incomeAccount.type, "null"), notNull(mTransaction.incomeAccount.id, "null")),
                mTransaction.opIncome != null ? tempIdFormattedSum(mTransaction.opIncome) : tempIdFormattedSum(mTransaction.income),
                mTransaction.opIncomeInstrument != null ? mTransaction.opIncomeInstrument.toString() : (mTransaction.getIncomeAccount() != null && mTransaction.getIncomeAccount().instrument != null ? mTransaction.getIncomeAccount().instrument : mTransaction.incomeAccount.instrument),
                tempIdFormattedDate(mTransaction.date),
                notNull(mTransaction.payee, "null"));
    }

    /**
     * A null or empty id counts as temporary, as does any id containing the "[tmp]" marker
     * produced by getTransactionId.
     */
    private boolean isTemporaryId(String id) {
        return id == null || id.length() == 0 || id.contains("[tmp]");
    }

    /**
     * The underscores in the pattern are written into the output, keeping this text distinct from
     * other date strings.
     */
    static String tempIdFormattedDate(Date date) {
        return format("_dd_._MM_._yyyy_", date);
    }

    /**
     * Always uses US digits, two decimals rounded HALF_UP and no grouping, so the text is stable
     * across device locales. 1234.565 becomes "1234.57", and -5 becomes MINUS_SYMBOL followed by
     * "5.00". A null sum returns null.
     */
    static String tempIdFormattedSum(BigDecimal sum) {
        if (sum == null)
            return null;
        int sign = sum.signum();
        NumberFormat nuf = NumberFormat.getInstance(Locale.US);
        nuf.setMinimumFractionDigits(2);
        nuf.setMaximumFractionDigits(2);
        nuf.setRoundingMode(RoundingMode.HALF_UP);
        nuf.setGroupingUsed(false);
        String str = nuf.format(sum.abs());
        if (sign < 0)
            str = MINUS_SYMBOL + str;
        return str;
    }

    /**
     * A mutable record filled by parseTransaction and read by the id helpers. Its income and
     * outcome must be non-null before getDirection is called.
     */
    public static class TransactionData {
        public String id;
        public BigDecimal opIncome;
        public BigDecimal opOutcome;
        public Long opIncomeInstrument;
        public Long opOutcomeInstrument;
        public String incomeBankID;
        public String outcomeBankID;
        public Integer mcc;
        public BigDecimal income;
        public BigDecimal incomeDelta;
        public BigDecimal outcome;
        public BigDecimal outcomeDelta;
        public String payee;
        public Date date;
        public MoneyObject.Direction direction;
        public MoneyObject.Direction type;
        public AccountData incomeAccount;
        public AccountData outcomeAccount;
        public Long createdCopy;
        public Long created;
        public Long imported;
        public String comment;
        public Double latitude;
        public Double longitude;
        public Boolean hold;

        public TransactionData() {
        }

        /**
         * A null source gives an empty record instead of throwing.
         */
        public TransactionData(TransactionData mTransaction) {
            this();
            if (mTransaction != null)
                merge(mTransaction);
        }

        /**
         * Copies field values by reference, so the two records share the same AccountData and
         * BigDecimal objects.
         */
        public void merge(TransactionData mTransaction) {
            this.id = mTransaction.id;
            this.opIncome = mTransaction.opIncome;
            this.opIncomeInstrument = mTransaction.opIncomeInstrument;
            this.opOutcome = mTransaction.opOutcome;
            this.opOutcomeInstrument = mTransaction.opOutcomeInstrument;
            this.incomeBankID = mTransaction.incomeBankID;
            this.outcomeBankID = mTransaction.outcomeBankID;
            this.mcc = mTransaction.mcc;
            this.income = mTransaction.income;
            this.incomeDelta = mTransaction.incomeDelta;
            this.outcome = mTransaction.outcome;
            this.outcomeDelta = mTransaction.outcomeDelta;
            this.payee = mTransaction.payee;
            this.date = mTransaction.date;
            this.direction = mTransaction.direction;
            this.type = mTransaction.type;
            this.incomeAccount = mTransaction.incomeAccount;
            this.outcomeAccount = mTransaction.outcomeAccount;
            this.created = mTransaction.created;
            this.imported = mTransaction.imported;
            this.comment = mTransaction.comment;
            this.latitude = mTransaction.latitude;
            this.longitude = mTransaction.longitude;
            this.hold = mTransaction.hold;
        }

        /**
         * Returns null when the income side has no resolved Account, even if its AccountData
         * carries a raw id.
         */
        public String getIncomeAccountId() {
            return getIncomeAccount() != null ? getIncomeAccount().id : null;
        }

        public String getOutcomeAccountId() {
            return getOutcomeAccount() != null ? getOutcomeAccount().id : null;
        }

        /**
         * Requires incomeAccount to be non-null, and the same holds for the three accessors below.
         */
        Account getIncomeAccount() {
            return incomeAccount.account;
        }

        Account getOutcomeAccount() {
            return outcomeAccount.account;
        }

        Set<String> getIncomeAccounts() {
            return incomeAccount.accounts;
        }

        Set<String> getOutcomeAccounts() {
            return outcomeAccount.accounts;
        }

        /**
         * A "debt" type on the income side gives lend, and one on the outcome side gives debt.
         * Otherwise the sides are compared by Account id, falling back to the AccountData id.
         * Equal ids give income when income is positive or outcome is null, e.g. income 0 and
         * outcome 50 gives outcome. Different ids give transfer.
         */
        MoneyObject.Direction getType() {
            return incomeAccount != null && "debt".equals(incomeAccount.type) ?
                    MoneyObject.Direction.lend :
                    outcomeAccount != null && "debt".equals(outcomeAccount.type) ?
                            MoneyObject.Direction.debt :
                            objectEqual(incomeAccount != null ? incomeAccount.account != null ? incomeAccount.account.id : incomeAccount.id : null,
                                    outcomeAccount != null ? outcomeAccount.account != null ? outcomeAccount.account.id : outcomeAccount.id : null) ?
                                    (income != null && (income.signum() > 0 || outcome == null) ?
                                            MoneyObject.Direction.income : MoneyObject.Direction.outcome)
                                    : MoneyObject.Direction.transfer;
        }

        /**
         * Both sums must be non-null. Income 10 with outcome 10 gives transfer, income 10 with
         * outcome 0 gives income, and income 0 gives outcome.
         */
        MoneyObject.Direction getDirection() {
            return income.signum() > 0 && outcome.signum() > 0 ?
                    MoneyObject.Direction.transfer
                    : income.signum() > 0 ?
                    MoneyObject.Direction.income
                    : MoneyObject.Direction.outcome;
        }
    }
}
