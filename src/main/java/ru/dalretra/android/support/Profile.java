/*
 * Keeps a process-wide cache of the current profile's accounts, tags, instruments, users and
 * phones, loaded from the local database, along with a few settings held in preferences. load or
 * reload opens the database, creates the single instance, registers it on the event bus and fills
 * the accounts and tags. Other maps and derived values are built lazily on first request, using
 * double-checked locking. Save events from the bus patch the cached maps in place and drop derived
 * values so that they are recomputed. Static getters read the instance through a local copy and
 * return null when no instance exists, except for accounts, which return an empty map.
 */
package ru.dalretra.android.support;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.OAuthUtils;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.suggest.TagDynamics;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Phone;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.User;

public final class Profile
{
	public static final  String                    DEFAULT_ACCOUNT_ID                = "DEFAULT_ACCOUNT_ID";
	public static final  String                    LAST_UNRECOGNIZED_SMS_PARSING_DATE= "LAST_UNRECOGNIZED_SMS_PARSING_DATE";
	public static final  String                    LAST_SUCCEED_SYNC_DATE    = "LAST_SUCCEED_SYNC_DATE";
	public static final  String                    USER_COMPANIES            = "USER_COMPANIES";
	/**
	 * Keyed by account id. It is filled by reloadData or lazily by getAccounts, set to null by
	 * clear, and patched in place by save events because the same map object is stored in mCache.
	 */
	public static volatile HashMap<String, Account>  accounts;
	/**
	 * Keyed by tag id. It has the same life cycle as accounts and is also registered in mCache, so
	 * save events update it in place.
	 */
	public static volatile HashMap<String, Tag>      tags;
	private static volatile Profile                   sInstance;
	/**
	 * Static, so it survives clear and reload; it is rebuilt only after
	 * invalidateLastUnrecognizedSms sets it back to null.
	 */
	private static volatile ArrayList<SMS>            mLastUnrecognizedSMS      = null;
	private              TagDynamics               mTagDynamics;
	private              Date                      mTagDynamicsDate;
	/**
	 * Derived values below stay null until first requested; reloadData and save events reset them
	 * to null to force a rebuild.
	 */
	private              volatile String           mCorrectionTagId;
	private              volatile String           mDebtAccountId;
	private              volatile HashMap<String, HashSet<Long>> mPhones;
	private              volatile HashSet<String>  mInstrumentWords;
	private              volatile ArrayList<Instrument> mInstrumentList;
	private              volatile Map<Long, Instrument> mInstruments;
	/**
	 * Null means the transactions have not been counted yet; it becomes true once more than 30
	 * transactions with a null state exist.
	 */
	private              volatile Boolean          mHasEnoughTransactions;
	private              volatile Map<Long, User>  mUsers;
	private              volatile User             mUser;

	/**
	 * Maps each cached table class to its live map, with Account and Tag keyed by id and
	 * Instrument and User keyed by lid, so onEvent can apply inserts, updates and deletes
	 * generically; reloadData creates it anew.
	 */
	private Map<Class, Map> mCache;

	private Profile()
	{
	}

	public static synchronized boolean isLoaded()
	{
		return (sInstance != null);
	}

	/**
	 * Does nothing once an instance exists; use reload to refresh the data.
	 */
	public static synchronized void load()
	{
		if (sInstance == null)
			reload();
	}

	public static synchronized void reload()
	{
		// The database is opened before any query in reloadData runs.
		WorkWithDataBase.open();
		if (sInstance == null)
		{
			sInstance = new Profile();
			// Registration happens only when the instance is first created, so repeated reloads do
			// not register it again for onEvent.
			DalreTra.getEventBus().register(sInstance, 1);
		}
		sInstance.reloadData();
	}

	public static synchronized void clear()
	{
		if (sInstance != null)
		{
			DalreTra.getEventBus().unregister(sInstance);
			sInstance = null;
		}
		// The stored start date for unrecognized SMS parsing becomes the moment of the clear.
		setLastUnrecognizedSmsParsingDate(new Date());
		accounts = null;
		tags = null;
	}

	public static boolean isPaid()
	{
		// Copying the volatile field to a local keeps a concurrent clear from nulling it between
		// the check and the call.
		Profile instance = sInstance;
		return instance != null && instance._isPaid();
	}

	public static TagDynamics getTagDynamics()
	{
		Profile instance = sInstance;
		return instance == null ? null : instance.mTagDynamics;
	}

