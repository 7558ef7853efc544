/*
 * Converts a money transaction between a row of the "transaction" table, ContentValues for storage
 * and import, and JSON output. newWithDefaults builds a blank transaction whose accounts come from
 * the account cache and a stored preference. onBeforeImportObject rewrites incoming import values
 * and checks whether the id already exists. toContentValues/fromContentValues and
 * toJson/fromCursor are paired conversions. Deletion is carried by the inherited description
 * field: "deleted" there becomes state "deleted" in storage and deleted=true in JSON.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.domain.model.entity.AccountProperty;
import ru.dalretra.mobile.domain.model.entity.ObjectProperty;

import unnamed.Entity;
import unnamed.JsonWriter;
import delegates.PropertyKey;
import unnamed.Storage;
import unnamed.TimeUtils;

public class Transaction extends MoneyOperation {
    public static final int DEFAULT_CODE = 0;
    /**
     * fromCursor reads by position, so this order fixes its indexes, e.g. 25 is user, 26 is
     * created, 34 is originalMerchantJson and 36 is tagStaticId; inserting a column anywhere but
     * the end shifts every later index. Positions 6, 9, 21, 22 and 28 are selected but not read by
     * fromCursor.
     */
    protected static String[] columns = new String[]{Columns.id, Columns.changed, Columns.comment, Columns.date,
            Columns.incomeValue, Columns.incomeAccountId, Columns.incomeInstrument, Columns.outcomeValue, Columns
            .outcomeAccountId, Columns.outcomeInstrument, Columns.latitude, Columns.longitude, Columns.opIncomeValue,
            Columns.opIncomeInstrument, Columns.opOutcomeValue, Columns.opOutcomeInstrument, Columns.payee, Columns
            .merchant, Columns.incomeBankId, Columns.outcomeBankId, Columns.tagsJson, Columns.directionIncome, Columns
            .directionOutcome, Columns.payeeOriginal, Columns.importTimestamp, Columns.userId, Columns.createDate,
            Columns.reminderMarker, Columns.payeeLower, Columns.mcc, Columns.status, Columns.hold, Columns.qrCode,
            Columns.viewed, Columns.originalMerchantJson, Columns.source, Columns.tagStaticId};

    /**
     * One property may span several columns, as location does with latitude and longitude, or
     * opIncome with its value and instrument.
     */
    protected static Map<PropertyKey, String[]> columnForProperty;

    // Maps domain model properties to the table columns that store them
    static {
        columnForProperty = new HashMap<>();

        columnForProperty.put(Entity.id, new String[]{Columns.id});
        columnForProperty.put(Entity.changed, new String[]{Columns.changed});
        columnForProperty.put(AccountProperty.income, new String[]{Columns.incomeValue});
        columnForProperty.put(AccountProperty.outcome, new String[]{Columns.outcomeValue});
        columnForProperty.put(AccountProperty.tag, new String[]{Columns.tagsJson});
        columnForProperty.put(AccountProperty.incomeAccount, new String[]{Columns.incomeAccountId});
        columnForProperty.put(AccountProperty.outcomeAccount, new String[]{Columns.outcomeAccountId});
        columnForProperty.put(AccountProperty.comment, new String[]{Columns.comment});
        columnForProperty.put(AccountProperty.payee, new String[]{Columns.payee});
        columnForProperty.put(AccountProperty.merchant, new String[]{Columns.merchant});
        columnForProperty.put(ObjectProperty.date, new String[]{Columns.date});
        columnForProperty.put(ObjectProperty.state, new String[]{Columns.status});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.location, new
                String[]{Columns.latitude, Columns.longitude});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.opIncome, new
                String[]{Columns.opIncomeValue, Columns.opIncomeInstrument});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.opOutcome, new
                String[]{Columns.opOutcomeValue, Columns.opOutcomeInstrument});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.incomeBankID, new
                String[]{Columns.incomeBankId});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.outcomeBankID, new
                String[]{Columns.outcomeBankId});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.payeeOriginal, new
                String[]{Columns.payeeOriginal});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.created, new
                String[]{Columns.createDate});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.reminderMarker, new
                String[]{Columns.reminderMarker});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.mcc, new
                String[]{Columns.mcc});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.hold, new
                String[]{Columns.hold});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.qrCode, new
                String[]{Columns.qrCode});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.viewed, new
                String[]{Columns.viewed});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.originalMerchantJson,
                new String[]{Columns.originalMerchantJson});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.source, new
                String[]{Columns.source});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Transaction.tagStaticId, new
                String[]{Columns.tagStaticId});
    }

    public Double latitude;
    public Double longitude;
    public String payeeOriginal;
    public Long created;
    public String outcomeBankID;
    public String incomeBankID;
    /**
     * Set to the current time by onBeforeImportObject only when the imported id has no existing
     * row.
     */
    public Long imported;
    public BigDecimal opIncome;
    public Long opIncomeInstrument;
    public BigDecimal opOutcome;
    public Long opOutcomeInstrument;
    public String reminderMarker;
    public Integer mcc;
    /**
     * Stays null when storage has no value, unlike viewed, which defaults to true.
     */
    public Boolean hold;
    public String qrCode;
    public TransactionReceipt receipt;
    public String originalMerchantJson;
    public Boolean viewed;
    /**
     * The value "api" turns off notification in shouldNotify; null and any other value notify.
     */
    public String source = null;
    public String tagStaticId = null;

    /**
     * New transactions start as viewed; fromContentValues and fromCursor also fall back to true.
     */
    public Transaction() {
        viewed = true;
    }

    public Transaction(String id) throws ObjectTable.ObjectNotFoundException {
        super(id);
    }

    /**
     * Cached accounts are applied first and the DEFAULT_ACCOUNT_ID preference then overrides them
     * by direction. Example: transfer with cached [A, B] and default C gives outcome C, income B;
     * expense with the same inputs gives income and outcome both C.
     */
    public static Transaction newWithDefaults(MoneyObject.Direction direction) {
        ArrayList<Account> cachedAccounts = Account.getCachedAccounts();
        Transaction result = new Transaction();

        // With a null or empty cache both account ids stay unset unless the preference supplies
        // them.
        if (cachedAccounts != null && cachedAccounts.size() > 0) {
            result.outcomeAccountId = cachedAccounts.get(0).id;
            if (direction != MoneyObject.Direction.transfer) {
                result.incomeAccountId = result.outcomeAccountId;
            } else {
                // A transfer with only one cached account leaves the income account unset.
                if (cachedAccounts.size() > 1)
                    result.incomeAccountId = cachedAccounts.get(1).id;
            }
        }

        String defaultAccountId = DalreTra.getPreferences().getString("DEFAULT_ACCOUNT_ID", null);
        if (defaultAccountId != null) {
            // Debt places the local account on the outcome side and any other default on the
            // income side; lend below is the mirror image.
            if (MoneyObject.Direction.debt.equals(direction)) {
                if (defaultAccountId.equals(Storage.getLocalAccountId()))
                    result.outcomeAccountId = defaultAccountId;
                else
                    result.incomeAccountId = defaultAccountId;
            } else if (MoneyObject.Direction.lend.equals(direction)) {
                if (defaultAccountId.equals(Storage.getLocalAccountId()))
                    result.incomeAccountId = defaultAccountId;
                else
                    result.outcomeAccountId = defaultAccountId;
            } else if (MoneyObject.Direction.transfer.equals(direction)) {
                result.outcomeAccountId = defaultAccountId;
            } else {
                result.incomeAccountId = result.outcomeAccountId = defaultAccountId;
            }
        }

        // Amounts start at zero rather than null, and the date is the moment of creation.
        result.income = result.outcome = BigDecimal.ZERO;
        result.date = new Date();

        return result;
    }

    /**
     * TRANSACTION is an SQL keyword, which is why raw queries quote this name in backticks.
     */
    public static String getSQLTable() {
        return "transaction";
    }

    /**
     * Renames originalPayee, fills created, turns deleted into state, then marks whether the id is
     * already stored via _id. Example: deleted=true with no created or changed gives state
     * "deleted" and created set to now.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase db, ObjectTable.Context context, ContentValues
            cv) {
        String originalPayee = cv.getAsString("originalPayee");

        if (originalPayee != null) {
            // The literal text "null" is dropped, but the originalPayee key is removed in every
            // case.
            if (!originalPayee.equals("null"))
                cv.put("payee_original", originalPayee);

            cv.remove("originalPayee");
        }

        // created falls back to changed, and only without either does it take the current time.
        if (!cv.containsKey("created")) {
            if (cv.containsKey("changed"))
                cv.put("created", cv.getAsString("changed"));
            else
                cv.put("created", TimeUtils.currentTimeMillis());
        }


        final Boolean deleted = (Boolean) getValue(Boolean.class, cv, "deleted");
        // Only a true deleted flag yields state "deleted"; false or missing writes null, and the
        // deleted key is always removed.
        putValue(cv, "state", (deleted == null ? false : deleted) ? "deleted" : null);
        cv.remove("deleted");

        String id = cv.getAsString("id");

        Cursor cur = null;
        try {
            // id is typed String, so String.valueOf takes the Object overload and a missing id
            // becomes the text "null".
            cur = db.rawQuery("SELECT id FROM `transaction` WHERE id = ?", new String[]{String.valueOf(id)});

            // A match stores the found id in _id; no match stores the string "null" and stamps
            // imported with the current time.
            if (cur.moveToFirst()) {
                id = cur.getString(0);
                cv.put("_id", id);
            } else {
                cv.put("_id", "null");
                cv.put("imported", TimeUtils.currentTimeMillis());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        MoneyObject.putLowerCaseFields(cv);

        return cv;
    }

    /**
     * Notifies for every transaction whose source is not exactly "api".
     */
    @Override
    public final boolean shouldNotify() {
        return !"api".equals(source);
    }

    /**
     * A null created is filled with the current time on the object itself, so repeated calls keep
     * the same stamp.
     */
    @Override
    public final ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();

        if (created == null)
            created = TimeUtils.currentTimeMillis();

        putValue(cv, "payee_original", payeeOriginal);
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
        // Only description "deleted" writes state "deleted"; any other description writes null.
        putValue(cv, "state", "deleted".equals(description) ? "deleted" : (String) null);
        putValue(cv, "hold", hold);
        putValue(cv, "qrCode", qrCode);
        putValue(cv, "viewed", viewed);
        putValue(cv, "originalMerchantJson", originalMerchantJson);
        putValue(cv, "source", source);
        putValue(cv, "tagStaticId", tagStaticId);

        return cv;
    }

    /**
     * Unlike toContentValues, a missing created falls back to serverStamp and is stored on the
     * field.
     */
    @Override
    public final void toJson(JsonWriter jw) throws JSONException {
        super.toJson(jw);

        if (created == null)
            created = serverStamp;

        writeJsonValue(jw, "created", created);
        writeJsonValue(jw, "latitude", latitude);
        writeJsonValue(jw, "longitude", longitude);

        writeJsonValue(jw, "opIncome", opIncome);
        writeJsonValue(jw, "opIncomeInstrument", opIncomeInstrument);
        writeJsonValue(jw, "opOutcome", opOutcome);
        writeJsonValue(jw, "opOutcomeInstrument", opOutcomeInstrument);
        writeJsonValue(jw, "incomeBankID", incomeBankID);
        writeJsonValue(jw, "outcomeBankID", outcomeBankID);
        // Empty payee original is written as null so blank and missing look the same.
        writeJsonValue(jw, "originalPayee", payeeOriginal == null || payeeOriginal.length() == 0 ? null :
                payeeOriginal);
        writeJsonValue(jw, "reminderMarker", reminderMarker);
        writeJsonValue(jw, "mcc", mcc);
        // Written even when false, so every transaction carries an explicit deleted flag.
        writeJsonValue(jw, "deleted", "deleted".equals(description));
        writeJsonValue(jw, "hold", hold);
        writeJsonValue(jw, "qrCode", qrCode);
        writeJsonValue(jw, "viewed", viewed);

        if (originalMerchantJson != null && originalMerchantJson.length() > 0) {
            // A JSON object is embedded as is, anything else is sent as a plain venue string
            if (originalMerchantJson.charAt(0) == '{' && originalMerchantJson.charAt
                    (originalMerchantJson.length() - 1) == '}') {
                // The leading comma joins this raw member to the fields already written above; the
                // text between the braces is inserted without further checks.
                jw.writeRaw(",\"originalMerchant\":");
                jw.writeRaw(originalMerchantJson);
            } else {
                writeJsonValue(jw, "merchantVenue", originalMerchantJson);
            }
        }

        writeJsonValue(jw, "source", source);
        writeJsonValue(jw, "tagStaticId", tagStaticId);
    }

    /**
     * Visibility follows the first tag id that Storage resolves; later tags are ignored. Example:
     * tags [x, y] where x is unknown and y has visible=false gives false. No tags, or none
     * resolved, gives true, as does a null visible.
     */
    public final boolean isVisible() {
        Tag tag = null;
        Iterable<String> tagIds = tags;

        if (tagIds != null) {
            for (String tagId : tagIds) {
                tag = Storage.getTagById(tagId);

                if (tag != null)
                    break;
            }
        }

        return tag == null || tag.visible == null || tag.visible;
    }

    /**
     * Reads the same keys toContentValues writes, including payee_original and state, which fills
     * description; hold defaults to null and viewed to true when absent.
     */
    @Override
    public void fromContentValues(ContentValues cv) {
        super.fromContentValues(cv);

        created = (Long) getValue(Long.class, cv, "created");
        imported = (Long) getValue(Long.class, cv, "imported");

        opIncome = (BigDecimal) getValue(BigDecimal.class, cv, "opIncome");
        opIncomeInstrument = (Long) getValue(Long.class, cv, "opIncomeInstrument");
        opOutcome = (BigDecimal) getValue(BigDecimal.class, cv, "opOutcome");
        opOutcomeInstrument = (Long) getValue(Long.class, cv, "opOutcomeInstrument");
        latitude = (Double) getValue(Double.class, cv, "latitude");
        longitude = (Double) getValue(Double.class, cv, "longitude");
        incomeBankID = (String) getValue(String.class, cv, "incomeBankID");
        outcomeBankID = (String) getValue(String.class, cv, "outcomeBankID");
        payeeOriginal = (String) getValue(String.class, cv, "payee_original");
        originalMerchantJson = (String) getValue(String.class, cv, "originalMerchantJson");
        reminderMarker = (String) getValue(String.class, cv, "reminderMarker");
        mcc = (Integer) getValue(Integer.class, cv, "mcc");
        description = (String) getValue(String.class, cv, "state");
        hold = (Boolean) readValue(Boolean.class, cv, "hold", null);
        qrCode = (String) getValue(String.class, cv, "qrCode");
        viewed = (Boolean) readValue(Boolean.class, cv, "viewed", true);
        source = (String) getValue(String.class, cv, "source");
        tagStaticId = (String) getValue(String.class, cv, "tagStaticId");
    }

    /**
     * Fills inherited and own fields by fixed positions in columns, not by column names, and does
     * not call the superclass.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        id = (String) readColumn(String.class, cursor, 0);
        userId = (Long) readColumn(Long.class, cursor, 25);

        created = (Long) readColumn(Long.class, cursor, 26);

        serverStamp = (Long) readColumn(Long.class, cursor, 1);
        imported = (Long) readColumn(Long.class, cursor, 24);

        income = (BigDecimal) readColumn(BigDecimal.class, cursor, 4);
        incomeAccountId = (String) readColumn(String.class, cursor, 5);

        outcome = (BigDecimal) readColumn(BigDecimal.class, cursor, 7);
        outcomeAccountId = (String) readColumn(String.class, cursor, 8);

        latitude = (Double) readColumn(Double.class, cursor, 10);
        longitude = (Double) readColumn(Double.class, cursor, 11);

        opIncome = (BigDecimal) readColumn(BigDecimal.class, cursor, 12);
        opIncomeInstrument = (Long) readColumn(Long.class, cursor, 13);

        opOutcome = (BigDecimal) readColumn(BigDecimal.class, cursor, 14);
        opOutcomeInstrument = (Long) readColumn(Long.class, cursor, 15);

        date = (Date) readColumn(Date.class, cursor, 3);

        comment = (String) readColumn(String.class, cursor, 2);
        payee = (String) readColumn(String.class, cursor, 16);
        merchant = (String) readColumn(String.class, cursor, 17);
        setTags((String) readColumn(String.class, cursor, 20));

        incomeBankID = (String) readColumn(String.class, cursor, 18);
        outcomeBankID = (String) readColumn(String.class, cursor, 19);
        payeeOriginal = (String) readColumn(String.class, cursor, 23);

        originalMerchantJson = (String) readColumn(String.class, cursor, 34);

        reminderMarker = (String) readColumn(String.class, cursor, 27);
        mcc = (Integer) readColumn(Integer.class, cursor, 29);
        // The state column goes into description, which toContentValues and toJson test for
        // "deleted".
        description = (String) readColumn(String.class, cursor, 30);
        hold = (Boolean) readCursorValue(Boolean.class, cursor, 31, null);
        qrCode = (String) readColumn(String.class, cursor, 32);
        viewed = (Boolean) readCursorValue(Boolean.class, cursor, 33, true);
        // Blank or whitespace-only payee, comment and qrCode become null so callers test only for
        // null.
        if (this.payee != null && this.payee.trim().length() == 0)
            this.payee = null;
        if (this.comment != null && this.comment.trim().length() == 0)
            this.comment = null;
        if (this.qrCode != null && this.qrCode.trim().length() == 0)
            this.qrCode = null;

        source = (String) readColumn(String.class, cursor, 35);
        tagStaticId = (String) readColumn(String.class, cursor, 36);
    }

    /**
     * For debt and lend the four op columns receive the literal string "null"; other directions
     * leave cv unchanged.
     */
    @Override
    public final void adjustValues(ContentValues cv) {
        if (MoneyObject.Direction.debt.equals(getDirection()) || MoneyObject.Direction.lend.equals(getDirection())) {
            cv.put("opIncome", "null");
            cv.put("opIncomeInstrument", "null");
            cv.put("opOutcome", "null");
            cv.put("opOutcomeInstrument", "null");
        }
    }

    /**
     * Column names used by columns and columnForProperty; several differ from their Java names,
     * e.g. tagsJson is "tag", userId is "user", payeeLower is "lowerPayee".
     */
    private static class Columns {
        protected static final String id = "id";
        protected static final String changed = "changed";
        protected static final String incomeValue = "income";
        protected static final String incomeAccountId = "incomeAccount";
        protected static final String incomeInstrument = "incomeInstrument";
        protected static final String outcomeAccountId = "outcomeAccount";
        protected static final String outcomeValue = "outcome";
        protected static final String outcomeInstrument = "outcomeInstrument";
        protected static final String comment = "comment";
        protected static final String date = "date";
        protected static final String tagsJson = "tag";
        protected static final String payee = "payee";
        protected static final String merchant = "merchant";
        protected static final String payeeOriginal = "payee_original";
        protected static final String createDate = "created";
        protected static final String incomeBankId = "incomeBankID";
        protected static final String outcomeBankId = "outcomeBankID";
        protected static final String opIncomeValue = "opIncome";
        protected static final String opIncomeInstrument = "opIncomeInstrument";
        protected static final String opOutcomeValue = "opOutcome";
        protected static final String opOutcomeInstrument = "opOutcomeInstrument";
        protected static final String latitude = "latitude";
        protected static final String longitude = "longitude";
        protected static final String directionIncome = "type_income";
        protected static final String directionOutcome = "type_outcome";
        protected static final String importTimestamp = "imported";
        protected static final String userId = "user";
        protected static final String reminderMarker = "reminderMarker";
        protected static final String payeeLower = "lowerPayee";
        protected static final String mcc = "mcc";
        protected static final String status = "state";
        protected static final String hold = "hold";
        protected static final String qrCode = "qrCode";
        protected static final String viewed = "viewed";
        protected static final String originalMerchantJson = "originalMerchantJson";
        protected static final String source = "source";
        protected static final String tagStaticId = "tagStaticId";
    }
}
