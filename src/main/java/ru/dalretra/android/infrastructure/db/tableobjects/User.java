/*
 * Maps one user account row between the SQLite "user" table, ContentValues, a Cursor and JSON, and
 * converts property keys to column names. The paid-till timestamp is kept in two forms: a plain
 * "paidTill" column and an encrypted "paidTillStr" column. Readers rebuild the field only from the
 * encrypted form, using the row id as part of the key, so the id must be read before it. The
 * currency's display symbol and short title are not stored in the row; loadInstrumentInfo fetches
 * them later from the instrument table.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

import org.json.JSONException;

import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode;
import ru.dalretra.mobile.domain.service.plan.PlanSetting;

import unnamed.ColumnKey;
import unnamed.ClassMapping;
import unnamed.DatabaseProvider;
import unnamed.Entity;
import unnamed.Equality;
import unnamed.JsonUtils;
import unnamed.JsonWriter;
import unnamed.PlanSettingCompanion;
import unnamed.StringCipher;
import unnamed.AccountContext;

public class User extends ObjectTable
{
	public static final int VERSION = 0;

	public String login;
	public String countryCode;
	public Long currency;
	/**
	 * monthStartDay defaults to 1 and isForecastEnabled to true; both readers also pass these same
	 * values to their read helpers.
	 */
	public Integer monthStartDay = 1;
	public Long paidTill;
	public String subscription;
	public Long parent;
	public String email;
	public Long created;
	public Boolean isForecastEnabled = true;
	public SmartBudgetBalanceMode planBalanceMode = SmartBudgetBalanceMode.BALANCE;
	public Set<PlanSetting> planSettings = Collections.emptySet();
	public Long subscriptionRenewalDate;

	/**
	 * These are filled by loadInstrumentInfo, not by the readers. They are volatile so that a
	 * thread which sees shortTitle set outside the lock also sees symbol.
	 */
	public volatile String symbol, shortTitle;

	public static String getSQLTable()
	{
		return "user";
	}

	/**
	 * fromCursor reads by position, so a cursor must return these columns in this order: 0 id, 1
	 * country, 2 login, and so on up to 16 subscriptionRenewalDate. Inserting or reordering an
	 * entry shifts every later index.
	 */
	protected static String[] columns = { "id", "country", "login", "currency", "changed", "paidTill", "parent", "countryCode", "paidTillStr", "subscription", "email", "created", "monthStartDay", "isForecastEnabled", "planBalanceMode", "planSettings", "subscriptionRenewalDate" };

	protected static Map<ColumnKey, String[]> columnForProperty = new HashMap<>();

	static
	{
		columnForProperty.put(Entity.id, new String[] { "id" });
		columnForProperty.put(Entity.changed, new String[] { "changed" });
		columnForProperty.put(AccountContext.login, new String[] { "login" });
		columnForProperty.put(AccountContext.currency, new String[] { "currency" });
		columnForProperty.put(AccountContext.paidTill, new String[] { "paidTill" });
		columnForProperty.put(AccountContext.parent, new String[] { "parent" });
		columnForProperty.put(AccountContext.subscription, new String[] { "subscription" });
		columnForProperty.put(AccountContext.email, new String[] { "email" });
		columnForProperty.put(AccountContext.created, new String[] { "created" });
		columnForProperty.put(AccountContext.monthStartDay, new String[] { "monthStartDay" });
		columnForProperty.put(AccountContext.countryCode, new String[0]);
		columnForProperty.put(AccountContext.isForecastEnabled, new String[] {"isForecastEnabled"});
		columnForProperty.put(AccountContext.planBalanceMode, new String[] {"planBalanceMode"});
		columnForProperty.put(AccountContext.planSettings, new String[] {"planSettings"});
		columnForProperty.put(AccountContext.subscriptionRenewalDate, new String[] {"subscriptionRenewalDate"});
		// This second put for countryCode replaces the empty array stored above, so the key ends
		// up mapped to the "countryCode" column.
		columnForProperty.put(AccountContext.countryCode, new String[] { "countryCode" });
	}

	// paidTill is stored encrypted with a key bound to the user id
	public static String encodePaidTill(Long user, Long paidTill)
	{
		try
		{
			// A missing id or date gives null, so the encrypted column is written empty rather
			// than throwing.
			if (user == null || paidTill == null)
				return null;
			// The cipher key is the fixed prefix followed by the decimal user id, for example
			// prefix + "42" for user 42. A value therefore decrypts only with the same id it was
			// encrypted with.
			return StringCipher.encrypt(paidTill.toString(), "zm_paid_till_" + user.toString());
		} catch (Exception e)
		{
			// Any cipher failure is reported and turned into null, so callers never see an
			// exception from here.
			DalreTra.reportError(e);
			return null;
		}
	}

	public static Long decodePaidTill(Long user, String paidTill)
	{
		try
		{
			if (user == null || paidTill == null)
				return null;
			// Decryption errors and non-numeric plaintext (NumberFormatException from
			// Long.valueOf) both fall into the catch below and yield null.
			return Long.valueOf(StringCipher.decrypt(paidTill, "zm_paid_till_" + user.toString()));
		} catch (Exception e)
		{
			DalreTra.reportError(e);
			return null;
		}
	}

	@Override
	public void fromContentValues(ContentValues values)
	{
		this.login = getValue(String.class, values, "login");
		this.countryCode = getValue(String.class, values, "countryCode");
		// lid must be assigned before paidTill is decoded, because decoding uses it as part of the
		// key.
		this.lid = getValue(Long.class, values, "id");
		this.currency = getValue(Long.class, values, "currency");
		this.serverStamp = getValue(Long.class, values, "changed");
		// paidTill comes only from the encrypted "paidTillStr"; the plain "paidTill" column is not
		// read here.
		this.paidTill = decodePaidTill(this.lid, getValue(String.class, values, "paidTillStr"));
		this.parent = getValue(Long.class, values, "parent");
		this.subscription = getValue(String.class, values, "subscription");
		this.email = getValue(String.class, values, "email");
		this.created = getValue(Long.class, values, "created");
		this.monthStartDay = readValue(Integer.class, values, "monthStartDay", 1);
		this.isForecastEnabled = readValue(Boolean.class, values, "isForecastEnabled", true);
		String mode = getValue(String.class, values, "planBalanceMode");
		// Only the strings "budgetLimit" and "excludeOpeningBalance" select the other modes. Null
		// or any other text gives BALANCE, so planBalanceMode is never left null.
		this.planBalanceMode = Equality.areEqual(mode, "budgetLimit") ? SmartBudgetBalanceMode.BUDGET_LIMIT
				: Equality.areEqual(mode, "excludeOpeningBalance") ? SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
				: SmartBudgetBalanceMode.BALANCE;
		this.planSettings = PlanSettingCompanion.deserialize(getValue(String.class, values, "planSettings"));
		this.subscriptionRenewalDate = getValue(Long.class, values, "subscriptionRenewalDate");
	}

	@Override
	public void fromCursor(Cursor cursor)
	{
		this.login = readColumn(String.class, cursor, 2);
		this.countryCode = readColumn(String.class, cursor, 7);
		this.lid = readColumn(Long.class, cursor, 0);
		this.currency = readColumn(Long.class, cursor, 3);
		this.serverStamp = readColumn(Long.class, cursor, 4);
		// Index 8 is paidTillStr. The plain paidTill at index 5 is not read, and lid (index 0) has
		// already been set for the key.
		this.paidTill = decodePaidTill(this.lid, readColumn(String.class, cursor, 8));
		this.subscription = readColumn(String.class, cursor, 9);
		this.parent = readColumn(Long.class, cursor, 6);
		// Older rows may lack countryCode. In that case the code is derived from the numeric
		// country column at index 1, a step fromContentValues does not take.
		if (this.countryCode == null)
			this.countryCode = Company.countryCodeById(readColumn(Long.class, cursor, 1));
		this.email = readColumn(String.class, cursor, 10);
		this.created = readColumn(Long.class, cursor, 11);
		this.monthStartDay = readCursorValue(Integer.class, cursor, 12, 1);
		this.isForecastEnabled = readCursorValue(Boolean.class, cursor, 13, true);
		String mode = readColumn(String.class, cursor, 14);
		this.planBalanceMode = Equality.areEqual(mode, "budgetLimit") ? SmartBudgetBalanceMode.BUDGET_LIMIT
				: Equality.areEqual(mode, "excludeOpeningBalance") ? SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
				: SmartBudgetBalanceMode.BALANCE;
		this.planSettings = PlanSettingCompanion.deserialize(readColumn(String.class, cursor, 15));
		this.subscriptionRenewalDate = readColumn(Long.class, cursor, 16);
	}

	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		putValue(values, "id", this.lid);
		putValue(values, "currency", this.currency);
		putValue(values, "countryCode", this.countryCode);
		putValue(values, "login", this.login);
		putValue(values, "changed", this.serverStamp);
		// Both the plain value and its encrypted form are written; the encrypted one is null when
		// lid or paidTill is null.
		putValue(values, "paidTill", this.paidTill);
		putValue(values, "paidTillStr", encodePaidTill(this.lid, this.paidTill));
		putValue(values, "parent", this.parent);
		putValue(values, "subscription", this.subscription);
		putValue(values, "email", this.email);
		putValue(values, "created", this.created);
		putValue(values, "monthStartDay", this.monthStartDay);
		putValue(values, "isForecastEnabled", this.isForecastEnabled);
		// The readers never leave planBalanceMode null, and this dereferences it.
		putValue(values, "planBalanceMode", this.planBalanceMode.toString());
		putValue(values, "planSettings", JsonUtils.encode((SerializationStrategy) BuiltinSerializersKt.ArraySerializer(ClassMapping.toKClass(PlanSetting.class), PlanSetting.Companion.serializer()), this.planSettings.toArray(new PlanSetting[0])));
		putValue(values, "subscriptionRenewalDate", this.subscriptionRenewalDate);
		return values;
	}

	@Override
	public final void toJson(JsonWriter json) throws JSONException
	{
		// Unlike toContentValues, the JSON omits paidTill, paidTillStr, countryCode and
		// subscriptionRenewalDate.
		writeJsonValue(json, "id", this.lid);
		writeJsonValue(json, "login", this.login);
		writeJsonValue(json, "currency", this.currency);
		writeJsonValue(json, "changed", this.serverStamp);
		writeJsonValue(json, "parent", this.parent);
		writeJsonValue(json, "subscription", this.subscription);
		writeJsonValue(json, "email", this.email);
		writeJsonValue(json, "created", this.created);
		writeJsonValue(json, "monthStartDay", this.monthStartDay);
		writeJsonValue(json, "isForecastEnabled", this.isForecastEnabled);
		writeJsonValue(json, "planBalanceMode", this.planBalanceMode.toString());
		writeJsonValue(json, "planSettings", JsonUtils.encode((SerializationStrategy) BuiltinSerializersKt.ArraySerializer(ClassMapping.toKClass(PlanSetting.class), PlanSetting.Companion.serializer()), this.planSettings.toArray(new PlanSetting[0])));
	}

	/**
	 * Incoming import rows carry only the plain id and paidTill. This adds the matching encrypted
	 * paidTillStr to the same ContentValues, which is changed in place and returned, so the row
	 * can later be decoded by the readers.
	 */
	public static ContentValues onBeforeImportObject(SQLiteDatabase database, ObjectTable.Context context, ContentValues values)
	{
		Long id = getValue(Long.class, values, "id");
		Long paidTill = getValue(Long.class, values, "paidTill");
		putValue(values, "paidTillStr", encodePaidTill(id, paidTill));
		return values;
	}

	public final void loadInstrumentInfo()
	{
		// Double-checked locking: the unsynchronized check skips the lock once a title is loaded,
		// and the second check stops two threads from both querying.
		if (this.shortTitle == null)
			synchronized (this)
			{
				if (this.shortTitle == null)
				{
					String query = "SELECT shortTitle, symbol FROM `instrument` WHERE id = ?";
					Cursor cursor = null;
					try
					{
						SQLiteDatabase db = DatabaseProvider.getDatabase();
						// A null currency throws here. The catch swallows the error and shortTitle
						// stays null, so the next call tries again; the same happens when no
						// instrument row matches.
						String[] params = new String[] { this.currency.toString() };
						cursor = db.rawQuery(query, params);
						if (cursor.moveToFirst())
						{
							String title = readColumn(String.class, cursor, 0);
							// symbol is written before shortTitle, which is the field the outer
							// check tests, so a non-null shortTitle implies symbol was already
							// stored.
							this.symbol = readColumn(String.class, cursor, 1);
							this.shortTitle = title;
						}
					} catch (Throwable e)
					{
						// instrument info stays unset when it can't be read
					} finally
					{
						if (cursor != null)
							cursor.close();
					}
				}
			}
	}
}