	/**
	 * Computes tag dynamics on a background thread and delivers the result on the UI thread; a
	 * missing instance or missing current user reports onError(null) synchronously.
	 */
	public static void updateTagDynamics(final Callback callback)
	{
		final Profile instance = sInstance;
		if (instance == null)
		{
			if (callback != null)
				callback.onError(null);
			return;
		}
		final Date date = new Date();
		final User requestUser = getUser();
		if (requestUser == null)
		{
			if (callback != null)
				callback.onError(null);
			return;
		}
		// Currency and user id are captured now, so the result can later be matched against
		// whichever user is current when it arrives.
		final Long instrumentId = requestUser.currency;
		final Long userId = requestUser.lid;
		DalreTra.runInBackground(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final TagDynamics tagDynamics = new TagDynamics(date, instrumentId);
					tagDynamics.calculate();
					DalreTra.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							User user = instance._getUser();
							// A result is kept only if it is not older than the stored one and the
							// user is unchanged; e.g. a request started at 10:00 that finishes
							// after one started at 10:05 is discarded. The callback still receives
							// whatever is stored.
							if ((instance.mTagDynamicsDate == null || ZenDate.compareDate(date, instance.mTagDynamicsDate) >= 0) && user != null && user.lid.equals(userId))
							{
								instance.mTagDynamicsDate = date;
								instance.mTagDynamics = tagDynamics;
							}
							if (callback != null)
								callback.onCompleted(instance.mTagDynamics);
						}
					});
				}
				catch (final Exception e)
				{
					if (callback != null)
						DalreTra.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onError(e);
							}
						});
				}
			}
		});
	}

	public static HashMap<String, HashSet<Long>> getPhones()
	{
		return sInstance == null ? null : sInstance._getPhones();
	}

	public static ArrayList<Instrument> getInstrumentList()
	{
		return sInstance == null ? null : sInstance._getInstrumentList();
	}

	public static HashSet<String> getInstrumentWords()
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getInstrumentWords();
	}

	public static String getDebtAccountId()
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getDebtAccountId();
	}

	public static String getCorrectionTagId()
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getCorrectionTagId();
	}

	public static void setUser(User user)
	{
		Profile instance = sInstance;
		if (instance != null)
			instance.mUser = user;
	}

	public static User getUser()
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getUser();
	}

	public static Long getUserId()
	{
		User u = getUser();
		// Returns the owner id: parent when it is set, otherwise the user's own lid. E.g. lid 7
		// with parent 3 gives 3, while getRoleId gives 7.
		return u == null ? null : (u.parent == null ? u.lid : u.parent);
	}

	public static Long getRoleId()
	{
		User u = getUser();
		return u == null ? null : u.lid;
	}

	public static Instrument getInstrument(Long lid)
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getInstrument(lid);
	}

	public static Instrument getInstrumentByShortTitle(String title)
	{
		Profile instance = sInstance;
		return instance == null ? null : instance._getInstrumentByShortTitle(title);
	}

	/**
	 * Linear scan over the sorted list, where instruments without titles are already left out; the
	 * first match wins.
	 */
	private Instrument _getInstrumentByShortTitle(String title)
	{
		for (Instrument instrument : _getInstrumentList())
		{
			if (instrument.shortTitle.equals(title))
				return instrument;
		}
		return null;
	}

	public static Tag getTag(String id)
	{
		final Map<String, Tag> list = getTags();
		// A null id or unloaded tags yields null instead of a lookup.
		return (list == null || id == null) ? null : list.get(id);
	}

	@Nullable
	public static Account getAccount(@Nullable String id)
	{
		final Map<String, Account> list = getAccounts();
		return (list == null || id == null) ? null : list.get(id);
	}

	public static Map<Long, User> getUsers()
	{
		return sInstance == null ? null : sInstance._getUsers();
	}

	/**
	 * Double-checked lazy load. On a load error the field stays null, so null is returned and the
	 * next call tries again.
	 */
	public static Map<String, Tag> getTags()
	{
		HashMap<String, Tag> result = null;
		if (sInstance != null)
		{
			if (tags == null)
				synchronized (Profile.class)
				{
					if (tags == null)
						try
						{
							tags = ZenUtils.groupBy(ObjectTable.loadAll(Tag.class), "id");
						}
						catch (Exception e)
						{
							tags = null;
						}
				}
			result = tags;
		}
		return result;
	}

	/**
	 * Never returns null. With no instance, or when the load fails, it returns a fresh empty map
	 * that is not cached, so later calls retry the load.
	 */
	@NonNull
	public static Map<String, Account> getAccounts()
	{
		HashMap<String, Account> result;
		if (sInstance == null)
		{
			result = new HashMap<>();
		}
		else
		{
			if (accounts == null)
				synchronized (Profile.class)
				{
					if (accounts == null)
						try
						{
							accounts = ZenUtils.groupBy(Account.loadAll(), "id");
						}
						catch (Exception e)
						{
							return new HashMap<>();
						}
				}
			result = accounts;
		}
		return result;
	}

	/**
	 * Get account id's that current user has access to it.
	 */
	public static List<String> getUserAccountsIdsList()
	{
		List<String> result = new ArrayList<>();
		for (Account a : accounts.values())
		{
			if (a.role == null || a.role.equals(getUser().lid))
				result.add(a.id);
		}
		return result;
	}

	/**
	 * Get accounts that current user has access to it.
	 */
	public static List<Account> getUserAccountsList()
	{
		List<Account> result = new ArrayList<>();
		for (Account a : accounts.values())
		{
			if (a.role == null || a.role.equals(getUser().lid))
				result.add(a);
		}
		return result;
	}

	/**
	 * Builds a quoted, comma-separated list for SQL IN clauses after loading the profile; e.g. ids
	 * a and b give ('a', 'b'). When no account matches, a fixed all-zero id keeps the list from
	 * being empty.
	 */
	public static String getUserAccountsString()
	{
		String result = null;

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			if (account.role == null || account.role.equals(Profile.getUser().lid))
			{
				if (result == null)
					result = account.id;
				else
					result += "', '" + account.id;
			}
		}

		if (result == null)
			result = "00000000-0000-0000-0000-000000000000";

		return "('" + result + "')";
	}

	/**
	 * Same format as getUserAccountsString, but covers every account regardless of role.
	 */
	public static String getAccountsString()
	{
		String result = null;

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			if (result == null)
				result = account.id;
			else
				result += "', '" + account.id;
		}

		if (result == null)
			result = "00000000-0000-0000-0000-000000000000";

		return "('" + result + "')";
	}

	/**
	 * An account is listed when it lacks the filter type, when inBalance is null, or when its
	 * inBalance equals the given value; so a null inBalance lists every account.
	 */
	public static String getAccountsStringByType(String filter, @Nullable Boolean inBalance)
	{
		String result = null;

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			// Every account, the first included, is filtered by its type and inBalance value.
			if (!account.hasType(filter) || inBalance == null || account.inBalance == inBalance)
			{
				if (result == null)
					result = account.id;
				else
					result += "', '" + account.id;
			}
		}

		if (result == null)
			result = "00000000-0000-0000-0000-000000000000";

		return "('" + result + "')";
	}

	/**
	 * Includes only in-balance accounts visible to the current role, formatted like
	 * getUserAccountsString.
	 */
	public static String getUserDefaultAccountsString()
	{
		String result = null;

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			if (account.inBalance && (account.role == null || account.role.equals(Profile.getUser().lid)))
			{
				if (result == null)
					result = account.id;
				else
					result += "', '" + account.id;
			}
		}

		if (result == null)
			result = "00000000-0000-0000-0000-000000000000";

		return "('" + result + "')";
	}

	/**
	 * Same selection as getUserDefaultAccountsString, returned as a list; the list is empty,
	 * rather than holding a fixed id, when nothing matches.
	 */
	public static ArrayList<String> getUserDefaultAccountsArray()
	{
		ArrayList<String> result = new ArrayList<>();

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			if (account.inBalance && (account.role == null || account.role.equals(Profile.getUser().lid)))
			{
				result.add(account.id);
			}
		}

		return result;
	}

	public static Set<String> getUserDefaultAccountsSet()
	{
		// A LinkedHashSet keeps the order in which the accounts map yields its values and drops
		// duplicate ids.
		Set<String> result = new LinkedHashSet<>();

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			if (account.inBalance && (account.role == null || account.role.equals(Profile.getUser().lid)))
			{
				result.add(account.id);
			}
		}
		return result;
	}

	public static Set<String> getUserNotBalanceAccountsByType(String[] argTypes)
	{
		Set<String> result = new LinkedHashSet<>();

		Profile.load();

		// A null argument selects these seven default types.
		if (argTypes == null)
		{
			argTypes = new String[] {
					"debt",
					"loan",
					"emoney",
					"deposit",
					"checking",
					"cash",
					"ccard"};
		}


		for (Account account : Profile.getAccounts().values())
		{
			boolean types=false;

			// The account qualifies if it has any one of the given types.
			for (String type : argTypes)
			{
				if (account.hasType(type))
				{
					types = true;
				}
			}

			// Keeps only off-balance accounts that are visible to the current role and have a
			// matching type.
			if (!account.inBalance && (account.role == null || account.role.equals(Profile.getUser().lid)) && types)
			{
				result.add(account.id);
			}
		}
		return result;
	}

	public static Set<String> getSavingsAccounts()
	{
		Set<String> result = new LinkedHashSet<>();

		Profile.load();

		for (Account account : Profile.getAccounts().values())
		{
			// Role is not checked here, unlike the user-scoped methods.
			if (account.isSavings())
				result.add(account.id);
		}
			return result;
	}

	/**
	 * Joins ids with commas and no quotes; e.g. {x, y} gives (x,y) and an empty set gives ().
	 */
	public static String accountSetToString(Set<String> set)
	{
		String result = "";
		for(String account : set) {
			if(!result.equals("")) {
				result+= ",";
			}
			result += account;
		}
		return "("+result+")";
	}

	private String _getDebtAccountId()
	{
		// Takes the first account with the debt type in map order. When none exists the field
		// stays null and the search runs again on the next call.
		if (mDebtAccountId == null)
		{
			synchronized (this)
			{
				Map<String, Account> accounts = getAccounts();
				if (mDebtAccountId == null && accounts != null)
				{
					for (Account a : accounts.values())
					{
						if (a.hasType("debt"))
						{
							mDebtAccountId = a.id;
							break;
						}
					}
				}
			}
		}
		return mDebtAccountId;
	}

	private HashSet<String> _getInstrumentWords()
	{
		if (mInstrumentWords == null)
		{
			synchronized (this)
			{
				// Ensures mInstruments is loaded first; Java monitors are reentrant, so the nested
				// lock on this does not block.
				_getInstrument(null);
				if (mInstrumentWords == null && mInstruments != null)
				{
					HashSet<String> result = new HashSet<>();
					for (Instrument instr : mInstruments.values())
					{
						if (instr.shortTitle != null && instr.shortTitle.length() > 0)
							result.add(instr.shortTitle.toLowerCase());
						if (instr.symbol != null && instr.symbol.length() > 0)
						{
							result.add(instr.symbol.toLowerCase());
							// Both the raw symbol and the form returned by getSymbol are stored,
							// lower-cased.
							result.add(instr.getSymbol().toLowerCase());
						}
					}
					// The extra abbreviations are added only when some instrument contributed a
					// word, so an empty instrument table leaves the field null.
					if (result.size() > 0)
					{
						//добавляем дополнительные характерные сокращения валют
						result.add("руб");
						result.add("р");
						result.add("rur");
						result.add("plz");
						result.add("т");
						result.add("евро");
						result.add("долл");
						mInstrumentWords = result;
					}
				}
			}
		}
		return mInstrumentWords;
	}

	private ArrayList<Instrument> _getInstrumentList()
	{
		if (mInstrumentList == null)
		{
			synchronized (this)
			{
				_getInstrument(null);
				if (mInstrumentList == null && mInstruments != null)
				{
					ArrayList<Instrument> result = new ArrayList<>(mInstruments.size());
					for (Instrument instrument : mInstruments.values())
					{
						// Instruments without a title are reported and left out, because the
						// comparator below calls getTitle on each element.
						if (instrument.getTitle() == null)
						{
							DalreTra.reportError(new Exception("Instrument with no title: " + instrument.lid));
							continue;
						}
						result.add(instrument);
					}
					// Sorts by title, ignoring case; a locale event drops the list so the next
					// call sorts again.
					Collections.sort(result, new Comparator<Instrument>()
					{
						@Override
						public int compare(Instrument obj1, Instrument obj2)
						{
							return ((obj1).getTitle().compareToIgnoreCase((obj2).getTitle()));
						}
					});
					mInstrumentList = result;
				}
			}
		}
		return mInstrumentList;
	}

	private HashMap<String, HashSet<Long>> _getPhones()
	{
		if (mPhones == null)
		{
			synchronized (this)
			{
				if (mPhones == null)
				{
					HashMap<String, HashSet<Long>> result = null;
					Cursor cursor = null;
					try
					{
						// Rows become a map from lower-cased number to the set of company ids
						// sharing it; a number stored twice adds both companies to one set.
						cursor = WorkWithDataBase.getDb().rawQuery("SELECT lower(number), company FROM `phone`", null);
						while (cursor.moveToNext())
						{
							if (result == null)
								result = new HashMap<>();
							HashSet<Long> companies = result.get(cursor.getString(0));
							if (companies == null)
							{
								companies = new HashSet<>();
								result.put(cursor.getString(0), companies);
							}
							companies.add(cursor.getLong(1));
						}
					}
					catch (Exception ex)
					{
						DalreTra.reportError(ex);
					}
					finally
					{
						if (cursor != null)
							cursor.close();
					}
					// Only a non-empty result is cached; an empty table or a failed query leaves
					// mPhones null, so the query runs again on the next call.
					if (result != null && result.size() > 0)
						mPhones = result;
				}
			}
		}
		return mPhones;
	}

	private String _getCorrectionTagId()
	{
		if (mCorrectionTagId == null)
		{
			synchronized (this)
			{
				final Map<String, Tag> tags = getTags();
				if (mCorrectionTagId == null && tags != null)
				{
					// Matches the localized correction title or any of three fixed spellings,
					// ignoring case, and takes the first match.
					String title = ZenUtils.getString(R.string.tag_correction);
					for (Tag a : tags.values())
					{
						if (a.title != null &&
								                ((title.equalsIgnoreCase(a.title)) ||
										                ("Корректировка".equalsIgnoreCase(a.title)) ||
										                ("Correction".equalsIgnoreCase(a.title)) ||
										                ("Коригування".equalsIgnoreCase(a.title))))
						{
							mCorrectionTagId = a.id;
							break;
						}
					}
					// When no such tag exists, one is created for the owner id, shown for both
					// income and outcome, saved, and its new id cached.
					if (mCorrectionTagId == null)
					{
						Tag tag = new Tag();
						tag.id = UUID.randomUUID().toString();
						tag.user = getUserId();
						tag.title = title;
						tag.showIncome = true;
						tag.showOutcome = true;
						tag.setInserted();
						tag.save();
						mCorrectionTagId = tag.id;
					}
				}
			}
		}
		return mCorrectionTagId;
	}

	private Instrument _getInstrument(Long id)
	{
		// The local copy avoids reading the volatile field twice outside the lock.
		Map<Long, Instrument> mInstrument = mInstruments;
		if (mInstrument == null)
			synchronized (this)
			{
				if (mInstruments == null)
					try
					{
						mInstruments = ZenUtils.groupBy(ObjectTable.loadAll(Instrument.class), "lid");
						// Registering the map in mCache lets save events keep it current.
						mCache.put(Instrument.class, mInstruments);
					}
					catch (Exception e)
					{
						mInstruments = null;
					}
				mInstrument = mInstruments;
			}
		// A null id only triggers the load; other getters call it this way for that side effect.
		return mInstrument == null || id == null ? null : mInstrument.get(id);
	}

	public Map<Long, User> _getUsers()
	{
		if (mUsers == null)
			synchronized (this)
			{
				if (mUsers == null)
					try
					{
						// Users are keyed by lid and also registered in mCache for save events.
						mUsers = ZenUtils.groupBy(User.loadAll(), "lid");
						mCache.put(User.class, mUsers);
					}
					catch (Exception e)
					{
						mUsers = null;
					}
			}
		return mUsers;
	}

	private User _getUser()
	{
		if (mUser == null)
			synchronized (this)
			{
				if (mUser == null)
				{
					// _getUsers fills mUsers, which is then read directly.
					if (_getUsers() != null && mUsers.size() > 0)
					{
						for (User user : mUsers.values())
						{
							// Each matching user overwrites the previous one, so the last match in
							// map order wins; when there is exactly one user, that user is always
							// picked.
							if (mUsers.size() == 1 ||
									user.lid.equals(OAuthUtils.getUserId()) ||
									(user.login != null && OAuthUtils.getUserLogin() != null &&
											 user.login.compareToIgnoreCase(OAuthUtils.getUserLogin()) == 0))
								mUser = user;
						}
						// The login is written back only when OAuthUtils has none and this object
						// is still the live instance.
						if (sInstance == this && mUser != null && OAuthUtils.getUserLogin() == null)
							OAuthUtils.setUserLogin(mUser.login);
					}
				}
			}
		return mUser;
	}

	private boolean _isPaid()
	{
		User user = getUser();
		// The user counts as paid when paidTill is at or after the current Unix time.
		boolean result = (user != null && user.paidTill != null && user.paidTill >= ZenDate.getUnixTimestamp());
		if (!result)
		{
			if (mHasEnoughTransactions == null)
			{
				synchronized (this)
				{
					try
					{
						if (mHasEnoughTransactions == null)
							mHasEnoughTransactions = ObjectTable.count(Transaction.class, "state IS NULL", null) > 30;
					}
					catch (Exception ex)
					{
						DalreTra.reportError(ex);
						return result;
					}
				}
			}
			// The result is true exactly when there are 30 or fewer such transactions. If counting
			// throws, false is returned and the count is tried again next time.
			result = !mHasEnoughTransactions;
		}
		return result;
	}

	private void reloadData()
	{
		try
		{
			// If either load throws, the error is reported and the old derived values and mCache
			// stay as they were.
			accounts = ZenUtils.groupBy(Account.loadAll(), "id");
			tags = ZenUtils.groupBy(ObjectTable.loadAll(Tag.class), "id");

			// Сбрасываем некоторые уже посчитанные значения, что бы пересчитать
			mCorrectionTagId = null;
			mDebtAccountId = null;
			mTagDynamicsDate = null;
			mTagDynamics = null;
			mPhones = null;
			mInstrumentWords = null;
			mInstrumentList = null;
			mInstruments = null;
			mHasEnoughTransactions = null;
			mUsers = null;
			mUser = null;

			// The new cache map holds only accounts and tags; instruments and users join it when
			// they are first loaded.
			mCache = new HashMap<>();
			mCache.put(Account.class, accounts);
			mCache.put(Tag.class, tags);
		}
		catch (Exception ex)
		{
			DalreTra.reportError(ex);
			return;
		}

		//заранее вычисляем наиболее активные счета, ошибки игнорируем
		try{
			// Warms another cache; a failure here does not undo the reload.
			Account.getMostActiveAccounts();
		}catch (Exception ignoredEx){}
	}

	@SuppressWarnings("unused")
	public synchronized void onEvent(ZenUtils.LocaleEvent event)
	{
		// Only the sorted list is dropped; it is rebuilt on the next request.
		mInstrumentList = null;
	}

	@SuppressWarnings("unused")
	public synchronized void onEvent(ObjectTable.SaveEvent event)
	{
		// An event without objects reloads everything when its reload flag is set and is otherwise
		// ignored.
		if (!event.hasObjects())
		{
			if (event.reload)
				reloadData();
		}
		else
		{
			// For each cached table, deletes, then updates, then inserts are applied, each keyed
			// by id when present and otherwise by lid.
			for (Class table : mCache.keySet())
			{
				if (event.deleted != null && event.deleted.containsKey(table))
				{
					HashSet<Tag> children = new HashSet<>();
					for (ObjectTable ot : event.deleted.get(table))
					{
						mCache.get(table).remove(ot.id != null ? ot.id : ot.lid);
						// Deleting a tag also removes the tags whose parent is that tag, one level
						// deep.
						if (ot.getClass() == Tag.class && ot.id != null)
						{
							for (Tag tag : tags.values())
								if (ot.id.equals(tag.parent))
									children.add(tag);
						}
					}
					for (Tag tag : children)
						tags.remove(tag.id);
				}
				if (event.updated != null && event.updated.containsKey(table))
				{
					for (ObjectTable ot : event.updated.get(table))
					{
						if (ot.getClass() == Account.class)
						{
							// An updated account already cached as a different object is merged
							// into the cached one, so existing references see the change instead
							// of being replaced.
							Account nacc = (Account) ot, oacc = (Account) mCache.get(table).get(ot.id != null ? ot.id : ot.lid);
							if (oacc != null && oacc != nacc)
							{
								oacc.merge(nacc);
								continue;
							}
						}
						mCache.get(table).put(ot.id != null ? ot.id : ot.lid, ot);
					}
				}
				if (event.inserted != null && event.inserted.containsKey(table))
				{
					for (ObjectTable ot : event.inserted.get(table))
						mCache.get(table).put(ot.id != null ? ot.id : ot.lid, ot);
				}
			}

			// Derived values are dropped per table so they rebuild from the patched maps, and an
			// event with a per-table code is posted for listeners.
			if (event.hasObjects(Instrument.class))
			{
				mInstrumentWords = null;
				mInstrumentList = null;
			}

			if (event.hasObjects(Phone.class))
				mPhones = null;

			if (event.hasObjects(User.class))
			{
				mUser = null;
				DalreTra.getEventBus().post(new DalreTra.Subscriber(10002));
			}

			if (event.hasObjects(Tag.class))
			{
				mCorrectionTagId = null;
				DalreTra.getEventBus().post(new DalreTra.Subscriber(10001));
			}

			if (event.hasObjects(Account.class))
			{
				mDebtAccountId = null;
				DalreTra.getEventBus().post(new DalreTra.Subscriber(10000));
			}

			if (event.hasObjects(Merchant.class))
			{
				DalreTra.getEventBus().post(new DalreTra.Subscriber(10005));
			}

			if (event.hasObjects(ReminderMarker.class))
			{
				// The badge count is updated on a background thread rather than on the calling
				// thread.
				DalreTra.runInBackground(new Runnable()
				{
					@Override
					public void run()
					{
						ReminderMarker.updateBadgeCount();
					}
				});
			}
		}
	}

	/**
	 * id счёта по умолчанию
	 */
	public static String getDefaultAccountId()
	{
		// Returns null when no default has been stored.
		return DalreTra.getPreferences().getString(DEFAULT_ACCOUNT_ID, null);
	}

	public static void setDefaultAccountId(String value)
	{
		// commit writes synchronously, unlike the apply used for companies.
		DalreTra.getPreferences().edit().putString(DEFAULT_ACCOUNT_ID, value).commit();
	}
	/**
	 * Stores only the companies' lids, as a JSON array string.
	 */
	public static void setUserCompanies(ArrayList<Company> companies){
		JSONArray jsonArray = new JSONArray();

		for (Company company: companies
				) {
			jsonArray.put(company.lid);
		};

		DalreTra.getPreferences().edit().putString(USER_COMPANIES, jsonArray.toString()).apply();

	}

	public static LongSparseArray<Company> getUserCompanies()
	{
		LongSparseArray<Company> companies = new LongSparseArray<>();
		try
		{
			// Each stored lid becomes a Company built from the lid alone; if the text cannot be
			// parsed, null is returned rather than an empty array.
			JSONArray jsonArray = new JSONArray(DalreTra.getPreferences().getString(USER_COMPANIES, ""));

			for(int i=0; i<jsonArray.length();i++){
				Long lid = jsonArray.getLong(i);
				companies.put(lid, new Company(lid));
			};
		}catch (Exception e){
			companies = null;
		}

		return companies;
	}


	/**
	 * Список смс сообщений которые не удалось распарсить
	 */
	public static ArrayList<SMS> getLastUnrecognizedSms()
	{
		// The cached list is returned until invalidateLastUnrecognizedSms clears it; it is then
		// rebuilt from the stored parsing date.
		if (mLastUnrecognizedSMS != null)
			return mLastUnrecognizedSMS;

		mLastUnrecognizedSMS = SMS.getLastUnrecognized(getLastUnrecognizedSmsParsingDate());
		return mLastUnrecognizedSMS;
	}

	/**
	 * Сбрасывает сохранённый список нераспознанных смс сообщений
	 */
	public static void invalidateLastUnrecognizedSms()
	{
		mLastUnrecognizedSMS = null;
	}

	/**
	 * Date начиная с которой необходимо проверить смс сообщения на предмет их импорта
	 */
	public static Date getLastUnrecognizedSmsParsingDate()
	{
		// Defaults to the current time when nothing has been stored.
		return new Date(DalreTra.getPreferences().getLong(LAST_UNRECOGNIZED_SMS_PARSING_DATE, new Date().getTime()));
	}

	/**
	 * Date начиная с которой необходимо проверить смс сообщения на предмет их импорта
	 */
	public static void setLastUnrecognizedSmsParsingDate(Date date)
	{
		DalreTra.getPreferences().edit().putLong(LAST_UNRECOGNIZED_SMS_PARSING_DATE, date.getTime()).commit();
	}

}
