/*
 * Maps one row of the `user` SQLite table to and from a Java object. fromCursor reads columns by
 * their position in the columns array, fromContentValues and toContentValues convert through
 * ContentValues, and writeJson emits a subset of the fields. The paid-till time is stored
 * encrypted in paidTillStr, with a password built from the user id, so the id must be set before
 * that value is parsed or formatted. The currency's short title and symbol are loaded lazily from
 * the `instrument` table and cached under this object's lock. changeCurrency clears that cache,
 * saves the user and moves the debt account to the new currency.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode;
import delegates.PropertyKey;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.domain.service.plan.PlanSetting;

public class User extends ObjectTable {
    /**
     * These positions are the indexes fromCursor reads: login is 2, countryCode 7, paidTillStr 8
     * and planSettings 15. Inserting or reordering a name shifts every later index used there.
     * Column 1 (country) is read only as a fallback for countryCode, and column 5 (paidTill) is
     * not read back at all.
     */
    protected static String[] columns = {"id", "country", "login", "currency", "changed", "paidTill", "parent", "countryCode", "paidTillStr", "subscription", "email", "created", "monthStartDay", "isForecastEnabled", "planBalanceMode", "planSettings"};
    /**
     * Maps each domain property key to the columns that store it, and a key may map to an empty
     * array. countryCode, country and paidTillStr have no key in this map.
     */
    protected static Map<PropertyKey, String[]> columnForProperty;

    static {
        columnForProperty = new HashMap<>();
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getLoginKey(), new String[]{"login"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getCurrencyKey(), new String[]{"currency"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getPaidTillKey(), new String[]{"paidTill"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getParentKey(), new String[]{"parent"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getSubscriptionKey(), new String[]{"subscription"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getEmailKey(), new String[]{"email"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getCreatedKey(), new String[]{"created"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getMonthStartDayKey(), new String[]{"monthStartDay"});
        // this property has no column of its own
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getNonPersistedKey(), new String[]{});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.isForecastEnabledKey(), new String[]{"isForecastEnabled"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getPlanBalanceModeKey(), new String[]{"planBalanceMode"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.User.Companion.getPlanSettingsKey(), new String[]{"planSettings"});
    }

    public String login;
    public String countryCode;
    public Long currency;
    public Long paidTill;
    public Long parent;
    public String subscription;
    public String email;
    public Long created;
    /**
     * These defaults equal the fallbacks passed to getValueOr and readCursorValueOr when reading:
     * month start day 1 and forecast enabled true.
     */
    public Integer monthStartDay = 1;
    public Boolean isForecastEnabled = true;
    /**
     * Both of these are replaced on every read by the results of
     * SmartBudgetBalanceMode.Companion.parse and PlanSetting.Companion.parseSettings applied to
     * the stored strings.
     */
    public SmartBudgetBalanceMode planBalanceMode = SmartBudgetBalanceMode.BALANCE;
    public Set planSettings = Collections.emptySet();
    /**
     * These hold the cached instrument info for the current currency. They are volatile so that
     * the unlocked null check in loadInstrumentInfo sees values written under the lock.
     */
    private volatile String symbol;
    private volatile String shortTitle;

    public static String getSQLTable() {
        return "user";
    }

    /**
     * Uses double-checked loading. The outer check skips the lock once shortTitle is set, and the
     * inner check, under the lock, stops two threads from querying at once. If the query throws or
     * finds no row, shortTitle stays null and the next getter call queries again. currency must be
     * non-null, because currency.toString() builds the query argument, so both getters check it
     * first.
     */
    private void loadInstrumentInfo() {
        if (shortTitle == null) {
            synchronized (this) {
                if (shortTitle == null) {
                    Cursor cursor = null;
                    try {
                        cursor = DatabaseManager.getDatabase().rawQuery("SELECT shortTitle, symbol FROM `instrument` WHERE id = ?", new String[]{currency.toString()});
                        if (cursor.moveToFirst()) {
                            // Only shortTitle gates the reload, so it is assigned after symbol.
                            String title = readCursorValue(String.class, cursor, 0);
                            symbol = readCursorValue(String.class, cursor, 1);
                            shortTitle = title;
                        }
                    } catch (Throwable t) {
                        // instrument info stays unloaded
                    } finally {
                        // The cursor is closed in finally, so it is released even when the query
                        // or a read throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decrypts paidTelString with the password "zm_paid_till_" plus the user id, so id 42 gives
     * "zm_paid_till_42", and parses the result as a Long. Returns null when either argument is
     * null, and also when decryption or parsing throws, after reporting the error.
     */
    public static Long parsePaidTill(Long userId, String paidTelString) {
        Long paidTill = null;
        if (userId != null && paidTelString != null) {
            try {
                paidTill = Long.valueOf(ZenUtils.decryptStringWithPassword(paidTelString, "zm_paid_till_" + userId.toString()));
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
        return paidTill;
    }

    /**
     * Inverse of parsePaidTill: encrypts the decimal text of paidTill with the same id-based
     * password. Returns null when either argument is null or when encryption throws.
     */
    public static String formatPaidTill(Long userId, Long paidTill) {
        String paidTillStr = null;
        if (userId != null && paidTill != null) {
            try {
                paidTillStr = ZenUtils.encryptStringWithPassword(paidTill.toString(), "zm_paid_till_" + userId.toString());
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
        return paidTillStr;
    }

    public static ArrayList getAll() {
        return ObjectTable.getAll(User.class);
    }

    /**
     * Fills paidTillStr from the incoming id and paidTill, so the stored row carries the encrypted
     * form that fromCursor reads back. Returns the same ContentValues instance it was given.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context context, ContentValues contentValues) {
        ObjectTable.putValue(contentValues, "paidTillStr", formatPaidTill(ObjectTable.getValue(Long.class, contentValues, "id"), ObjectTable.getValue(Long.class, contentValues, "paidTill")));
        return contentValues;
    }

    /**
     * Writes the id from lid and "changed" from stamp. countryCode, paidTill and paidTillStr are
     * not written. planBalanceMode is written through toString, and planSettings as the JSON
     * string that PlanSetting builds.
     */
    @Override
    public void writeJson(JsonGenerator generator) {
        writeJsonValue(generator, "id", lid);
        writeJsonValue(generator, "login", login);
        writeJsonValue(generator, "currency", currency);
        writeJsonValue(generator, "changed", stamp);
        writeJsonValue(generator, "parent", parent);
        writeJsonValue(generator, "subscription", subscription);
        writeJsonValue(generator, "email", email);
        writeJsonValue(generator, "created", created);
        writeJsonValue(generator, "monthStartDay", monthStartDay);
        writeJsonValue(generator, "isForecastEnabled", isForecastEnabled);
        writeJsonValue(generator, "planBalanceMode", planBalanceMode.toString());
        writeJsonValue(generator, "planSettings", PlanSetting.Companion.toJsonString(planSettings));
    }

    public Instrument getInstrument() {
        return SessionCache.getInstrument(currency);
    }

    /**
     * Returns null without touching the database when no currency is set. Otherwise it loads the
     * instrument info on first use and returns the cached title, which is still null if loading
     * failed.
     */
    String getShortTitle() {
        if (currency == null) {
            return null;
        }
        loadInstrumentInfo();
        return shortTitle;
    }

    /**
     * Follows the same rules as getShortTitle, but returns the cached symbol from the same load.
     */
    String getSymbol() {
        if (currency == null) {
            return null;
        }
        loadInstrumentInfo();
        return symbol;
    }

    /**
     * Collects every cached account whose role is null or equals this user's id, so accounts with
     * no role are included for any user. The order follows iteration over
     * SessionCache.accounts.values().
     */
    public ArrayList getAccounts() {
        ArrayList result = new ArrayList();
        for (Account account : (Collection<Account>) SessionCache.accounts.values()) {
            if (account.role != null && !account.role.equals(lid))
                continue;
            result.add(account);
        }
        return result;
    }

    /**
     * The balance of this user's accounts that count in the balance, in the user's currency.
     */
    public java.math.BigDecimal getBalance() {
        java.math.BigDecimal balance = java.math.BigDecimal.ZERO;
        for (Account account : (Collection<Account>) getAccounts()) {
            // Only accounts for which isInBalance is true are summed, each converted into this
            // user's currency. With no such account, the result stays BigDecimal.ZERO.
            if (account.isInBalance())
                balance = balance.add(account.getBalanceInInstrument(currency));
        }
        return balance;
    }

    /**
     * Sets currency and stamp first so the saved row carries them, then clears the cached title
     * and symbol under the lock that loadInstrumentInfo uses, so the next getter queries again for
     * the new currency. After the user is saved, the debt account taken from SessionCache is moved
     * to the same instrument and saved. An exception is reported and not rethrown, so the user may
     * already be saved when a later step fails.
     */
    public void changeCurrency(Long newCurrency) {
        try {
            this.currency = newCurrency;
            this.stamp = DateHelper.nowSeconds();
            synchronized (this) {
                shortTitle = symbol = null;
            }
            // Saved with its SaveEvent: the screens showing totals reload on a change of the user.
            saveDirect(DatabaseManager.getDatabase(), null, true);
            Account debt = SessionCache.getAccountById(SessionCache.getDebtAccountId());
            debt.setInstrument(newCurrency);
            debt.saveImmediately();
        } catch (Exception e) {
            DalreTra.reportError(e);
        }
    }

    /**
     * Reads the values from ContentValues, and the plain paidTill entry is ignored because
     * paidTill comes only from paidTillStr.
     */
    @Override
    public void fromContentValues(ContentValues values) {
        this.login = getValue(String.class, values, "login");
        this.countryCode = getValue(String.class, values, "countryCode");
        // lid must be assigned before the parsePaidTill call below, because the id forms part of
        // its password. With a null id, paidTill becomes null.
        this.lid = getValue(Long.class, values, "id");
        this.currency = getValue(Long.class, values, "currency");
        this.stamp = getValue(Long.class, values, "changed");
        this.paidTill = parsePaidTill(lid, getValue(String.class, values, "paidTillStr"));
        this.parent = getValue(Long.class, values, "parent");
        this.subscription = getValue(String.class, values, "subscription");
        this.email = getValue(String.class, values, "email");
        this.created = getValue(Long.class, values, "created");
        this.monthStartDay = getValueOr(Integer.class, values, "monthStartDay", 1);
        this.isForecastEnabled = getValueOr(Boolean.class, values, "isForecastEnabled", true);
        this.planBalanceMode = SmartBudgetBalanceMode.Companion.parse(getValue(String.class, values, "planBalanceMode"));
        this.planSettings = PlanSetting.Companion.parseSettings(getValue(String.class, values, "planSettings"));
    }

    /**
     * Reads values by the indexes of the columns array, so the cursor must select all sixteen
     * columns in that order.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        login = readCursorValue(String.class, cursor, 2);
        countryCode = readCursorValue(String.class, cursor, 7);
        // lid is read before the paid-till string at index 8, because parsePaidTill needs the id.
        lid = readCursorValue(Long.class, cursor, 0);
        currency = readCursorValue(Long.class, cursor, 3);
        stamp = readCursorValue(Long.class, cursor, 4);
        paidTill = parsePaidTill(lid, readCursorValue(String.class, cursor, 8));
        subscription = readCursorValue(String.class, cursor, 9);
        parent = readCursorValue(Long.class, cursor, 6);
        // When the countryCode column is empty, the code is derived from the numeric country
        // column at index 1.
        if (countryCode == null) {
            countryCode = Company.countryCodeFromId(readCursorValue(Long.class, cursor, 1));
        }
        email = readCursorValue(String.class, cursor, 10);
        created = readCursorValue(Long.class, cursor, 11);
        monthStartDay = readCursorValueOr(Integer.class, cursor, 12, 1);
        isForecastEnabled = readCursorValueOr(Boolean.class, cursor, 13, true);
        planBalanceMode = SmartBudgetBalanceMode.Companion.parse(readCursorValue(String.class, cursor, 14));
        planSettings = PlanSetting.Companion.parseSettings(readCursorValue(String.class, cursor, 15));
    }

    /**
     * Writes both the plain paidTill and its encrypted form, but this class reads back only
     * paidTillStr. The country column is not written, only countryCode.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        putValue(values, "id", lid);
        putValue(values, "currency", currency);
        putValue(values, "countryCode", countryCode);
        putValue(values, "login", login);
        putValue(values, "changed", stamp);
        putValue(values, "paidTill", paidTill);
        // formatPaidTill yields null here when lid or paidTill is null.
        putValue(values, "paidTillStr", formatPaidTill(lid, paidTill));
        putValue(values, "parent", parent);
        putValue(values, "subscription", subscription);
        putValue(values, "email", email);
        putValue(values, "created", created);
        putValue(values, "monthStartDay", monthStartDay);
        putValue(values, "isForecastEnabled", isForecastEnabled);
        putValue(values, "planBalanceMode", planBalanceMode.toString());
        putValue(values, "planSettings", PlanSetting.Companion.toJsonString(planSettings));
        return values;
    }
}
