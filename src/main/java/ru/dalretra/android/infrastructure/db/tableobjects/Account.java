/*
 * Maps one row of the account table to public fields and back, through a Cursor, ContentValues and
 * JSON, and adds queries that pick accounts to suggest first and cleanup that runs before an
 * account is deleted. fromCursor reads columns by position, so the order of the columns array is
 * the contract between the query and this class. Suggestions come from counting recent
 * transactions per account in SQLite and fall back to the accounts held in Session. The result is
 * cached in the static suggestedAccounts. beforeDelete rewrites or removes transactions, reminder
 * markers and reminders that refer to the account, then releases or detaches its plugin
 * connection.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dalretra.util.Decimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONException;

import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType;

import unnamed.AccountEntity;
import unnamed.DatabaseHolder;
import unnamed.Entity;
import unnamed.JsonWriter;
import unnamed.PluginConnectionHelper;
import unnamed.Property;
import unnamed.Session;
import unnamed.StringUtils;

public class Account extends ObjectTable {

  /**
   * Lazy cache filled by getCachedSuggestedAccounts; null means nothing has been cached yet, and a
   * null result from getSuggestedAccounts leaves it null, so the next call runs the queries again.
   */
  public static ArrayList suggestedAccounts;
  /**
   * Position matters: fromCursor reads index i as the i-th name here, e.g. "changed" at index 8
   * goes to serverStamp and "syncID" at index 13 goes through setSyncIDs; all 29 entries end with
   * balanceCorrectionType at 28.
   */
  protected static String[] columns = new String[]{
      "id", "instrument", "type", "balance", "startBalance", "title", "inBalance", "creditLimit", "changed", "archive",
      "user", "company", "enableSMS", "syncID", "hidden", "role",
      "capitalization", "percent", "startDate", "endDateOffset", "endDateOffsetInterval",
      "payoffStep", "payoffInterval", "pluginConnection",
      "savings",
      "totalAmountDue", "gracePeriodEndDate",
      "balanceSyncedData",
      "balanceCorrectionType"
  };
  /**
   * Lists, for each property, the columns needed to load it; START_BALANCE_BY_TYPE needs two
   * columns, startBalance and type, while the others need one.
   */
  protected static Map<Property, String[]> columnForProperty = new HashMap<>();

  /**
   * The three amounts are volatile so a reference assigned on one thread is seen by readers on
   * another; copyFrom replaces balance and startBalance under a lock on the account.
   */
  public volatile BigDecimal balance;
  public volatile BigDecimal startBalance;
  public volatile BigDecimal creditLimit;
  public Long instrument;
  public String title;
  public String type;
  public Boolean archive;
  public Long user;
  public Long company;
  public Boolean enableSMS;
  /**
   * Holds the normalized, non-empty ids built by setSyncIDs, in insertion order; it is null, not
   * empty, when there are none.
   */
  public Set syncID;
  public Boolean hidden;
  public Long role;
  /**
   * Null counts as not in balance for isInBalance, but toJson turns null into false before
   * sending.
   */
  public Boolean inBalance;
  // Параметры вклада и кредита
  public Boolean capitalization;
  public Float percent;
  public Date startDate;
  public Integer endDateOffset;
  public String endDateOffsetInterval;
  public Integer payoffStep;
  public String payoffInterval;
  public Boolean savings;
  // Кредитные карты
  public Decimal totalAmountDue;
  public Date gracePeriodEndDate;
  /**
   * Stored and copied locally only; toJson writes neither this nor pluginConnection,
   * totalAmountDue or gracePeriodEndDate.
   */
  public String balanceSyncedData;
  // Подключение
  public String pluginConnection;
  /**
   * Keeps the enum's string form; the constructors and both loaders fall back to REQUEST when no
   * value is set or stored.
   */
  public String balanceCorrectionType;

  static {
    columnForProperty.put(Entity.ID, new String[]{"id"});
    columnForProperty.put(Entity.CHANGED, new String[]{"changed"});
    columnForProperty.put(AccountEntity.INSTRUMENT, new String[]{"instrument"});
    columnForProperty.put(AccountEntity.TYPE, new String[]{"type"});
    columnForProperty.put(AccountEntity.BALANCE, new String[]{"balance"});
    columnForProperty.put(AccountEntity.START_BALANCE_BY_TYPE, new String[]{"startBalance", "type"});
    columnForProperty.put(AccountEntity.START_BALANCE, new String[]{"startBalance"});
    columnForProperty.put(AccountEntity.TITLE, new String[]{"title"});
    columnForProperty.put(AccountEntity.IN_BALANCE, new String[]{"inBalance"});
    columnForProperty.put(AccountEntity.CREDIT_LIMIT, new String[]{"creditLimit"});
    columnForProperty.put(AccountEntity.ARCHIVE, new String[]{"archive"});
    columnForProperty.put(AccountEntity.COMPANY, new String[]{"company"});
    columnForProperty.put(AccountEntity.ENABLE_SMS, new String[]{"enableSMS"});
    columnForProperty.put(AccountEntity.SYNC_ID, new String[]{"syncID"});
    columnForProperty.put(AccountEntity.ROLE, new String[]{"role"});
    columnForProperty.put(AccountEntity.CAPITALIZATION, new String[]{"capitalization"});
    columnForProperty.put(AccountEntity.PERCENT, new String[]{"percent"});
    columnForProperty.put(AccountEntity.START_DATE, new String[]{"startDate"});
    columnForProperty.put(AccountEntity.END_DATE_OFFSET, new String[]{"endDateOffset"});
    columnForProperty.put(AccountEntity.END_DATE_OFFSET_INTERVAL, new String[]{"endDateOffsetInterval"});
    columnForProperty.put(AccountEntity.PAYOFF_STEP, new String[]{"payoffStep"});
    columnForProperty.put(AccountEntity.PAYOFF_INTERVAL, new String[]{"payoffInterval"});
    columnForProperty.put(AccountEntity.PLUGIN_CONNECTION, new String[]{"pluginConnection"});
    columnForProperty.put(AccountEntity.SAVINGS, new String[]{"savings"});
    columnForProperty.put(AccountEntity.TOTAL_AMOUNT_DUE, new String[]{"totalAmountDue"});
    columnForProperty.put(AccountEntity.GRACE_PERIOD_END_DATE, new String[]{"gracePeriodEndDate"});
    columnForProperty.put(AccountEntity.BALANCE_SYNCED_DATA, new String[]{"balanceSyncedData"});
    columnForProperty.put(AccountEntity.BALANCE_CORRECTION_TYPE, new String[]{"balanceCorrectionType"});
  }

  /**
   * Defaults for a new account: counted in balance, SMS on, not archived, zero amounts; if reading
   * the current user id throws, user stays null instead of the constructor failing.
   */
  public Account() {
    inBalance = true;
    enableSMS = true;
    archive = false;

    balance = BigDecimal.ZERO;
    startBalance = BigDecimal.ZERO;
    creditLimit = BigDecimal.ZERO;
    balanceCorrectionType = BalanceCorrectionType.REQUEST.toString();
    try {
      user = Session.getCurrentUserId();
    } catch (Exception e) {
      user = null;
    }
  }

  // Сначала счета, использованные за последние 3, затем 90 дней, иначе все доступные счета
  public static ArrayList getSuggestedAccounts() {
    // Null from getRecentlyUsedAccounts means no qualifying account in that window, which triggers
    // the wider 90-day window.
    ArrayList accounts = getRecentlyUsedAccounts(3);
    if (accounts == null) {
      accounts = getRecentlyUsedAccounts(90);
    }
    // The fallback applies the same filters as the recent queries (not archived, not debt, role
    // null or the current user's lid) and keeps the iteration order of Session.accounts; it
    // returns null if nothing passes.
    if (accounts == null && Session.accounts != null && Session.getCurrentUser() != null) {
      for (Account account : (Collection<Account>) Session.accounts.values()) {
        if (!account.archive && !account.type.equals("debt")) {
          Long role = account.role;
          if (role != null && !role.equals(Session.getCurrentUser().lid)) {
            continue;
          }
          if (accounts == null) {
            accounts = new ArrayList<>();
          }
          accounts.add(account);
        }
      }
    }
    return accounts;
  }

  // Счета, отсортированные по числу операций за последние days дней
  public static ArrayList getRecentlyUsedAccounts(int days) {
    // Returns null, not an empty list, when there is no user or account map, when no account
    // qualifies, or when the query fails, so callers can chain fallbacks with a null check.
    User currentUser = Session.getCurrentUser();
    if (currentUser == null || Session.accounts == null) {
      return null;
    }
    ArrayList result = new ArrayList<>();
    // Only transactions with null state, dated from today minus days onward (SQLite date
    // arithmetic, e.g. days = 3 gives three days back), with no bank id on either side and no tag
    // containing the excluded tag.
    String condition = "state IS NULL AND date >= date(date(), '-" + String.valueOf(days)
        + " day') AND COALESCE(incomeBankID, '') = '' AND COALESCE(outcomeBankID, '') = '' AND (tag IS NULL OR tag NOT LIKE '%"
        + Session.getExcludedTag() + "%')";
    // Counts each account once as income side and once as outcome side, then sums; the outcome
    // part skips rows whose two sides are the same account, so a self-transfer counts once.
    // Example: 5 rows with A as income plus 3 with A as outcome elsewhere gives A a total of 8.
    String query = "SELECT account, sum(count) FROM (SELECT * FROM (SELECT incomeAccount AS account, count(*) AS count FROM `transaction` WHERE "
        + condition
        + " GROUP BY incomeAccount ORDER BY count(*) DESC) q UNION ALL SELECT * FROM (SELECT outcomeAccount AS account, count(*) AS count FROM `transaction` WHERE incomeAccount <> outcomeAccount AND "
        + condition
        + " GROUP BY outcomeAccount ORDER BY count(*) DESC) q) GROUP BY account ORDER BY sum(count) DESC";
    Cursor cursor = null;
    try {
      cursor = DatabaseHolder.getDatabase().rawQuery(query, null);
      if (cursor.moveToFirst()) {
        do {
          // Ids unknown to Session return null and are skipped, as are archived, debt and
          // other-role accounts.
          Account account = Session.getAccount(cursor.getString(0));
          if (account != null && !account.archive && !account.type.equals("debt")) {
            Long role = account.role;
            if (role == null || role.equals(Session.getCurrentUser().lid)) {
              result.add(account);
            }
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // The error is reported and whatever was collected before it is still returned, or null if
      // nothing was.
      DalreTra.reportError(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result.size() > 0 ? result : null;
  }

  /**
   * Synchronized so concurrent callers share one computation and one cached list once it is
   * non-null.
   */
  public static synchronized ArrayList getCachedSuggestedAccounts() {
    if (suggestedAccounts == null) {
      suggestedAccounts = getSuggestedAccounts();
    }
    return suggestedAccounts;
  }

  public static String getSQLTable() {
    return "account";
  }

  /**
   * Imported rows carry the flag as "private", the name toJson writes; it is moved to the "hidden"
   * column, defaulting to false when the key is absent.
   */
  public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context context, ContentValues cv) {

    boolean hidden = false;
    if (cv.containsKey("private")) {
      hidden = cv.getAsBoolean("private");
    }
    cv.remove("private");
    cv.put("hidden", hidden);

    return cv;
  }

  /**
   * Has side effects: a missing id gets a random UUID that stays on the object, and null
   * creditLimit or startBalance become zero in the fields too. A null instrument throws, and
   * SneakyThrows lets that checked Exception escape without a throws clause.
   */
  @Override
  @SneakyThrows
  public final ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    if (id == null) id = UUID.randomUUID().toString();
    if (instrument == null) throw new Exception("Instrument is null");
    if (creditLimit == null) creditLimit = BigDecimal.ZERO;
    if (startBalance == null) startBalance = BigDecimal.ZERO;
    putValue(values, "id", id);
    putValue(values, "instrument", instrument);
    putValue(values, "title", title);
    putValue(values, "type", type);
    putValue(values, "user", user);
    putValue(values, "archive", archive);
    putValue(values, "balance", balance);
    // The local "changed" column holds the server stamp that copyFrom compares.
    putValue(values, "changed", serverStamp);
    putValue(values, "company", company);
    putValue(values, "enableSMS", enableSMS);
    putValue(values, "inBalance", inBalance);
    putValue(values, "creditLimit", creditLimit);
    putValue(values, "startBalance", startBalance);
    putValue(values, "role", role);
    putValue(values, "hidden", hidden);
    putValue(values, "syncID", syncID);
    putValue(values, "capitalization", capitalization);
    putValue(values, "percent", percent);
    putValue(values, "startDate", startDate);
    putValue(values, "endDateOffset", endDateOffset);
    putValue(values, "endDateOffsetInterval", endDateOffsetInterval);
    putValue(values, "payoffStep", payoffStep);
    putValue(values, "payoffInterval", payoffInterval);
    putValue(values, "pluginConnection", pluginConnection);
    putValue(values, "savings", savings);
    putValue(values, "totalAmountDue", totalAmountDue);
    putValue(values, "gracePeriodEndDate", gracePeriodEndDate);
    putValue(values, "balanceSyncedData", balanceSyncedData);
    putValue(values, "balanceCorrectionType", balanceCorrectionType);
    return values;
  }

  @Override
  public final void toJson(JsonWriter writer) throws JSONException {

    // Normalizes fields in place before writing, so the object itself changes: user from the
    // session, false for null archive and inBalance, zero for null amounts, and cash accounts lose
    // their enableSMS value.
    if (this.user == null) user = Session.getCurrentUserId();
    if (this.archive == null) this.archive = false;
    if (this.type.equals("cash")) this.enableSMS = null;
    if (this.inBalance == null) this.inBalance = false;
    if (this.balance == null) this.balance = BigDecimal.ZERO;
    if (this.startBalance == null) this.startBalance = BigDecimal.ZERO;
    // Removes blank ids one at a time and restarts the scan after each removal, since changing the
    // set during a for-each would break the iterator. Example: {"a", " ", "b", ""} takes three
    // passes and ends as {"a", "b"}.
    if (this.syncID != null && this.syncID.size() > 0) {
      boolean notSuccess = true;
      while (notSuccess) {
        notSuccess = false;
        for (Object o : this.syncID) {
          String syncId = (String) o;
          if (syncId.trim().length() == 0) {
            this.syncID.remove(syncId);
            notSuccess = true;
            break;
          }
        }
      }
    }

    writeJsonValue(writer, "id", id);
    writeJsonValue(writer, "instrument", instrument);
    writeJsonValue(writer, "title", title);
    writeJsonValue(writer, "type", type);
    writeJsonValue(writer, "user", user);
    writeJsonValue(writer, "archive", archive);
    writeJsonValue(writer, "balance", balance);
    writeJsonValue(writer, "changed", serverStamp);
    // Cash, emoney and debt accounts always send null company, enableSMS and syncID, whatever the
    // fields hold.
    if (type.equals("cash") || type.equals("emoney") || type.equals("debt")) {
      writer.writeNull("company");
      writer.writeNull("enableSMS");
      writer.writeNull("syncID");
    } else {
      writeJsonValue(writer, "company", company);
      writeJsonValue(writer, "enableSMS", enableSMS);
      writeJsonValue(writer, "syncID", syncID);
    }
    writeJsonValue(writer, "creditLimit", creditLimit);
    writeJsonValue(writer, "inBalance", inBalance);
    writeJsonValue(writer, "startBalance", startBalance);

    // Sent under the name "private", which onBeforeImportObject maps back to the hidden column.
    writeJsonValue(writer, "private", hidden);
    writeJsonValue(writer, "role", role);

    writeJsonValue(writer, "capitalization", capitalization);
    writeJsonValue(writer, "percent", percent);
    writeJsonValue(writer, "startDate", startDate);
    writeJsonValue(writer, "endDateOffset", endDateOffset);
    writeJsonValue(writer, "endDateOffsetInterval", endDateOffsetInterval);
    writeJsonValue(writer, "payoffStep", payoffStep);
    writeJsonValue(writer, "payoffInterval", payoffInterval);
    writeJsonValue(writer, "savings", savings);
    writeJsonValue(writer, "balanceCorrectionType", balanceCorrectionType);
  }

  public final boolean isOfType(String type) {
    // Null-safe comparison: an account with no type matches nothing.
    return this.type != null && this.type.equals(type);
  }

  public final boolean isInBalance() {
    return inBalance != null && inBalance.booleanValue();
  }

  final public boolean isDeposit() {
    // && binds before ||, so this is deposit type, or savings set and true; null savings counts as
    // false.
    return isOfType("deposit") || savings != null && savings;
  }

  /**
   * Balance, startBalance and stamp are taken from source only when this account has no stamp or
   * source's stamp is strictly newer. Example: own stamp 100, source 90, keeps its own balances,
   * but every other field is still overwritten.
   */
  public void copyFrom(Account source) {

    // Locking this account keeps the stamp check and the three assignments together for any other
    // code that also synchronizes on the same account.
    synchronized (Account.this) {
      if (serverStamp == null || (source.serverStamp != null && serverStamp < source.serverStamp)) {
        serverStamp = source.serverStamp;
        balance = source.balance;
        startBalance = source.startBalance;
      }
    }
    creditLimit = source.creditLimit;

    instrument = source.instrument;
    company = source.company;
    title = source.title;
    type = source.type;
    user = source.user;
    role = source.role;
    inBalance = source.inBalance;
    archive = source.archive;
    enableSMS = source.enableSMS;
    hidden = source.hidden;
    // Assigns the source's set reference, so both accounts then refer to the same set object.
    syncID = source.syncID;

    capitalization = source.capitalization;
    percent = source.percent;
    startDate = source.startDate;
    endDateOffset = source.endDateOffset;
    endDateOffsetInterval = source.endDateOffsetInterval;
    payoffStep = source.payoffStep;
    payoffInterval = source.payoffInterval;
    pluginConnection = source.pluginConnection;
    savings = source.savings;
    totalAmountDue = source.totalAmountDue;
    gracePeriodEndDate = source.gracePeriodEndDate;

    balanceSyncedData = source.balanceSyncedData;
    balanceCorrectionType = source.balanceCorrectionType;
  }

  /**
   * Splits on commas, normalizes each piece and keeps only non-empty results in a synchronized
   * insertion-ordered set. A null input, or one with no non-empty pieces, sets syncID to null.
   * Example: "a,,b" yields two ids when normalizing leaves them unchanged.
   */
  public final void setSyncIDs(String syncIDs) {
    Set result = null;
    if (syncIDs != null) {
      for (String syncID : syncIDs.split(",")) {
        syncID = StringUtils.normalize(syncID);
        if (syncID != null && syncID.length() > 0) {
          if (result == null)
            result = Collections.synchronizedSet(new LinkedHashSet());
          result.add(syncID);
        }
      }
    }
    this.syncID = result;
  }

  @Override
  public void fromContentValues(ContentValues values) {
    // Keys are the column names; unlike fromCursor, order does not matter here.
    id = getValue(String.class, values, "id");
    instrument = getValue(Long.class, values, "instrument");
    type = getValue(String.class, values, "type");
    balance = getValue(BigDecimal.class, values, "balance");
    startBalance = getValue(BigDecimal.class, values, "startBalance");
    title = getValue(String.class, values, "title");
    inBalance = getValue(Boolean.class, values, "inBalance");
    creditLimit = getValue(BigDecimal.class, values, "creditLimit");
    serverStamp = getValue(Long.class, values, "changed");
    archive = getValue(Boolean.class, values, "archive");
    user = getValue(Long.class, values, "user");
    company = getValue(Long.class, values, "company");
    enableSMS = getValue(Boolean.class, values, "enableSMS");
    setSyncIDs(getValue(String.class, values, "syncID"));
    hidden = getValue(Boolean.class, values, "hidden");
    role = getValue(Long.class, values, "role");
    capitalization = getValue(Boolean.class, values, "capitalization");
    percent = getValue(Float.class, values, "percent");
    startDate = getValue(Date.class, values, "startDate");
    endDateOffset = getValue(Integer.class, values, "endDateOffset");
    endDateOffsetInterval = getValue(String.class, values, "endDateOffsetInterval");
    payoffStep = getValue(Integer.class, values, "payoffStep");
    payoffInterval = getValue(String.class, values, "payoffInterval");
    pluginConnection = getValue(String.class, values, "pluginConnection");
    savings = getValue(Boolean.class, values, "savings");
    totalAmountDue = getValue(Decimal.class, values, "totalAmountDue");
    gracePeriodEndDate = getValue(Date.class, values, "gracePeriodEndDate");
    balanceSyncedData = getValue(String.class, values, "balanceSyncedData");
    String balanceCorrectionType = getValue(String.class, values, "balanceCorrectionType");
    this.balanceCorrectionType = balanceCorrectionType != null ? balanceCorrectionType : BalanceCorrectionType.REQUEST.toString();
  }

  @Override
  public void fromCursor(Cursor cursor) {
    // Reads by index, so the cursor must select columns in the order of the columns array; a
    // different select list would fill the wrong fields.
    id = readColumn(String.class, cursor, 0);
    instrument = readColumn(Long.class, cursor, 1);
    type = readColumn(String.class, cursor, 2);
    balance = readColumn(BigDecimal.class, cursor, 3);
    startBalance = readColumn(BigDecimal.class, cursor, 4);
    title = readColumn(String.class, cursor, 5);
    inBalance = readColumn(Boolean.class, cursor, 6);
    creditLimit = readColumn(BigDecimal.class, cursor, 7);
    serverStamp = readColumn(Long.class, cursor, 8);
    archive = readColumn(Boolean.class, cursor, 9);
    user = readColumn(Long.class, cursor, 10);
    company = readColumn(Long.class, cursor, 11);
    enableSMS = readColumn(Boolean.class, cursor, 12);
    setSyncIDs(readColumn(String.class, cursor, 13));
    hidden = readColumn(Boolean.class, cursor, 14);
    role = readColumn(Long.class, cursor, 15);
    capitalization = readColumn(Boolean.class, cursor, 16);
    percent = readColumn(Float.class, cursor, 17);
    startDate = readColumn(Date.class, cursor, 18);
    endDateOffset = readColumn(Integer.class, cursor, 19);
    endDateOffsetInterval = readColumn(String.class, cursor, 20);
    payoffStep = readColumn(Integer.class, cursor, 21);
    payoffInterval = readColumn(String.class, cursor, 22);
    pluginConnection = readColumn(String.class, cursor, 23);
    savings = readColumn(Boolean.class, cursor, 24);
    totalAmountDue = readColumn(Decimal.class, cursor, 25);
    gracePeriodEndDate = readColumn(Date.class, cursor, 26);
    balanceSyncedData = readColumn(String.class, cursor, 27);
    String balanceCorrectionType = readColumn(String.class, cursor, 28);
    this.balanceCorrectionType = balanceCorrectionType != null ? balanceCorrectionType : BalanceCorrectionType.REQUEST.toString();
  }

  @Override
  public final String toString() {
    // Returns the title as is, which may be null.
    return title;
  }

  @Override
  public final void beforeDelete() {
    if (id != null) {
      SQLiteDatabase db = context.database;
      // удаляем переводы внутри счёта и долговые операции по нему
      db.execSQL("DELETE FROM `transaction` WHERE (outcomeAccount = incomeAccount AND incomeAccount = ?) OR (incomeAccount  IN (SELECT id FROM account WHERE type = 'debt') AND outcomeAccount = ?) OR (outcomeAccount IN (SELECT id FROM account WHERE type = 'debt') AND incomeAccount  = ?)", new String[]{id, id, id});
      db.execSQL("DELETE FROM `reminderMarker` WHERE (outcomeAccount = incomeAccount AND incomeAccount = ?) OR (incomeAccount  IN (SELECT id FROM account WHERE type = 'debt') AND outcomeAccount = ?) OR (outcomeAccount IN (SELECT id FROM account WHERE type = 'debt') AND incomeAccount  = ?)", new String[]{id, id, id});
      db.execSQL("DELETE FROM `reminder`  WHERE (outcomeAccount = incomeAccount AND incomeAccount = ?) OR (incomeAccount  IN (SELECT id FROM account WHERE type = 'debt') AND outcomeAccount = ?) OR (outcomeAccount IN (SELECT id FROM account WHERE type = 'debt') AND incomeAccount  = ?)", new String[]{id, id, id});
      // переводы с участием счёта превращаем в операции по второму счёту перевода
      db.execSQL("UPDATE `transaction` SET income = 0, incomeInstrument = outcomeInstrument, incomeAccount = outcomeAccount WHERE incomeAccount = ?", new String[]{id});
      db.execSQL("UPDATE `reminderMarker` SET income = 0, incomeInstrument = outcomeInstrument, incomeAccount = outcomeAccount WHERE incomeAccount = ?", new String[]{id});
      db.execSQL("UPDATE `reminder` SET income = 0, incomeInstrument = outcomeInstrument, incomeAccount = outcomeAccount WHERE incomeAccount = ?", new String[]{id});
      db.execSQL("UPDATE `transaction` SET outcome = 0, outcomeInstrument = incomeInstrument, outcomeAccount = incomeAccount WHERE outcomeAccount = ?", new String[]{id});
      db.execSQL("UPDATE `reminderMarker` SET outcome = 0, outcomeInstrument = incomeInstrument, outcomeAccount = incomeAccount WHERE outcomeAccount = ?", new String[]{id});
      db.execSQL("UPDATE `reminder` SET outcome = 0, outcomeInstrument = incomeInstrument, outcomeAccount = incomeAccount WHERE outcomeAccount = ?", new String[]{id});

      // If no other account row shares this connection, the connection is unlinked through
      // PluginConnectionHelper; otherwise only this row's pluginConnection is cleared. An
      // exception in this block stops the cleanup without failing the delete.
      if (pluginConnection != null) {
        final String pluginId = pluginConnection;
        String accountId = id;
        //проверяем количество привязанных счетов
        Cursor cursor = null;
        try {
          if (accountId != null) {
            cursor = db.rawQuery("SELECT count(*) FROM `account` WHERE pluginConnection = ? AND id != ?", new String[]{pluginId, accountId});
          }
          if (accountId == null || (cursor.moveToFirst() && cursor.getInt(0) == 0)) {
            // The stored string is parsed into a PluginConnection whose pluginId and id are passed
            // to unlink.
            PluginConnection connection = new PluginConnection(pluginId);
            PluginConnectionHelper.unlink(connection.pluginId, connection.id);
          } else {
            db.execSQL("UPDATE `account` SET pluginConnection = NULL WHERE pluginConnection = ? AND id = ?", new Object[]{pluginId, accountId});
          }
        } catch (Exception ignored) {
        } finally {
          if (cursor != null) cursor.close();
        }
      }
    }
  }

  /**
   * Loading goes through ObjectTable(id), which declares ObjectNotFoundException; the defaults of
   * the no-argument constructor are not applied here.
   */
  public Account(String id) throws ObjectTable.ObjectNotFoundException {
    super(id);
  }

  // Создаёт объект без значений по умолчанию
  public Account(int ignored) {
  }
}
