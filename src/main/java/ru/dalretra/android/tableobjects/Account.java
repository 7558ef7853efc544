/*
 * Maps rows of the `account` table to objects and back, through Cursor, ContentValues and JSON,
 * and adds static helpers that work over the accounts held in SessionCache. A cached list of
 * frequently used accounts is built lazily under the Account.class lock and dropped by clearCache.
 * Another helper picks a likely transfer counterpart for an account. Balance updates come from
 * transactions: amounts are converted and added to the cached accounts, which are then saved. Each
 * balance change goes through setBalance, which refreshes the stamp, and copyFrom compares stamps
 * to decide whether to take another object's balance.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import delegates.PropertyKey;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.platform.Decimal;

@SuppressWarnings("UnusedDeclaration")
public class Account extends ObjectTable {
    /**
     * fromCursor reads these 29 columns by position, so their order must stay the same as its
     * indices 0 to 28; inserting or moving a name here shifts every later field.
     */
    protected static String columns[] = new String[]{"id", "instrument", "type",
            "balance", "startBalance", "title", "inBalance", "creditLimit", "changed",
            "archive", "user", "company", "enableSMS", "syncID", "hidden", "role",
            "capitalization", "percent", "startDate", "endDateOffset", "endDateOffsetInterval",
            "payoffStep", "payoffInterval", "pluginConnection", "savings", "totalAmountDue", "gracePeriodEndDate",
            "balanceSyncedData", "balanceCorrectionType"};

    // колонки таблицы, которые затрагивает изменение свойства модели
    protected static Map<PropertyKey, String[]> columnForProperty;

    static {
        // Only user and hidden among the table columns have no entry here, so changes to those two
        // properties map to no column through this table.
        columnForProperty = new HashMap<>();
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        ru.dalretra.mobile.domain.model.entity.Account.Companion accountProperties = ru.dalretra.mobile.domain.model.entity.Account.Companion;
        columnForProperty.put(accountProperties.getInstrumentAccessor(), new String[]{"instrument"});
        columnForProperty.put(accountProperties.getTypeAccessor(), new String[]{"type"});
        columnForProperty.put(accountProperties.getBalanceAccessor(), new String[]{"balance"});
        // The startBalance property marks type as well as startBalance, so changing it touches two
        // columns; openingAmount on the next line marks startBalance alone.
        columnForProperty.put(accountProperties.getStartBalanceAccessor(), new String[]{"startBalance", "type"});
        columnForProperty.put(accountProperties.getOpeningAmountAccessor(), new String[]{"startBalance"});
        columnForProperty.put(accountProperties.getTitleAccessor(), new String[]{"title"});
        columnForProperty.put(accountProperties.getInBalanceAccessor(), new String[]{"inBalance"});
        columnForProperty.put(accountProperties.getCreditLimitAccessor(), new String[]{"creditLimit"});
        columnForProperty.put(accountProperties.getArchivedAccessor(), new String[]{"archive"});
        columnForProperty.put(accountProperties.getCompanyAccessor(), new String[]{"company"});
        columnForProperty.put(accountProperties.getSmsRecognitionEnabledAccessor(), new String[]{"enableSMS"});
        columnForProperty.put(accountProperties.getSyncIdsAccessor(), new String[]{"syncID"});
        columnForProperty.put(accountProperties.getRoleAccessor(), new String[]{"role"});
        columnForProperty.put(accountProperties.getCapitalizationAccessor(), new String[]{"capitalization"});
        columnForProperty.put(accountProperties.getInterestRateAccessor(), new String[]{"percent"});
        columnForProperty.put(accountProperties.getOpeningDateAccessor(), new String[]{"startDate"});
        columnForProperty.put(accountProperties.getEndDateOffsetAccessor(), new String[]{"endDateOffset"});
        columnForProperty.put(accountProperties.getEndDateOffsetIntervalAccessor(), new String[]{"endDateOffsetInterval"});
        columnForProperty.put(accountProperties.getPayoffStepAccessor(), new String[]{"payoffStep"});
        columnForProperty.put(accountProperties.getPayoffIntervalAccessor(), new String[]{"payoffInterval"});
        columnForProperty.put(accountProperties.getConnectionAccessor(), new String[]{"pluginConnection"});
        columnForProperty.put(accountProperties.getSavingsAccessor(), new String[]{"savings"});
        columnForProperty.put(accountProperties.getTotalAmountDueAccessor(), new String[]{"totalAmountDue"});
        columnForProperty.put(accountProperties.getGracePeriodEndDateAccessor(), new String[]{"gracePeriodEndDate"});
        // pendingBalanceDiff has no column of its own and is stored in balanceSyncedData.
        columnForProperty.put(accountProperties.getPendingBalanceDiffAccessor(), new String[]{"balanceSyncedData"});
        columnForProperty.put(accountProperties.getBalanceCorrectionTypeAccessor(), new String[]{"balanceCorrectionType"});
    }

    /**
     * Null means not loaded yet. It is read and written only under the Account.class lock in
     * clearCache and getFrequentAccounts. When loadFrequentAccounts finds nothing it stays null,
     * so the next call tries the load again.
     */
    private static ArrayList cachedAccounts;

    public static void clearCache() {
        synchronized (Account.class) {
            cachedAccounts = null;
        }
    }

    /**
     * Tries a 3-day window, then a 90-day window, then all accounts from SessionCache that are not
     * archived, not of type debt, and have a null role or a role equal to the current user's lid.
     * The query results are ordered by use count, highest first. Returns null when no step finds
     * an account.
     */
    private static ArrayList loadFrequentAccounts() {
        // пытаемся взять таки частоиспользуемые за три последних дня
        ArrayList result = queryFrequentAccounts(3);
        // не вышло? давайте за три последних месяца
        if (result == null)
            result = queryFrequentAccounts(90);
        // если все еще не вышло
        if (result == null) {
            // то возьмем все счета и карточка тоже
            if (SessionCache.accounts != null && SessionCache.getCurrentUser() != null) {
                // This last step keeps the iteration order of SessionCache.accounts, not any order
                // by usage.
                for (Account account : (Collection<Account>) SessionCache.accounts.values())
                    if (!account.archive && !account.type.equals("debt") && (account.role == null || account.role.equals(SessionCache.getCurrentUser().lid))) {
                        if (result == null)
                            result = new ArrayList();
                        result.add(account);
                    }
            }
        }
        return result;
    }

    /**
     * Counts non-null-state-free transactions of the last days days for each account and returns
     * the matching cached accounts, most used first. Returns null when there is no current user,
     * no account map, or no row passes the filters, so loadFrequentAccounts can move on to its
     * next step.
     */
    private static ArrayList queryFrequentAccounts(int days) {
        User currentUser = SessionCache.getCurrentUser();
        if (currentUser != null && SessionCache.accounts != null) {
            ArrayList result = new ArrayList();

            // выясняем диапазон дат
            String sql = "state IS NULL AND date >= date(date(), '-" + String.valueOf(days) +
                    " day') AND COALESCE(incomeBankID, '') = '' AND COALESCE(outcomeBankID, '') = ''" +
                    " AND (tag IS NULL OR tag NOT LIKE '%" + SessionCache.getCorrectionTagId() + "%')";
            // Each account gets its count as incomeAccount plus its count as outcomeAccount. The
            // outcome half skips rows where both sides are the same account, so such a row counts
            // once. Example: 4 rows with A as income, 2 as outcome, 1 A-to-A row among the 4:
            // total 6. The outer ORDER BY sets the final order.
            sql = "SELECT account, sum(count) FROM " +
                    "(SELECT * FROM (SELECT incomeAccount AS account, count(*) AS count FROM `transaction` " +
                    "WHERE " + sql + " GROUP BY incomeAccount ORDER BY count(*) DESC) q " +
                    "UNION ALL SELECT * FROM (SELECT outcomeAccount AS account, count(*) AS count FROM `transaction` " +
                    "WHERE incomeAccount <> outcomeAccount AND " + sql + " GROUP BY outcomeAccount ORDER BY count(*) DESC) q)" +
                    " GROUP BY account ORDER BY sum(count) DESC";
            // The cursor is closed in finally whatever happens in the loop.
            Cursor c = null;

            try {
                c = DatabaseManager.getDatabase().rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        // Column 0 is the account id; ids missing from SessionCache are skipped,
                        // as are archived, debt and other-role accounts.
                        Account account = SessionCache.getAccountById(c.getString(0));
                        if (account != null && !account.archive && !account.type.equals("debt") &&
                                (account.role == null || account.role.equals(SessionCache.getCurrentUser().lid)))
                            result.add(account);
                    } while (c.moveToNext());
                }

            } catch (Exception e) {
                // The error is reported and not rethrown; accounts added before the failure stay
                // in result and are still returned.
                DalreTra.reportError(e);
            } finally {
                if (c != null)
                    c.close();
            }
            // An empty list becomes null so the caller falls back to the wider window.
            if (result.size() > 0)
                return result;
        }
        return null;
    }

    /**
     * Loads on first call and then returns the same list instance to every caller until
     * clearCache; the result can be null.
     */
    public static ArrayList getFrequentAccounts() {
        synchronized (Account.class) {
            if (cachedAccounts == null)
                cachedAccounts = loadFrequentAccounts();
            return cachedAccounts;
        }
    }

    /**
     * Returns a cached account for accountId to pair with in a transfer. params holds accountId
     * first, then the ids of candidates: not archived, not accountId itself, not debt, and with a
     * null role, the current user's role, or hidden set to false; type and instrument narrow them
     * only when non-null. With two or more candidates the newest existing transfer between
     * accountId and a candidate wins; otherwise, or if none is found, the first candidate is
     * returned, and null when there is none.
     */
    public static Account findTransferCounterpart(String accountId, boolean asOutcome, String type, Long instrument) {
        ArrayList params = new ArrayList();
        params.add(accountId);

        // Список всех счетов, кроме архивных, данного счета и счетов с типом debt
        for (Account a : (Collection<Account>) SessionCache.accounts.values()) {
            // hidden must be non-null and false to pass the third branch; a null hidden does not
            // admit an account with another user's role.
            if (!a.isArchived() &&
                    !a.id.equals(accountId) &&
                    !"debt".equals(a.type) &&
                    (a.role == null || a.role.equals(SessionCache.getCurrentUser().lid) ||
                            (a.hidden != null && !a.hidden))) {
                if ((type == null || a.type.equals(type)) &&
                        (instrument == null || a.instrument.equals(instrument)))
                    params.add(a.id);
            }
        }
        // Size above 2 means at least two candidates. With exactly one there is nothing to choose,
        // so the query is skipped and that candidate is returned below.
        if (params.size() > 2) {
            SQLiteDatabase database = DatabaseManager.getDatabase();
            String sql = "SELECT ";
            // With asOutcome true the text becomes SELECT outcomeAccount ... AND incomeAccount = ?
            // AND outcomeAccount IN (...); with false the two sides swap. The first placeholder
            // binds accountId and the list binds the candidates.
            sql += asOutcome ? "outcome" : "income";
            sql += "Account FROM `transaction` WHERE state IS NULL AND incomeAccount != outcomeAccount AND ";
            sql += asOutcome ? "income" : "outcome";
            sql += "Account = ? AND ";
            sql += asOutcome ? "outcome" : "income";
            // The query asks for a counterpart that already appears in a transfer with accountId.
            // LIMIT 1 returns the first row by date descending, and by created descending within
            // the same date.
            sql += "Account IN (" + DatabaseManager.makePlaceholders(params.size() - 1) + ") ORDER BY date DESC, created DESC LIMIT 1";
            Cursor cursor = null;
            String id = null;
            try {
                // The array order must match the placeholders: params[0] is accountId, the rest
                // fill the IN list, whose placeholder count is params.size() - 1.
                cursor = database.rawQuery(sql, (String[]) params.toArray(new String[params.size()]));
                // On an empty cursor moveToFirst returns false and getString throws; the catch
                // turns that into a null id, which leads to the fallback below.
                cursor.moveToFirst();
                id = cursor.getString(0);
            } catch (Exception e) {
                id = null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            if (id != null)
                return SessionCache.getAccountById(id);
        }

        // params.get(1) is the first candidate in the iteration order of SessionCache.accounts.
        if (params.size() > 1)
            return SessionCache.getAccountById((String) params.get(1));
        else
            return null;
    }

    /**
     * Sets the defaults for a new account: inBalance and enableSMS true, archive false, amounts
     * zero and correction type REQUEST. If SessionCache.getDefaultInstrumentLid throws, user is
     * left null; writeJson asks again when it is still null.
     */
    public Account() {
        inBalance = enableSMS = true;
        archive = false;
        this.balance = BigDecimal.ZERO;
        this.startBalance = BigDecimal.ZERO;
        this.creditLimit = BigDecimal.ZERO;
        this.balanceCorrectionType = ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.REQUEST.toString();
        try {
            this.user = SessionCache.getDefaultInstrumentLid();
        } catch (Exception ex) {
            this.user = null;
        }
    }

    /**
     * With a null argument no field is set, not even the defaults of the no-argument constructor.
     * With a source, stamp is still null here, so copyFrom always takes its balance, startBalance
     * and stamp.
     */
    public Account(Account account) {
        if (account != null)
            copyFrom(account);
    }

    /**
     * Null-safe: false for a null account or a null type.
     */
    public static boolean hasType(Account account, String type) {
        return account != null && account.type != null && account.type.equals(type);
    }

    public static String getSQLTable() {
        return "account";
    }

    /**
     * Types whose opening amount is kept as a correction transaction instead of in startBalance;
     * loans and deposits keep theirs on the account.
     */
    public static List<String> typesWithoutStartBalance() {
        // Arrays.asList returns a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList("cash", "ccard", "checking", "emoney");
    }

    public static ArrayList getAllByTitle() {
        // SQLite NOCASE folds only ASCII letters, so titles in other alphabets still sort with
        // case mattering.
        return ObjectTable.getAllOrdered(ru.dalretra.android.tableobjects.Account.class, "title COLLATE NOCASE", "ASC");
    }

    /**
     * A new array is built on every call, so a caller may change it without touching other
     * callers.
     */
    public static String[] getCreditTypes() {
        return new String[]{"deposit", "loan"};
    }

    /**
     * Same as updateBalancesWithChanges with no save event and no change map.
     */
    public static void updateBalances(Transaction t, boolean negate, boolean old) {
        updateBalancesWithEvent(t, negate, old, null);
    }

    /**
     * Same as updateBalancesWithChanges with no change map.
     */
    public static void updateBalancesWithEvent(Transaction t, boolean negate, boolean old, SaveEvent se) {
        updateBalancesWithChanges(t, negate, old, se, null);
    }

    // изменения балансов накапливаются в changes
    public static void updateBalancesWithChanges(Transaction t, boolean negate, boolean old, SaveEvent se, Map changes) {
        // With old true the transaction is read again by id through new Transaction(t.id) and that
        // stored version is applied instead of t. Any exception there ends the update with no
        // balance changed.
        if (old) {
            try {
                updateBalancesWithChanges(new Transaction(t.id), negate, false, se, changes);
                return;
            } catch (Exception e) {
                return;
            }
        }

        // The income side uses incomeAccount and the outcome side outcomeAccount; either can be
        // absent from SessionCache.
        Account accountFrom = SessionCache.getAccountById(t.incomeAccount);
        Account accountTo = SessionCache.getAccountById(t.outcomeAccount);

        // Nothing to do when neither account is cached or both amounts are null.
        if ((accountFrom == null && accountTo == null) ||
                (t.income == null && t.outcome == null))
            return;

        // The null amounts are replaced with zero on the caller's transaction object itself.
        if (t.income == null)
            t.income = BigDecimal.ZERO;

        if (t.outcome == null)
            t.outcome = BigDecimal.ZERO;

        Instrument instrumentFrom = (accountFrom != null ? accountFrom.getInstrument() : null);
        Instrument instrumentTo = (accountTo != null ? accountTo.getInstrument() : null);
        // Conversion needs at least one instrument; with none, no balance changes.
        if (instrumentFrom == null && instrumentTo == null)
            return;

        // A debt account, or one whose instrument is not cached, takes the other side's instrument
        // as the first argument for conversion. If both sides are debt, each just keeps its own
        // instrument.
        if (instrumentFrom == null || accountFrom.isOfType("debt"))
            instrumentFrom = instrumentTo;
        if (instrumentTo == null || accountTo.isOfType("debt"))
            instrumentTo = instrumentFrom;

        // income is added to the income account, and negate reverses that. Example: income 90 into
        // B and outcome 100 from A with negate false gives B +90 and A -100, both after
        // convertFromCurrency into each account's own instrument; negate true gives B -90 and A
        // +100.
        if (accountFrom != null && instrumentFrom != null && t.income.signum() != 0) {
            BigDecimal amount = instrumentFrom.convertFromCurrency(t.income, accountFrom.instrument);
            if (negate)
                amount = amount.negate();
            // accumulateBalance must run before addToBalance: the first time it sees an account it
            // seeds the map from the cached balance, and after addToBalance that balance would
            // already hold the amount, counting it twice.
            if (changes != null)
                Account.accumulateBalance(changes, accountFrom.id, amount);
            accountFrom.addToBalance(amount);
        }

        if (accountTo != null && instrumentTo != null && t.outcome.signum() != 0) {
            BigDecimal amount = instrumentTo.convertFromCurrency(t.outcome, accountTo.instrument);
            if (!negate)
                amount = amount.negate();
            if (changes != null)
                Account.accumulateBalance(changes, accountTo.id, amount);
            accountTo.addToBalance(amount);
            // The outcome side is saved whenever its amount is non-zero. The income side is saved
            // too unless it is the same account, which then holds both changes and is saved once.
            accountTo.trySave(se);
            if (t.income.signum() != 0 && accountFrom != null && !accountFrom.id.equals(accountTo.id))
                accountFrom.trySave(se);
        } else if (t.income.signum() != 0 && accountFrom != null)
            accountFrom.trySave(se);
    }

    /**
     * Keeps a running balance per account id in table. The first amount for an id starts from the
     * cached account's balance, or zero when the account is not cached. Example: cached balance
     * 500, amounts -100 then +30: 400, then 430.
     */
    public static void accumulateBalance(Map table, String key, BigDecimal amount) {
        BigDecimal value = (BigDecimal) table.get(key);
        if (value == null) {
            Account account = SessionCache.getAccountById(key);
            value = account != null ? account.getBalance() : BigDecimal.ZERO;
        }
        table.put(key, value.add(amount));
    }

    /**
     * Imported values carry the flag under the key private; it is moved to hidden and defaults to
     * false when absent, matching the private key that writeJson writes.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase database, Context context, ContentValues contentValues) {
        Boolean hidden = false;
        if (contentValues.containsKey("private"))
            hidden = contentValues.getAsBoolean("private").booleanValue();
        contentValues.remove("private");
        contentValues.put("hidden", hidden);
        return contentValues;
    }

    @Override
    public void writeJson(JsonGenerator jGenerator) {
        // The defaults below are written into this object's own fields, not only into the JSON
        // output.
        if (this.user == null)
            this.user = SessionCache.getDefaultInstrumentLid();
        if (this.archive == null)
            this.archive = false;
        if (this.type.equals("cash"))
            this.enableSMS = null;
        if (this.inBalance == null)
            this.inBalance = false;
        if (this.balance == null)
            this.balance = BigDecimal.ZERO;
        if (this.startBalance == null)
            this.startBalance = BigDecimal.ZERO;
        // Removing from the set while its iterator is open would break that iterator, so each pass
        // removes at most one blank id and then starts over; the loop ends after a pass that
        // removes nothing. Example: {"a", " ", ""} takes three passes and leaves {"a"}.
        if (syncIds != null && syncIds.size() > 0) {
            boolean notFinished = true;
            while (notFinished) {
                boolean changed = false;
                for (Iterator i = syncIds.iterator(); i.hasNext(); ) {
                    String id = (String) i.next();
                    if (id.trim().length() == 0) {
                        syncIds.remove(id);
                        changed = true;
                        break;
                    }
                }
                if (!changed)
                    notFinished = false;
            }
        }
        ObjectTable.writeJsonValue(jGenerator, "id", this.id);
        ObjectTable.writeJsonValue(jGenerator, "instrument", this.instrument);
        ObjectTable.writeJsonValue(jGenerator, "title", this.title);
        ObjectTable.writeJsonValue(jGenerator, "type", this.type);
        ObjectTable.writeJsonValue(jGenerator, "user", this.user);
        ObjectTable.writeJsonValue(jGenerator, "archive", this.archive);
        ObjectTable.writeJsonValue(jGenerator, "balance", this.balance);
        // The JSON key changed carries the stamp field.
        ObjectTable.writeJsonValue(jGenerator, "changed", this.stamp);
        // For cash, emoney and debt accounts these three keys are written as null whatever the
        // fields hold.
        if (this.type.equals("cash") || this.type.equals("emoney") || this.type.equals("debt")) {
            ObjectTable.writeJsonValue(jGenerator, "company", null);
            ObjectTable.writeJsonValue(jGenerator, "enableSMS", null);
            ObjectTable.writeJsonValue(jGenerator, "syncID", null);
        } else {
            ObjectTable.writeJsonValue(jGenerator, "company", this.company);
            ObjectTable.writeJsonValue(jGenerator, "enableSMS", this.enableSMS);
            ObjectTable.writeJsonValue(jGenerator, "syncID", this.syncIds);
        }
        ObjectTable.writeJsonValue(jGenerator, "creditLimit", this.creditLimit);
        ObjectTable.writeJsonValue(jGenerator, "inBalance", this.inBalance);
        ObjectTable.writeJsonValue(jGenerator, "startBalance", this.startBalance);
        // hidden goes out under the key private, the name onBeforeImportObject renames back to
        // hidden.
        ObjectTable.writeJsonValue(jGenerator, "private", this.hidden);
        ObjectTable.writeJsonValue(jGenerator, "role", this.role);
        ObjectTable.writeJsonValue(jGenerator, "capitalization", this.capitalization);
        ObjectTable.writeJsonValue(jGenerator, "percent", this.percent);
        ObjectTable.writeJsonValue(jGenerator, "startDate", this.startDate);
        ObjectTable.writeJsonValue(jGenerator, "endDateOffset", this.endDateOffset);
        ObjectTable.writeJsonValue(jGenerator, "endDateOffsetInterval", this.endDateOffsetInterval);
        ObjectTable.writeJsonValue(jGenerator, "payoffStep", this.payoffStep);
        ObjectTable.writeJsonValue(jGenerator, "payoffInterval", this.payoffInterval);
        ObjectTable.writeJsonValue(jGenerator, "savings", this.savings);
        ObjectTable.writeJsonValue(jGenerator, "balanceCorrectionType", this.balanceCorrectionType);
    }

    /**
     * Creates the set when it is null, even for a null syncId. The synchronized LinkedHashSet
     * keeps insertion order. Returns true only for a non-null id not already in the set.
     */
    public boolean addSyncId(String syncId) {
        if (syncIds == null)
            syncIds = Collections.synchronizedSet(new LinkedHashSet());
        return syncId != null && syncIds.add(syncId);
    }

    /**
     * Returns true when at least one id was new; a null collection gives false but still leaves an
     * empty set in place.
     */
    public boolean addSyncIds(Collection syncIds) {
        if (this.syncIds == null)
            this.syncIds = Collections.synchronizedSet(new LinkedHashSet());
        return syncIds != null && this.syncIds.addAll(syncIds);
    }

    public synchronized BigDecimal getBalance() {
        return balance == null ? BigDecimal.ZERO : balance;
    }

    /**
     * A null or zero balance is returned without conversion, and so is any balance when this
     * account's instrument is not cached. A conversion that throws yields zero, not the
     * unconverted balance.
     */
    public synchronized BigDecimal getBalanceInInstrument(Long instrumentId) {
        Instrument fromInstrument = getInstrument();
        try {
            if (fromInstrument != null && balance != null && balance.signum() != 0)
                return fromInstrument.convertFromCurrency(balance, instrumentId);
            else
                return balance == null ? BigDecimal.ZERO : balance;
        } catch (Exception ex) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Builds a Company from the company id; any exception is swallowed and gives null.
     */
    public ru.dalretra.android.tableobjects.Company getCompany() {
        ru.dalretra.android.tableobjects.Company result = null;
        try {
            result = new ru.dalretra.android.tableobjects.Company(company);
        } catch (Exception e) {
        }
        return result;
    }

    public ru.dalretra.android.tableobjects.Instrument getInstrument() {
        // The instrument comes from SessionCache by id and is null when not cached there.
        return SessionCache.getInstrument(this.instrument);
    }

    public String getDisplayTitle() {
        // Debt accounts show a localized string resource instead of their own title.
        return isOfType("debt") ? ZenUtils.getString2(R.string.account_debt) : this.title;
    }

    public boolean isOfType(String type) {
        return hasType(this, type);
    }

    public boolean isArchived() {
        // A null archive counts as not archived.
        return archive != null && archive;
    }

    public boolean isDebt() {
        return type != null && type.equals("debt");
    }

    @Override
    protected void onBeforeDelete() {
        // Runs before the row is deleted, so no record is left pointing to this account. Deletion
        // comes first for rows where the account is on both sides and for transfers between it and
        // a debt account; the updates below would otherwise leave those rows on the removed
        // account or on the debt account alone. The same three statements run on transaction,
        // reminderMarker and reminder.
        if (this.id == null)
            return;

        SQLiteDatabase db = getContext().getDatabase();

        // One id per placeholder, for the three branches of delQuery.
        String[] accountArgs = new String[]{this.id, this.id, this.id};
        final String debtSelectQuery = "(SELECT id FROM account WHERE type = 'debt')";
        final String delQuery = " WHERE" +
                " (outcomeAccount = incomeAccount AND incomeAccount = ?)" + // счет - сам на себя
                " OR (incomeAccount  IN " + debtSelectQuery + " AND outcomeAccount = ?)" + // перевод с долгового счёта
                " OR (outcomeAccount IN " + debtSelectQuery + " AND incomeAccount  = ?)";   // перевод на долговой счёт
        db.execSQL("DELETE FROM `transaction`" + delQuery, accountArgs);
        db.execSQL("DELETE FROM `reminderMarker`" + delQuery, accountArgs);
        db.execSQL("DELETE FROM `reminder` " + delQuery, accountArgs);

        // Удаляем исходящие переводы
        String[] args = new String[]{this.id};
        // A row where this account is the income side keeps only its outcome side: income becomes
        // 0 and the income fields copy the outcome fields. Example: 100 from A into this account
        // becomes a plain 100 expense on A.
        String sqlFields = " SET income = 0, incomeInstrument = outcomeInstrument, incomeAccount = outcomeAccount";
        String whereClause = " WHERE incomeAccount = ?";
        db.execSQL("UPDATE `transaction`" + sqlFields + whereClause, args);
        db.execSQL("UPDATE `reminderMarker`" + sqlFields + whereClause, args);
        db.execSQL("UPDATE `reminder`" + sqlFields + whereClause, args);

        // Удаляем входящие переводы
        sqlFields = " SET outcome = 0, outcomeInstrument = incomeInstrument, outcomeAccount = incomeAccount";
        whereClause = " WHERE outcomeAccount = ?";
        db.execSQL("UPDATE `transaction`" + sqlFields + whereClause, args);
        db.execSQL("UPDATE `reminderMarker`" + sqlFields + whereClause, args);
        db.execSQL("UPDATE `reminder`" + sqlFields + whereClause, args);

        if (pluginConnection != null)
            PluginConnection.detachFromAccount(db, pluginConnection, id);
    }

    public boolean isInBalance() {
        return inBalance != null && inBalance;
    }

    public boolean isDepositOrSavings() {
        // && binds tighter than ||, so this is a deposit type, or savings set to true.
        return isOfType("deposit") || savings != null && savings;
    }

    /**
     * balance, startBalance and stamp are taken only when this object has no stamp or the source's
     * stamp is strictly newer, under this object's lock so they change together with setBalance
     * and addToBalance. Example: own stamp 100, source 90: own balance stays, the rest is copied.
     * The other fields are always copied, outside the lock, and syncIds is assigned the source's
     * own Set instance.
     */
    public void copyFrom(ru.dalretra.android.tableobjects.Account fromObject) {
        synchronized (this) {
            if (this.stamp == null || (fromObject.stamp != null && this.stamp < fromObject.stamp)) {
                this.stamp = fromObject.stamp;
                this.balance = fromObject.balance;
                this.startBalance = fromObject.startBalance;
            }
        }
        this.creditLimit = fromObject.creditLimit;
        this.instrument = fromObject.instrument;
        this.company = fromObject.company;
        this.title = fromObject.title;
        this.type = fromObject.type;
        this.user = fromObject.user;
        this.role = fromObject.role;
        this.inBalance = fromObject.inBalance;
        this.archive = fromObject.archive;
        this.enableSMS = fromObject.enableSMS;
        this.hidden = fromObject.hidden;
        this.syncIds = fromObject.syncIds;
        this.capitalization = fromObject.capitalization;
        this.percent = fromObject.percent;
        this.startDate = fromObject.startDate;
        this.endDateOffset = fromObject.endDateOffset;
        this.endDateOffsetInterval = fromObject.endDateOffsetInterval;
        this.payoffStep = fromObject.payoffStep;
        this.payoffInterval = fromObject.payoffInterval;
        this.pluginConnection = fromObject.pluginConnection;
        this.savings = fromObject.savings;
        this.totalAmountDue = fromObject.totalAmountDue;
        this.gracePeriodEndDate = fromObject.gracePeriodEndDate;
        this.balanceSyncedData = fromObject.balanceSyncedData;
        this.balanceCorrectionType = fromObject.balanceCorrectionType;
    }

    /**
     * Each balance change sets stamp to DateHelper.nowSeconds(), which is the value copyFrom
     * compares.
     */
    synchronized public void setBalance(BigDecimal balance) {
        this.stamp = DateHelper.nowSeconds();
        this.balance = balance;
    }

    /**
     * Returns at once when the instrument is unchanged. The balance is converted through
     * getBalanceInInstrument while the old instrument is still set, since that method converts
     * from the current one; assigning the new id first would convert from the wrong currency. Only
     * balance is converted here.
     */
    public void setInstrument(Long instrumentId) {
        if (this.instrument.equals(instrumentId))
            return;

        synchronized (this) {
            BigDecimal value = getBalanceInInstrument(instrumentId);
            setBalance(value);
            this.instrument = instrumentId;
        }
    }

    /**
     * Splits the stored comma-separated text, passes each piece through
     * ZenUtils.normalizeWhitespace and keeps the non-empty ones in insertion order, without
     * duplicates. Example: "x,,y,x" gives {x, y}. A null input, or one with no non-empty piece,
     * leaves syncIds null.
     */
    public void setSyncIds(String syncIds) {
        Set syncIdsSet = null;
        if (syncIds != null) {
            String[] syncIdsArray = syncIds.split(",");
            for (String syncId : syncIdsArray) {
                syncId = ZenUtils.normalizeWhitespace(syncId);
                if (syncId != null && syncId.length() > 0) {
                    if (syncIdsSet == null)
                        syncIdsSet = Collections.synchronizedSet(new LinkedHashSet());
                    syncIdsSet.add(syncId);
                }
            }
        }
        this.syncIds = syncIdsSet;
    }

    /**
     * getBalance and setBalance use the same lock, so this read and write cannot interleave with
     * another synchronized balance change on this object.
     */
    synchronized public void addToBalance(BigDecimal amount) {
        setBalance(getBalance().add(amount));
    }

    /**
     * Keys are the table column names; syncID goes through setSyncIds, and a missing
     * balanceCorrectionType becomes REQUEST.
     */
    @Override
    public void fromContentValues(ContentValues values) {
        this.id = ObjectTable.getValue(java.lang.String.class, values, "id");
        this.instrument = ObjectTable.getValue(java.lang.Long.class, values, "instrument");
        this.type = ObjectTable.getValue(java.lang.String.class, values, "type");
        this.balance = ObjectTable.getValue(java.math.BigDecimal.class, values, "balance");
        this.startBalance = ObjectTable.getValue(java.math.BigDecimal.class, values, "startBalance");
        this.title = ObjectTable.getValue(java.lang.String.class, values, "title");
        this.inBalance = ObjectTable.getValue(java.lang.Boolean.class, values, "inBalance");
        this.creditLimit = ObjectTable.getValue(java.math.BigDecimal.class, values, "creditLimit");
        this.stamp = ObjectTable.getValue(java.lang.Long.class, values, "changed");
        this.archive = ObjectTable.getValue(java.lang.Boolean.class, values, "archive");
        this.user = ObjectTable.getValue(java.lang.Long.class, values, "user");
        this.company = ObjectTable.getValue(java.lang.Long.class, values, "company");
        this.enableSMS = ObjectTable.getValue(java.lang.Boolean.class, values, "enableSMS");
        setSyncIds(ObjectTable.getValue(java.lang.String.class, values, "syncID"));
        this.hidden = ObjectTable.getValue(java.lang.Boolean.class, values, "hidden");
        this.role = ObjectTable.getValue(java.lang.Long.class, values, "role");
        this.capitalization = ObjectTable.getValue(java.lang.Boolean.class, values, "capitalization");
        this.percent = ObjectTable.getValue(java.lang.Float.class, values, "percent");
        this.startDate = ObjectTable.getValue(java.util.Date.class, values, "startDate");
        this.endDateOffset = ObjectTable.getValue(java.lang.Integer.class, values, "endDateOffset");
        this.endDateOffsetInterval = ObjectTable.getValue(java.lang.String.class, values, "endDateOffsetInterval");
        this.payoffStep = ObjectTable.getValue(java.lang.Integer.class, values, "payoffStep");
        this.payoffInterval = ObjectTable.getValue(java.lang.String.class, values, "payoffInterval");
        this.pluginConnection = ObjectTable.getValue(java.lang.String.class, values, "pluginConnection");
        this.savings = ObjectTable.getValue(java.lang.Boolean.class, values, "savings");
        this.totalAmountDue = ObjectTable.getValue(ru.dalretra.mobile.platform.Decimal.class, values, "totalAmountDue");
        this.gracePeriodEndDate = ObjectTable.getValue(java.util.Date.class, values, "gracePeriodEndDate");
        this.balanceSyncedData = ObjectTable.getValue(java.lang.String.class, values, "balanceSyncedData");
        String value = ObjectTable.getValue(java.lang.String.class, values, "balanceCorrectionType");
        this.balanceCorrectionType = value != null ? value : ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.REQUEST.toString();
    }

    /**
     * Reads by position in the order of the columns array; syncID is parsed by setSyncIds and a
     * null balanceCorrectionType becomes REQUEST.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        this.id = ObjectTable.readCursorValue(java.lang.String.class, cursor, 0);
        this.instrument = ObjectTable.readCursorValue(java.lang.Long.class, cursor, 1);
        this.type = ObjectTable.readCursorValue(java.lang.String.class, cursor, 2);
        this.balance = ObjectTable.readCursorValue(java.math.BigDecimal.class, cursor, 3);
        this.startBalance = ObjectTable.readCursorValue(java.math.BigDecimal.class, cursor, 4);
        this.title = ObjectTable.readCursorValue(java.lang.String.class, cursor, 5);
        this.inBalance = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 6);
        this.creditLimit = ObjectTable.readCursorValue(java.math.BigDecimal.class, cursor, 7);
        this.stamp = ObjectTable.readCursorValue(java.lang.Long.class, cursor, 8);
        this.archive = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 9);
        this.user = ObjectTable.readCursorValue(java.lang.Long.class, cursor, 10);
        this.company = ObjectTable.readCursorValue(java.lang.Long.class, cursor, 11);
        this.enableSMS = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 12);
        setSyncIds(ObjectTable.readCursorValue(java.lang.String.class, cursor, 13));
        this.hidden = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 14);
        this.role = ObjectTable.readCursorValue(java.lang.Long.class, cursor, 15);
        this.capitalization = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 16);
        this.percent = ObjectTable.readCursorValue(java.lang.Float.class, cursor, 17);
        this.startDate = ObjectTable.readCursorValue(java.util.Date.class, cursor, 18);
        this.endDateOffset = ObjectTable.readCursorValue(java.lang.Integer.class, cursor, 19);
        this.endDateOffsetInterval = ObjectTable.readCursorValue(java.lang.String.class, cursor, 20);
        this.payoffStep = ObjectTable.readCursorValue(java.lang.Integer.class, cursor, 21);
        this.payoffInterval = ObjectTable.readCursorValue(java.lang.String.class, cursor, 22);
        this.pluginConnection = ObjectTable.readCursorValue(java.lang.String.class, cursor, 23);
        this.savings = ObjectTable.readCursorValue(java.lang.Boolean.class, cursor, 24);
        this.totalAmountDue = ObjectTable.readCursorValue(ru.dalretra.mobile.platform.Decimal.class, cursor, 25);
        this.gracePeriodEndDate = ObjectTable.readCursorValue(java.util.Date.class, cursor, 26);
        this.balanceSyncedData = ObjectTable.readCursorValue(java.lang.String.class, cursor, 27);
        String value = ObjectTable.readCursorValue(java.lang.String.class, cursor, 28);
        this.balanceCorrectionType = value != null ? value : ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.REQUEST.toString();
    }

    @Override
    public String toString() {
        // Returns the raw title, which can be null, and not getDisplayTitle.
        return this.title;
    }

    @Override
    public android.content.ContentValues toContentValues() {
        // A missing id is set to a new random UUID on this object, so later calls reuse it. A null
        // instrument stops the write with an exception; a null creditLimit or startBalance is
        // stored as zero and also set on this object.
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            if (this.id == null) {
                this.id = UUID.randomUUID().toString();
            }
            if (this.instrument == null) {
                throw new Exception("Instrument is null");
            }
            if (this.creditLimit == null) {
                this.creditLimit = BigDecimal.ZERO;
            }
            if (this.startBalance == null) {
                this.startBalance = BigDecimal.ZERO;
            }
            ObjectTable.putValue(values, "id", this.id);
            ObjectTable.putValue(values, "instrument", this.instrument);
            ObjectTable.putValue(values, "title", this.title);
            ObjectTable.putValue(values, "type", this.type);
            ObjectTable.putValue(values, "user", this.user);
            ObjectTable.putValue(values, "archive", this.archive);
            ObjectTable.putValue(values, "balance", this.balance);
            ObjectTable.putValue(values, "changed", this.stamp);
            ObjectTable.putValue(values, "company", this.company);
            ObjectTable.putValue(values, "enableSMS", this.enableSMS);
            ObjectTable.putValue(values, "inBalance", this.inBalance);
            ObjectTable.putValue(values, "creditLimit", this.creditLimit);
            ObjectTable.putValue(values, "startBalance", this.startBalance);
            ObjectTable.putValue(values, "role", this.role);
            ObjectTable.putValue(values, "hidden", this.hidden);
            ObjectTable.putValue(values, "syncID", this.syncIds);
            ObjectTable.putValue(values, "capitalization", this.capitalization);
            ObjectTable.putValue(values, "percent", this.percent);
            ObjectTable.putValue(values, "startDate", this.startDate);
            ObjectTable.putValue(values, "endDateOffset", this.endDateOffset);
            ObjectTable.putValue(values, "endDateOffsetInterval", this.endDateOffsetInterval);
            ObjectTable.putValue(values, "payoffStep", this.payoffStep);
            ObjectTable.putValue(values, "payoffInterval", this.payoffInterval);
            ObjectTable.putValue(values, "pluginConnection", this.pluginConnection);
            ObjectTable.putValue(values, "savings", this.savings);
            ObjectTable.putValue(values, "totalAmountDue", this.totalAmountDue);
            ObjectTable.putValue(values, "gracePeriodEndDate", this.gracePeriodEndDate);
            ObjectTable.putValue(values, "balanceSyncedData", this.balanceSyncedData);
            ObjectTable.putValue(values, "balanceCorrectionType", this.balanceCorrectionType);
            return values;
        } catch (Exception e) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends
            // here, and the original exception is what reaches the caller.
            throw sneakyThrow(e);
        }
    }

    // пробрасывает проверяемое исключение без объявления в throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so this cast does nothing and a checked exception leaves
        // without being wrapped or declared.
        throw (T) thrown;
    }

    public Account(String id) {
        super(id);
    }

    public Long instrument;
    public String type;
    /**
     * The three amount fields are volatile, so a read outside the synchronized methods sees the
     * latest assigned reference.
     */
    public volatile BigDecimal balance;
    public volatile BigDecimal startBalance;
    public String title;
    public Boolean inBalance;
    public volatile BigDecimal creditLimit;
    public Boolean archive;
    public Long user;
    public Long company;
    public Boolean enableSMS;
    /**
     * Holds String ids; null when the account has none. Sets created in this class are
     * synchronized LinkedHashSets, and copyFrom shares the same instance between objects.
     */
    public Set syncIds;
    public Boolean hidden;
    public Long role;
    public Boolean capitalization;
    public Float percent;
    public java.util.Date startDate;
    public Integer endDateOffset;
    public String endDateOffsetInterval;
    public Integer payoffStep;
    public String payoffInterval;
    public String pluginConnection;
    public Boolean savings;
    public Decimal totalAmountDue;
    public java.util.Date gracePeriodEndDate;
    public String balanceSyncedData;
    /**
     * Holds the text form of a BalanceCorrectionType value; the constructor and both readers fall
     * back to REQUEST.
     */
    public String balanceCorrectionType;

    public String getTitle() {
        return title;
    }
}
