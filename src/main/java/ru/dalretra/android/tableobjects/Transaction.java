/*
 * Represents a money transaction stored in the SQLite table `transaction` and converts it between
 * in-memory fields, ContentValues, positional Cursor rows and JSON output. Factory methods build
 * new corrections and direction-based drafts. onBeforeImportObject normalizes incoming values
 * before they are stored, and the static columnForProperty map ties domain property keys to column
 * names. The state field drives deletion: only "deleted" survives saving, and queryMinDate treats
 * a null state as not deleted. Setters call markPendingUpdate only when a value actually changes.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.mobile.domain.model.ManagedObject;
import delegates.PropertyKey;

public class Transaction extends MoneyOperation {

    /**
     * fromCursor reads by position and assumes this exact order, for example index 1 "changed"
     * goes into stamp and index 35 "source" into source, so inserting or reordering a name means
     * shifting every later index there.
     */
    protected static String[] columns = {"id", "changed", "comment", "date", "income", "incomeAccount",
            "incomeInstrument", "outcome", "outcomeAccount", "outcomeInstrument", "latitude", "longitude", "opIncome",
            "opIncomeInstrument", "opOutcome", "opOutcomeInstrument", "payee", "merchant", "incomeBankID",
            "outcomeBankID", "tag", "type_income", "type_outcome", "payee_original", "imported", "user", "created", "reminderMarker",
            "lowerPayee", "mcc", "state", "hold", "qrCode", "viewed", "originalMerchantJson", "source"};

    /**
     * Creation time; writeJson falls back to stamp and toContentValues to DateHelper.nowSeconds()
     * while it is still null, and both store the fallback back into this field.
     */
    public Long created;

    /**
     * Set to the current time by onBeforeImportObject only when the imported id is not yet in the
     * table.
     */
    public Long imported;

    public Double latitude;

    public Double longitude;

    /**
     * Paired with opIncomeInstrument; onFillValues overwrites both this pair and the outcome pair
     * for debt and lend directions.
     */
    public BigDecimal opIncome;

    public Long opIncomeInstrument;

    public BigDecimal opOutcome;

    public Long opOutcomeInstrument;

    public String incomeBankID;

    public String outcomeBankID;

    public String originalPayee;

    /**
     * If the text starts with '{' and ends with '}', writeJson embeds it as raw JSON; any other
     * text is sent as merchantVenue.
     */
    public String originalMerchantJson;

    public String reminderMarker;

    public Integer mcc;

    /**
     * Nullable on purpose: reads use null as the default, so "unknown" stays distinct from false.
     */
    public Boolean hold;

    public String qrCode;

    /**
     * Not written by toContentValues or writeJson; copyFrom passes it along by reference.
     */
    public TransactionReceipt receipt;

    public Boolean viewed;

    /**
     * The value "api" marks API-originated rows, which isFromApi reports and queryMinDate
     * excludes.
     */
    public String source = null;

    /**
     * Only this constructor defaults viewed to TRUE; the id constructor leaves it null.
     */
    public Transaction() {
        super();
        viewed = Boolean.TRUE;
    }

    public Transaction(String id) {
        super(id);
    }

    /**
     * Builds a balance adjustment on one account: both sides use accountID and the sign picks the
     * non-zero side, e.g. -25.50 gives income 0 and outcome 25.50, while +10 gives income 10 and
     * outcome 0. Returns null when ZenUtils.isAtLeastOneHundredth rejects the change.
     */
    public static Transaction createCorrection(String accountID, Date date, BigDecimal change) {
        if (!ZenUtils.isAtLeastOneHundredth(change)) return null;
        Transaction transaction = new Transaction();
        transaction.date = date != null ? date : new Date();
        transaction.user = SessionCache.getDefaultInstrumentLid();
        transaction.income = change.signum() > 0 ? change : BigDecimal.ZERO;
        transaction.incomeAccount = accountID;
        transaction.outcomeAccount = accountID;
        transaction.outcome = change.signum() < 0 ? change.abs() : BigDecimal.ZERO;
        transaction.comment = ZenUtils.getString(R.string.tag_correctionComment);
        transaction.tags.add(SessionCache.getCorrectionTagId());
        return transaction;
    }

    public static Transaction createForDirection(Direction direction) {
        return createForDirectionAndPayee(direction, null);
    }

    /**
     * Starts from the most frequent accounts, first one as source, then lets the payee account, or
     * the session default when none is given, override one or both sides depending on direction.
     * Amounts start at zero and the date is now.
     */
    public static Transaction createForDirectionAndPayee(Direction direction, String payeeAccountID) {
        ArrayList<Account> frequentAccounts = Account.getFrequentAccounts();
        Transaction transaction = new Transaction();
        if (frequentAccounts != null && frequentAccounts.size() > 0) {
            transaction.outcomeAccount = frequentAccounts.get(0).id;
            // Non-transfers use the same account on both sides; a transfer takes the second most
            // frequent account as the destination.
            if (direction != Direction.transfer) {
                transaction.incomeAccount = transaction.outcomeAccount;
            } else {
                // With a single frequent account, a transfer leaves incomeAccount null.
                if (frequentAccounts.size() > 1)
                    transaction.incomeAccount = frequentAccounts.get(1).id;
            }
        }
        if (payeeAccountID == null)
            payeeAccountID = SessionCache.getDefaultAccountId();
        if (payeeAccountID != null) {
            if (Direction.debt.equals(direction)) {
                // For debt, the debt account becomes the source and any other payee becomes the
                // destination; lend below mirrors this.
                if (payeeAccountID.equals(SessionCache.getDebtAccountId())) {
                    transaction.outcomeAccount = payeeAccountID;
                } else {
                    transaction.incomeAccount = payeeAccountID;
                }
            } else if (Direction.lend.equals(direction)) {
                if (payeeAccountID.equals(SessionCache.getDebtAccountId())) {
                    transaction.incomeAccount = payeeAccountID;
                } else {
                    transaction.outcomeAccount = payeeAccountID;
                }
            } else if (!Direction.transfer.equals(direction)) {
                // Plain income or expense: the payee account fills both sides.
                transaction.incomeAccount = payeeAccountID;
                transaction.outcomeAccount = payeeAccountID;
            } else {
                // Transfer: only the source is replaced, and the destination keeps the
                // frequent-account choice.
                transaction.outcomeAccount = payeeAccountID;
            }
        }
        // Zero rather than null, so callers can do arithmetic without null checks.
        transaction.income = transaction.outcome = BigDecimal.ZERO;
        transaction.date = new Date();
        return transaction;
    }

    public static String getSQLTable() {
        // The name is an SQL keyword, which is why the raw queries in this class quote it with
        // backticks.
        return "transaction";
    }

    /**
     * Gets from db the earliest date of a not deleted transaction that does not come from the API.
     *
     * @param condition Optional SQL condition the transactions must additionally satisfy.
     * @return Earliest date of such a transaction or null.
     */
    public static Date queryMinDate(String condition) {
        Date result = null;
        Cursor cursor = null;
        try {
            // state IS NULL means not deleted, because toContentValues stores null for every state
            // other than "deleted".
            String sql = "SELECT min(date) FROM `transaction` WHERE state IS NULL AND (source IS NULL OR source <> 'api')";
            // The extra condition is wrapped in parentheses so an OR inside it cannot escape the
            // leading AND filters; a null or empty condition is ignored.
            if (condition != null && condition.length() > 0) {
                sql += " AND (" + condition + ")";
            }
            cursor = DatabaseManager.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                result = readCursorValue(Date.class, cursor, 0);
            }
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Normalizes one incoming record before storage: renames originalPayee, fills created, turns
     * the deleted flag into state, and decides via _id whether the row already exists. The
     * caller's ContentValues is modified in place and returned.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context context, ContentValues values) {
        String originalPayee = values.getAsString("originalPayee");
        if (originalPayee != null) {
            // The literal text "null" is dropped rather than stored, e.g. originalPayee "null"
            // removes the key and leaves payee_original unset.
            if (!originalPayee.equals("null"))
                values.put("payee_original", originalPayee);
            values.remove("originalPayee");
        }
        // created falls back to changed, then to the current time in seconds, so imported rows
        // always have a creation time.
        if (!values.containsKey("created")) {
            if (values.containsKey("changed"))
                values.put("created", values.getAsString("changed"));
            else
                values.put("created", DateHelper.nowSeconds());
        }
        // A missing deleted flag counts as false, giving state null.
        boolean deleted = ZenUtils.firstNonNull(getValue(Boolean.class, values, "deleted"), Boolean.FALSE);
        ObjectTable.putValue(values, "state", deleted ? "deleted" : null);
        values.remove("deleted");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id FROM `transaction` WHERE id = ?",
                    new String[]{String.valueOf(values.getAsString("id"))});
            if (cursor.moveToFirst()) {
                values.put("_id", cursor.getString(0));
            } else {
                // A miss marks the row as new with _id "null"; imported is stamped only on this
                // path, so re-imports keep their first import time.
                values.put("_id", "null");
                values.put("imported", DateHelper.nowSeconds());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        addLowerCaseFields(values);
        return values;
    }

    @Override
    public void writeJson(JsonGenerator out) {
        super.writeJson(out);
        if (created == null)
            created = stamp;
        ObjectTable.writeJsonValue(out, "created", created);
        ObjectTable.writeJsonValue(out, "latitude", latitude);
        ObjectTable.writeJsonValue(out, "longitude", longitude);
        ObjectTable.writeJsonValue(out, "opIncome", opIncome);
        ObjectTable.writeJsonValue(out, "opIncomeInstrument", opIncomeInstrument);
        ObjectTable.writeJsonValue(out, "opOutcome", opOutcome);
        ObjectTable.writeJsonValue(out, "opOutcomeInstrument", opOutcomeInstrument);
        ObjectTable.writeJsonValue(out, "incomeBankID", incomeBankID);
        ObjectTable.writeJsonValue(out, "outcomeBankID", outcomeBankID);
        // An empty originalPayee is sent as null.
        ObjectTable.writeJsonValue(out, "originalPayee", originalPayee != null && originalPayee.length() != 0 ? originalPayee : null);
        ObjectTable.writeJsonValue(out, "reminderMarker", reminderMarker);
        ObjectTable.writeJsonValue(out, "mcc", mcc);
        // Only the state "deleted" counts as deleted.
        ObjectTable.writeJsonValue(out, "deleted", "deleted".equals(state));
        ObjectTable.writeJsonValue(out, "hold", hold);
        ObjectTable.writeJsonValue(out, "qrCode", qrCode);
        ObjectTable.writeJsonValue(out, "viewed", viewed);
        if (originalMerchantJson != null && originalMerchantJson.length() > 0) {
            // a JSON object is embedded as is, anything else is sent as the venue name
            if (originalMerchantJson.charAt(0) == '{' && originalMerchantJson.charAt(originalMerchantJson.length() - 1) == '}') {
                try {
                    // writeRaw bypasses the generator's separator handling, so the leading comma
                    // and key must be written by hand.
                    out.writeRaw(",\"originalMerchant\":");
                    out.writeRaw(originalMerchantJson);
                } catch (java.io.IOException e) {
                    // Wrapped as unchecked because writeJson declares no checked exceptions.
                    throw new RuntimeException(e);
                }
            } else {
                ObjectTable.writeJsonValue(out, "merchantVenue", originalMerchantJson);
            }
        }
        ObjectTable.writeJsonValue(out, "source", source);
    }

    @Override
    public void copyFrom(MoneyObject mo) {
        super.copyFrom(mo);
        if (mo instanceof Transaction) {
            Transaction tr = (Transaction) mo;
            imported = tr.imported;
            created = tr.created;
            opIncome = tr.opIncome;
            opIncomeInstrument = tr.opIncomeInstrument;
            opOutcome = tr.opOutcome;
            opOutcomeInstrument = tr.opOutcomeInstrument;
            incomeBankID = tr.incomeBankID;
            outcomeBankID = tr.outcomeBankID;
            latitude = tr.latitude;
            longitude = tr.longitude;
            originalMerchantJson = tr.originalMerchantJson;
            originalPayee = tr.originalPayee;
            mcc = tr.mcc;
            hold = tr.hold;
            reminderMarker = tr.reminderMarker;
            qrCode = tr.qrCode;
            receipt = tr.receipt;
            viewed = tr.viewed;
            source = tr.source;
        }
    }

    @Override
    protected void onFillValues(ContentValues out) {
        if (Direction.debt.equals(getDirection()) || Direction.lend.equals(getDirection())) {
            out.put("opIncome", "null");
            out.put("opIncomeInstrument", "null");
            out.put("opOutcome", "null");
            out.put("opOutcomeInstrument", "null");
        }
    }

    public String getState() {
        return state;
    }

    public boolean isTagEnabled() {
        // False only when the first tag explicitly has required set to false; no tag or an unset
        // flag counts as enabled, unlike isRequired.
        Tag tag = getFirstTag();
        return tag == null || tag.required == null || tag.required;
    }

    public boolean isFromApi() {
        return "api".equals(source);
    }

    //region Setters
    public void setHold(Boolean hold) {
        // Changes are detected with ZenUtils.valuesEqual, so setting the same value does not
        // trigger markPendingUpdate; the two bank-ID setters below follow the same rule.
        if (!ZenUtils.valuesEqual(this.hold, hold)) {
            this.hold = hold;
            markPendingUpdate();
        }
    }

    public void setIncomeBankID(String value) {
        if (!ZenUtils.valuesEqual(this.incomeBankID, value)) {
            this.incomeBankID = value;
            markPendingUpdate();
        }
    }

    public void setOutcomeBankID(String value) {
        if (!ZenUtils.valuesEqual(this.outcomeBankID, value)) {
            this.outcomeBankID = value;
            markPendingUpdate();
        }
    }
    //endregion

    //region ContentValueConverter

    @Override
    public void fromContentValues(ContentValues in) {
        // Keys are column names, so the original payee comes from "payee_original". hold defaults
        // to null and viewed to TRUE when absent.
        super.fromContentValues(in);
        created = getValue(Long.class, in, "created");
        imported = getValue(Long.class, in, "imported");
        opIncome = getValue(BigDecimal.class, in, "opIncome");
        opIncomeInstrument = getValue(Long.class, in, "opIncomeInstrument");
        opOutcome = getValue(BigDecimal.class, in, "opOutcome");
        opOutcomeInstrument = getValue(Long.class, in, "opOutcomeInstrument");
        latitude = getValue(Double.class, in, "latitude");
        longitude = getValue(Double.class, in, "longitude");
        incomeBankID = getValue(String.class, in, "incomeBankID");
        outcomeBankID = getValue(String.class, in, "outcomeBankID");
        originalPayee = getValue(String.class, in, "payee_original");
        originalMerchantJson = getValue(String.class, in, "originalMerchantJson");
        reminderMarker = getValue(String.class, in, "reminderMarker");
        mcc = getValue(Integer.class, in, "mcc");
        state = getValue(String.class, in, "state");
        hold = getValueOr(Boolean.class, in, "hold", null);
        qrCode = getValue(String.class, in, "qrCode");
        viewed = getValueOr(Boolean.class, in, "viewed", Boolean.TRUE);
        source = getValue(String.class, in, "source");
    }

    @Override
    public void fromCursor(Cursor in) {
        id = readCursorValue(String.class, in, 0);
        user = readCursorValue(Long.class, in, 25);
        created = readCursorValue(Long.class, in, 26);
        stamp = readCursorValue(Long.class, in, 1);
        imported = readCursorValue(Long.class, in, 24);

        income = readCursorValue(BigDecimal.class, in, 4);
        incomeAccount = readCursorValue(String.class, in, 5);

        outcome = readCursorValue(BigDecimal.class, in, 7);
        outcomeAccount = readCursorValue(String.class, in, 8);

        latitude = readCursorValue(Double.class, in, 10);
        longitude = readCursorValue(Double.class, in, 11);

        opIncome = readCursorValue(BigDecimal.class, in, 12);
        opIncomeInstrument = readCursorValue(Long.class, in, 13);

        opOutcome = readCursorValue(BigDecimal.class, in, 14);
        opOutcomeInstrument = readCursorValue(Long.class, in, 15);

        date = readCursorValue(Date.class, in, 3);
        comment = readCursorValue(String.class, in, 2);
        payee = readCursorValue(String.class, in, 16);
        merchant = readCursorValue(String.class, in, 17);
        setTagsFromString(readCursorValue(String.class, in, 20));
        incomeBankID = readCursorValue(String.class, in, 18);
        outcomeBankID = readCursorValue(String.class, in, 19);
        originalPayee = readCursorValue(String.class, in, 23);
        originalMerchantJson = readCursorValue(String.class, in, 34);
        reminderMarker = readCursorValue(String.class, in, 27);
        mcc = readCursorValue(Integer.class, in, 29);
        state = readCursorValue(String.class, in, 30);
        hold = readCursorValueOr(Boolean.class, in, 31, null);
        qrCode = readCursorValue(String.class, in, 32);
        viewed = readCursorValueOr(Boolean.class, in, 33, Boolean.TRUE);
        // convert empty string to null
        if (payee != null && payee.trim().length() == 0) payee = null;
        if (comment != null && comment.trim().length() == 0) comment = null;
        if (qrCode != null && qrCode.trim().length() == 0) qrCode = null;
        source = readCursorValue(String.class, in, 35);
    }

    public void setQrCode(String fnsUrl) {
        // Marks a pending update only on an actual change, compared with ZenUtils.valuesEqual.
        if (!ZenUtils.valuesEqual(qrCode, fnsUrl)) {
            qrCode = fnsUrl;
            markPendingUpdate();
        }
    }

    public void setReceipt(TransactionReceipt receipt) {
        this.receipt = receipt;
    }

    public void setFromApi(boolean value) {
        // Passing false clears source entirely, including any non-"api" value.
        source = value ? "api" : null;
    }

    public void setViewed(Boolean value) {
        if (viewed != value) {
            viewed = value;
            markPendingUpdate();
        }
    }

    @Override
    public ContentValues toContentValues() {
        // Parent columns come first; created is fixed to now on the first save and kept in the
        // field, so later saves write the same value.
        ContentValues cv = super.toContentValues();
        if (created == null)
            created = DateHelper.nowSeconds();
        putValue(cv, "payee_original", originalPayee);
        putValue(cv, "created", created);
        putValue(cv, "imported", imported);
        putValue(cv, "opIncome", opIncome);
        putValue(cv, "opOutcome", opOutcome);
        putValue(cv, "opIncomeInstrument", opIncomeInstrument);
        putValue(cv, "opOutcomeInstrument", opOutcomeInstrument);
        putValue(cv, "incomeBankID", incomeBankID);
        putValue(cv, "outcomeBankID", outcomeBankID);
        putValue(cv, "reminderMarker", reminderMarker);
        putValue(cv, "latitude", latitude);
        putValue(cv, "longitude", longitude);
        putValue(cv, "mcc", mcc);
        // Any state other than "deleted" is saved as null, which queryMinDate reads as not
        // deleted.
        putValue(cv, "state", "deleted".equals(state) ? "deleted" : null);
        putValue(cv, "hold", hold);
        putValue(cv, "qrCode", qrCode);
        putValue(cv, "viewed", viewed);
        putValue(cv, "originalMerchantJson", originalMerchantJson);
        putValue(cv, "source", source);
        return cv;
    }

    //endregion ContentValueConverter
    //region Fields

    static protected Map<PropertyKey, String[]> columnForProperty = new HashMap<>();

    static {
        // Local names mirror column names, except originalPayee, which maps to the column
        // "payee_original".
        String income = "income",
                outcome = "outcome",

                incomeAccount = "incomeAccount",
                outcomeAccount = "outcomeAccount",

                id = "id",
                changed = "changed",
                comment = "comment",
                tag = "tag",

                date = "date",

                latitude = "latitude",
                longitude = "longitude",
                opIncome = "opIncome",
                opOutcome = "opOutcome",
                opIncomeInstrument = "opIncomeInstrument",
                opOutcomeInstrument = "opOutcomeInstrument",

                payee = "payee",
                merchant = "merchant",
                incomeBankID = "incomeBankID",
                outcomeBankID = "outcomeBankID",
                originalPayee = "payee_original",
                reminderMarker = "reminderMarker",
                qrCode = "qrCode",
                mcc = "mcc";
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{id});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{changed});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.incomeProperty(), new String[]{income});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.outcomeProperty(), new String[]{outcome});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.tagProperty(), new String[]{tag});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.incomeAccountProperty(), new String[]{incomeAccount});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.outcomeAccountProperty(), new String[]{outcomeAccount});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.commentProperty(), new String[]{comment});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.payeeProperty(), new String[]{payee});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.merchantProperty(), new String[]{merchant});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyOperation.Companion.dateProperty(), new String[]{date});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyOperation.Companion.stateProperty(), new String[]{"state"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getLocationGetter(), new String[]{latitude, longitude});
        // Each invoice property spans an amount column and its instrument column.
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getIncomeInvoiceGetter(), new String[]{opIncome, opIncomeInstrument});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getOutcomeInvoiceGetter(), new String[]{opOutcome, opOutcomeInstrument});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getIncomeBankIdGetter(), new String[]{incomeBankID});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getOutcomeBankIdGetter(), new String[]{outcomeBankID});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getOriginalPayeeGetter(), new String[]{originalPayee});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getCreatedGetter(), new String[]{"created"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getReminderMarkerGetter(), new String[]{reminderMarker});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getMccGetter(), new String[]{mcc});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getHoldGetter(), new String[]{"hold"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getQrCodeGetter(), new String[]{qrCode});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getViewedGetter(), new String[]{"viewed"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getOriginalMerchantJsonGetter(), new String[]{"originalMerchantJson"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.Statics.getSourceGetter(), new String[]{"source"});
    }

    //endregion Fields

    /** A required (fixed) operation is one whose first known tag is marked required. */
    public boolean isRequired() {
        Tag tag = getFirstTag();
        // An unset required flag counts as not required here, the opposite default from
        // isTagEnabled.
        return tag != null && tag.required != null && tag.required;
    }
}
