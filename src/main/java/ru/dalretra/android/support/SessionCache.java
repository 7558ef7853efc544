/*
 * Keeps one cache instance, created by initialize, with lazily built maps of accounts, tags, users
 * and instruments and values derived from them, such as the correction tag, the debt account and
 * currency keys. Static getters delegate to the instance and load each map on first use under a
 * lock. After a failed load a map stays null, so the next call retries. The instance listens on
 * the event bus: save events patch the cached maps or null the derived values so they rebuild. A
 * session forecast is computed in the background by UpdateTask and stored back by ApplyResultTask.
 */
package ru.dalretra.android.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.budget.Instrument2;
import app.calendar.BalanceForecast;
import notification2.NotificationDispatcher;
import app.compose.resources.NotificationActionsConfigurator;
import app.session.SessionStorage;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.evtenex.EvteNexService;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Phone;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.User;

/**
 * Process-wide cache of accounts, tags, users and instruments, reloaded on initialize and patched
 * by ObjectTable save events. Static getters return null (or an empty map for accounts)
 * until initialize has run.
 */
public final class SessionCache {
    /**
     * Set only inside initialize under the class lock and cleared by reset; getters read it
     * without the lock, and volatile makes the write visible to them.
     */
    private static volatile SessionCache instance;
    /**
     * Static so the getters can serve it; onEvent swaps it for a patched copy instead of changing
     * the map in place.
     */
    public static volatile HashMap tags;
    /**
     * Package-private so ApplyResultTask can store a finished forecast and its date here;
     * reloadCaches clears both.
     */
    BalanceForecast currentSession;
    Date syncDate;

    /**
     * The lazy fields below are null until first built and are set back to null to force a
     * rebuild; volatile lets the unlocked first check see a value published under the lock.
     */
    private volatile User currentUser;
    private volatile Map users;
    private volatile String correctionTagId;
    private volatile String debtAccountId;
    private volatile HashMap phones;
    private volatile HashSet currencyKeys;
    private volatile ArrayList sortedInstruments;
    private volatile Map instruments;
    /**
     * Whether more than 30 transactions have a null state, counted once and reused by
     * isSyncNeeded.
     */
    private volatile Boolean manyPendingTransactions;
    public static volatile HashMap accounts;

    /**
     * Maps each entity class to the cached map onEvent patches. reloadCaches puts Account and Tag;
     * User and Instrument are added when first loaded. Users and instruments are keyed by lid, the
     * others by id.
     */
    private Map cachesByClass = new HashMap();

    private SessionCache() {
    }

    public static Tag getTagById(String id) {
        Map tmap = getTagMap();
        return tmap == null || id == null ? null : (Tag) tmap.get(id);
    }

    public static BalanceForecast getCurrentSession() {
        return instance == null ? null : instance.currentSession;
    }

    public static Map<String, Tag> getTagMap() {
        if (instance == null) return null;
        // Checked twice, the second time under the class lock, so concurrent first calls load the
        // tags once; on failure tags stays null and the next call tries again.
        if (tags == null) {
            synchronized (SessionCache.class) {
                if (tags == null) {
                    try {
                        tags = ZenUtils.mapByField(ObjectTable.getAll(Tag.class), "id");
                    } catch (Exception e) {
                        tags = null;
                    }
                }
            }
        }
        return tags;
    }

    public static User getCurrentUser() {
        return instance == null ? null : instance.findCurrentUser();
    }

    /** The name under which the plugin log screen and the setup wizard read the current user. */
    public static User getUser() {
        return getCurrentUser();
    }

    public static List<Account> getUserAccountsList() {
        List accountList = new ArrayList();
        // Keeps accounts with no role or whose role is the current user's lid, the same owner test
        // the SQL and set builders use.
        for (Account account : (Collection<Account>) accounts.values())
            if (account.role == null || account.role.equals(getCurrentUser().lid))
                accountList.add(account);
        return accountList;
    }

    private static volatile Set<String> smsKeywords;

    /**
     * The lowercase words (three letters or more) of the stored SMS formats' patterns: a message
     * holding one of them may come from a bank. Read from the formats once.
     */
    public static Set<String> getSmsKeywords() {
        // Not locked: concurrent first calls may each build the set, and the last one written is
        // kept. The set is never cleared here, so formats stored later are not picked up.
        if (smsKeywords == null) {
            Set<String> words = new HashSet<>();
            for (Object format : ObjectTable.fetchLimited(ru.dalretra.android.tableobjects.ForeignFormat.class, null, null, null)) {
                // Matches runs of three or more letters in any script; for a pattern "Purchase
                // (\\d+) at (.*)" only "purchase" is added, as "at" is too short.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\p{L}{3,}").matcher(((ru.dalretra.android.tableobjects.ForeignFormat) format).regexp);
                while (m.find()) words.add(m.group().toLowerCase());
            }
            smsKeywords = words;
        }
        return smsKeywords;
    }

    public static String getAccountIdsSql() {
        ensureInitialized();
        // Builds a quoted, comma-separated list: accounts a and b give ('a', 'b').
        String ids = null;
        for (Account account : getAccounts().values())
            if (account.role == null || account.role.equals(getCurrentUser().lid))
                if (ids == null)
                    ids = account.id;
                else
                    ids += "', '" + account.id;
        // With no matching account the fixed id shown fills the list, so the parentheses are never
        // empty.
        return "('" + (ids == null ? "00000000-0000-0000-0000-000000000000" : ids) + "')";
    }

    public static Set getAccountIdSet() {
        // Keeps the accounts map's iteration order; only accounts counted in the balance that pass
        // the owner test are added.
        Set ids = new LinkedHashSet();
        ensureInitialized();
        for (Account account : getAccounts().values())
            if (account.inBalance)
                if (account.role == null || account.role.equals(getCurrentUser().lid))
                    ids.add(account.id);
        return ids;
    }

    public static String getFlaggedAccountIdsSql() {
        // Same list form as getAccountIdsSql, limited to accounts counted in the balance.
        ensureInitialized();
        String ids = null;
        for (Account account : getAccounts().values())
            if (account.inBalance)
                if (account.role == null || account.role.equals(getCurrentUser().lid))
                    if (ids == null)
                        ids = account.id;
                    else
                        ids += "', '" + account.id;
        return "('" + (ids == null ? "00000000-0000-0000-0000-000000000000" : ids) + "')";
    }

    public static Long getDefaultInstrumentLid() {
        User user = getCurrentUser();
        // The user's parent when set, otherwise the user's own lid; null when no current user is
        // known.
        return user == null ? null : (user.parent == null ? user.lid : user.parent);
    }

    public static Map getUserMap() {
        return instance == null ? null : instance.loadUsers();
    }

    public synchronized static boolean isLoaded() {
        return instance != null;
    }

    public static boolean needsSync() {
        return instance != null && instance.isSyncNeeded();
    }

    public synchronized static void ensureInitialized() {
        // Synchronized on the class, so the check and initialize run as one step and concurrent
        // callers create a single instance.
        if (instance == null) {
            initialize();
        }
    }

    public synchronized static void initialize() {
        // The database is opened on every call, before any map is loaded.
        DatabaseManager.open();
        boolean justCreated = false;
        if (instance == null) {
            justCreated = true;
            instance = new SessionCache();
            // Registration happens once per instance, so later initialize calls only reload.
            DalreTra.getEventBus().register(instance, 1);
        }
        // Reloads on every call, also for an existing instance, dropping all lazily built values.
        instance.reloadCaches();
        // Notification actions are configured and an update is posted only when this call created
        // the instance.
        if (justCreated) {
            new NotificationActionsConfigurator()
                    .configure(NotificationDispatcher.Companion.getInstance());
            EvteNexService.postUpdate();
        }
    }

    private void reloadCaches() {
        // Both maps are loaded before any field changes, so a failed load leaves every cache as it
        // was.
        try {
            HashMap newAccounts = ZenUtils.mapByField(Account.getAllByTitle(), "id");
            HashMap newTags = ZenUtils.mapByField(ObjectTable.getAll(Tag.class), "id");
            accounts = newAccounts;
            tags = newTags;
            correctionTagId = null;
            debtAccountId = null;
            syncDate = null;
            currentSession = null;
            phones = null;
            currencyKeys = null;
            sortedInstruments = null;
            instruments = null;
            manyPendingTransactions = null;
            this.currentUser = null;
            users = null;
            // The fresh map drops the User and Instrument entries, which come back when those maps
            // are loaded again.
            this.cachesByClass = new HashMap();
            this.cachesByClass.put(Account.class, accounts);
            this.cachesByClass.put(Tag.class, tags);
        } catch (Exception e) {
            DalreTra.reportError(e);
            return;
        }
        try {
            // The result is not used, and any exception from the call is ignored.
            Account.getFrequentAccounts();
        } catch (Exception e) {
        }
    }

    public static void setDefaultAccountId(String id) {
        // commit writes synchronously, unlike the apply used by PreferenceValue.
        DalreTra.getPreferences().edit().putString("DEFAULT_ACCOUNT_ID", id).commit();
    }

    /**
     * With no session or no current user, the callback gets onError(null). Otherwise the forecast is computed off the
     * UI thread for the current user's currency.
     */
    public static void loadSessionAsync(QueuedCallback callback) {
        User user = instance == null ? null : SessionCache.getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onError(null);
            }
        } else {
            // The user's lid goes with the task so ApplyResultTask can drop the result if the
            // current user has changed meanwhile.
            DalreTra.runInBackground(new UpdateTask(new Date(), user.currency, instance, user.lid, callback));
        }
    }

    private String findCorrectionTagId() {
        // A match is the first tag in map order whose title equals, ignoring case, the localized
        // correction title or one of three fixed titles.
        if (correctionTagId == null) {
            Map tagMap = getTagMap();
            synchronized (this) {
                if (correctionTagId == null && tagMap != null) {
                    String correctionTag = ZenUtils.getString2(R.string.tag_correction);
                    for (Tag tag : (Collection<Tag>) tagMap.values())
                        if (tag.title != null && (correctionTag.equalsIgnoreCase(tag.title) ||
                                "Корректировка".equalsIgnoreCase(tag.title) ||
                                "Correction".equalsIgnoreCase(tag.title) ||
                                "Коригування".equalsIgnoreCase(tag.title))) {
                            correctionTagId = tag.id;
                            break;
                        }
                    // With no match, a tag is created with a random id, owned by
                    // getDefaultInstrumentLid and shown for income and outcome, then saved through
                    // saveInBackground; its id is cached and returned right away.
                    if (correctionTagId == null) {
                        Tag tag = new Tag();
                        tag.id = UUID.randomUUID().toString();
                        tag.user = getDefaultInstrumentLid();
                        tag.title = correctionTag;
                        tag.showIncome = tag.showOutcome = Boolean.TRUE;
                        tag.markPendingInsert();
                        tag.saveInBackground();
                        correctionTagId = tag.id;
                    }
                }
            }
        }
        return correctionTagId;
    }

    private String findDebtAccountId() {
        if (debtAccountId == null) {
            Map accountMap = getAccounts();
            synchronized (this) {
                // Takes the first account of type "debt" in map order; with none, the field stays
                // null and the scan repeats on the next call.
                if (debtAccountId == null && accountMap != null) {
                    for (Account account : (Collection<Account>) accountMap.values()) {
                        if (account.isOfType("debt")) {
                            debtAccountId = account.id;
                            break;
                        }
                    }
                }
            }
        }
        return debtAccountId;
    }

    public Map loadUsers() {
        if (users == null) {
            synchronized (this) {
                if (users == null) {
                    try {
                        // Keyed by lid; a failed load leaves users null so the next call retries.
                        users = ZenUtils.mapByField(User.getAll(), "lid");
                        cachesByClass.put(User.class, users);
                    } catch (Exception e) {
                        users = null;
                    }
                }
            }
        }
        return users;
    }

    private Instrument findInstrumentByLid(Long lid) {
        // The volatile field is read once into a local so the lookup uses the map seen at that
        // moment. Callers pass null just to force the load, and the lookup then returns null.
        Map instrumentMap = instruments;
        if (instrumentMap == null) {
            synchronized (this) {
                if (instruments == null) {
                    try {
                        instruments = ZenUtils.mapByField(ObjectTable.getAll(Instrument.class), "lid");
                        cachesByClass.put(Instrument.class, instruments);
                    } catch (Exception e) {
                        instruments = null;
                    }
                }
                instrumentMap = instruments;
            }
        }
        return instrumentMap == null || lid == null ? null : (Instrument) instrumentMap.get(lid);
    }

    private Instrument findInstrumentByKey(String key) {
        // Linear scan comparing the key with each shortTitle exactly, case included; the first
        // match in sorted order wins.
        ArrayList si = loadSortedInstruments();
        for (Instrument instrument : (ArrayList<Instrument>) si)
            if (instrument.shortTitle.equals(key)) return instrument;
        return null;
    }

    private ArrayList loadSortedInstruments() {
        if (sortedInstruments == null) {
            synchronized (this) {
                // Loads the instrument map first, under this same lock.
                findInstrumentByLid(null);
                if (sortedInstruments == null && instruments != null) {
                    ArrayList instruments = new ArrayList(this.instruments.size());
                    for (Instrument instr : (Collection<Instrument>) SessionCache.this.instruments.values()) {
                        // Instruments without a localized title are reported and left out, so the
                        // comparator never sees a null title.
                        if (instr.getLocalizedTitle() == null) {
                            DalreTra.reportError(new Exception("Instrument with no title: " + instr.lid));
                        } else {
                            instruments.add(instr);
                        }
                    }
                    Collections.sort(instruments, new Comparator() {
                        public int compareInstruments(Instrument i1, Instrument i2) {
                            return i1.getLocalizedTitle().compareToIgnoreCase(i2.getLocalizedTitle());
                        }

                        @Override
                        public int compare(Object obj, Object obj1) {
                            return compareInstruments((Instrument) obj, (Instrument) obj1);
                        }
                    });
                    // The list is published only after sorting, so unlocked readers never see it
                    // half-built.
                    sortedInstruments = instruments;
                }
            }
        }
        return sortedInstruments;
    }

    private HashSet buildCurrencyKeys() {
        if (currencyKeys == null) {
            synchronized (this) {
                findInstrumentByLid(null);
                if (currencyKeys == null && instruments != null) {
                    // Collects lowercased short titles, symbols and currency symbols. When any was
                    // found the known symbols are added; with none, the field stays null and the
                    // set is built again on the next call.
                    HashSet keys = new HashSet();
                    for (Instrument i : (Collection<Instrument>) instruments.values()) {
                        if (i.shortTitle != null && i.shortTitle.length() > 0)
                            keys.add(i.shortTitle.toLowerCase());
                        if (i.symbol != null && i.symbol.length() > 0) {
                            keys.add(i.symbol.toLowerCase());
                            keys.add(i.getCurrencySymbol().toLowerCase());
                        }
                    }
                    if (keys.size() > 0) {
                        keys.addAll(Instrument2.Companion.getKnownSymbols());
                        currencyKeys = keys;
                    }
                }
            }
        }
        return currencyKeys;
    }

    final User findCurrentUser() {
        if (currentUser == null) {
            synchronized (this) {
                if (currentUser == null) {
                    // With a single user that user is taken. Otherwise a user matches by the
                    // stored user id or, ignoring case, the stored login. The loop does not stop
                    // at a match, so the last match in map order wins.
                    if (loadUsers() != null && users.size() > 0) {
                        for (User user : (Collection<User>) users.values())
                            if (users.size() == 1 ||
                                    user.lid.equals(SessionStorage.getUserId()) ||
                                    user.login != null && SessionStorage.getUserLogin() != null && user.login.compareToIgnoreCase(SessionStorage.getUserLogin()) == 0)
                                currentUser = user;
                        // Only the live instance records the found login, and only when none is
                        // stored yet.
                        if (instance == this && currentUser != null && SessionStorage.getUserLogin() == null)
                            SessionStorage.setUserLogin(currentUser.login);
                    }
                }
            }
        }
        return currentUser;
    }

    private boolean isSyncNeeded() {
        User user = getCurrentUser();
        Long paidTill;
        // Paid when paidTill is at or after the current timestamp.
        boolean result = user != null && (paidTill = user.paidTill) != null && paidTill >= DateHelper.getCurrentTimestamp();
        if (!result) {
            // Otherwise sync is needed only while 30 or fewer transactions have a null state, so
            // 31 gives false. The count runs once and is kept until reloadCaches; a failed count
            // returns false without caching.
            if (manyPendingTransactions == null) {
                synchronized (this) {
                    try {
                        if (manyPendingTransactions == null)
                            manyPendingTransactions = ObjectTable.countRows(Transaction.class, "state IS NULL", null) > 30;
                    } catch (Exception e) {
                        DalreTra.reportError(e);
                        return false;
                    }
                }
            }
            result = !manyPendingTransactions;
        }
        return result;
    }

    @SuppressWarnings("unused")
    public synchronized void onEvent(ZenUtils.Placeholder placeholder) {
        sortedInstruments = null;
    }

    @SuppressWarnings("unused")
    public synchronized void onEvent(ObjectTable.SaveEvent event) {
        // An event with no table changes reloads everything when its changed flag is set;
        // otherwise it is ignored.
        if (!event.hasChanges()) {
            if (event.changed) reloadCaches();
            return;
        }
        // The account and tag maps are patched on copies that then take their place, as
        // reloadCaches sets new maps: a list going through them on another thread keeps its map.
        Map oldAccounts = (Map) cachesByClass.get(Account.class), oldTags = (Map) cachesByClass.get(Tag.class);
        if (oldAccounts != null) cachesByClass.put(Account.class, new HashMap(oldAccounts));
        if (oldTags != null) cachesByClass.put(Tag.class, new HashMap(oldTags));
        // Each cached class is patched in turn with the event's deleted, updated and inserted
        // objects of that class, keyed by id when present and by lid otherwise.
        for (Class entity : (Set<Class>) cachesByClass.keySet()) {
            if (event.deletedTables != null && event.deletedTables.containsKey(entity)) {
                HashSet obsoleteTags = new HashSet();
                for (ObjectTable deletedTable : (ArrayList<ObjectTable>) event.deletedTables.get(entity)) {
                    ((Map) cachesByClass.get(entity)).remove(deletedTable.id != null ? deletedTable.id : deletedTable.lid);
                    // Deleting a tag also drops the tags whose parent is that tag, one level deep.
                    if (deletedTable.getClass() == Tag.class && deletedTable.id != null)
                        for (Tag rec : (Collection<Tag>) tags.values())
                            if (deletedTable.id.equals(rec.parent)) obsoleteTags.add(rec);
                }
                for (Iterator it = obsoleteTags.iterator(); it.hasNext(); ) {
                    ObjectTable objectTable = (ObjectTable) it.next();
                    ((Map) cachesByClass.get(entity)).remove(objectTable.id);
                }
            }
            if (event.updatedTables != null && event.updatedTables.containsKey(entity)) {
                for (ObjectTable updatedTable : (ArrayList<ObjectTable>) event.updatedTables.get(entity)) {
                    // A cached account that is a different object takes the new field values in
                    // place and is not replaced in the map, so references to it elsewhere stay
                    // current.
                    if (updatedTable.getClass() == Account.class) {
                        Account updatedAccount = (Account) updatedTable;
                        Account cachedAccount = (Account) ((Map) cachesByClass.get(entity)).get(updatedTable.id != null ? updatedTable.id : updatedTable.lid);
                        if (cachedAccount != null && cachedAccount != updatedAccount) {
                            cachedAccount.copyFrom(updatedAccount);
                            continue;
                        }
                    }
                    ((Map) cachesByClass.get(entity)).put(updatedTable.id != null ? updatedTable.id : updatedTable.lid, updatedTable);
                }
            }
            if (event.insertedTables != null && event.insertedTables.containsKey(entity)) {
                for (ObjectTable insertedTable : (ArrayList<ObjectTable>) event.insertedTables.get(entity))
                    ((Map) cachesByClass.get(entity)).put(insertedTable.id != null ? insertedTable.id : insertedTable.lid, insertedTable);
            }
        }
        // The static fields take the patched copies only when they still refer to the maps copied
        // above.
        if (accounts == oldAccounts) accounts = (HashMap) cachesByClass.get(Account.class);
        if (tags == oldTags) tags = (HashMap) cachesByClass.get(Tag.class);
        // Values derived from a changed class are cleared so they rebuild, and listeners are told
        // through events with fixed codes.
        if (event.containsClass(Instrument.class)) {
            currencyKeys = null;
            sortedInstruments = null;
        }
        if (event.containsClass(Phone.class)) phones = null;
        if (event.containsClass(User.class)) {
            currentUser = null;
            DalreTra.getEventBus().post(new DalreTra.Subscriber(10002));
        }
        if (event.containsClass(Tag.class)) {
            correctionTagId = null;
            DalreTra.getEventBus().post(new DalreTra.Subscriber(10001));
        }
        if (event.containsClass(Account.class)) {
            debtAccountId = null;
            DalreTra.getEventBus().post(new DalreTra.Subscriber(10000));
        }
        if (event.containsClass(Merchant.class))
            DalreTra.getEventBus().post(new DalreTra.Subscriber(10005));
    }

    public static synchronized void reset() {
        // Unregisters the instance so it gets no more save events; the next initialize builds a
        // new one.
        if (instance != null) {
            DalreTra.getEventBus().unregister(instance);
            instance = null;
        }
        // The static maps are cleared too, as they outlive the instance.
        accounts = null;
        tags = null;
    }

    public static Account getAccountById(String id) {
        Map accountMap = getAccounts();
        return accountMap == null || id == null ? null : (Account) accountMap.get(id);
    }

    public static Map<String, Account> getAccounts() {
        // While there is no instance, or when loading fails, a new empty map is returned and not
        // stored. Changes to it do not reach the cache, and the next call loads again.
        if (SessionCache.instance == null) return new HashMap();
        if (accounts == null) {
            synchronized (SessionCache.class) {
                if (accounts == null) {
                    try {
                        accounts = ZenUtils.mapByField(Account.getAllByTitle(), "id");
                    } catch (Exception e) {
                        return new HashMap();
                    }
                }
            }
        }
        return accounts;
    }

    public static String getCorrectionTagId() {
        return instance == null ? null : instance.findCorrectionTagId();
    }

    public static String getDebtAccountId() {
        return instance == null ? null : instance.findDebtAccountId();
    }

    public static String getDefaultAccountId() {
        // Reads the preference key that setDefaultAccountId writes; null when none is set.
        return DalreTra.getPreferences().getString("DEFAULT_ACCOUNT_ID", null);
    }

    public static Instrument getInstrument(Long lid) {
        return instance == null ? null : instance.findInstrumentByLid(lid);
    }

    public static Instrument getInstrumentByKey(String key) {
        return instance == null ? null : instance.findInstrumentByKey(key);
    }

    public static ArrayList getSortedInstruments() {
        return instance == null ? null : instance.loadSortedInstruments();
    }

    public static HashSet getCurrencyKeys() {
        return instance == null ? null : instance.buildCurrencyKeys();
    }

    public static Long getUserLid() {
        ObjectTable user = getCurrentUser();
        return user == null ? null : user.lid;
    }

    /**
     * Same set as getSavingsAccounts: ids of deposit or savings accounts in map order.
     */
    public static Set getActiveAccountIds() {
        Set ids = new LinkedHashSet();
        ensureInitialized();
        for (Account account : getAccounts().values())
            if (account.isDepositOrSavings())
                ids.add(account.id);
        return ids;
    }

    /**
     * Cached result of the same count that isSyncNeeded makes, kept in its own field, so each
     * method counts once.
     */
    private Boolean hasEnoughTransactions;

    /**
     * Paid while the user's paidTill (Unix seconds) is not past; a user who is not paid still
     * counts as paid until there are more than 30 transactions.
     */
    public static boolean isPaid() {
        SessionCache cache = instance;
        return cache != null && cache.checkPaid();
    }

    private boolean checkPaid() {
        User user = getCurrentUser();
        // Example: with no current user, 20 pending transactions give true and 31 give false.
        boolean result = (user != null && user.paidTill != null && user.paidTill >= ZenDate.getUnixTimestamp());
        if (!result) {
            if (hasEnoughTransactions == null) {
                synchronized (this) {
                    try {
                        if (hasEnoughTransactions == null)
                            hasEnoughTransactions = ObjectTable.countRows(Transaction.class, "state IS NULL", null) > 30;
                    } catch (Exception ex) {
                        DalreTra.reportError(ex);
                        // On a failed count the result is still false, so a user who is not paid
                        // is reported as not paid.
                        return result;
                    }
                }
            }
            result = !hasEnoughTransactions;
        }
        return result;
    }

    /** Ids of the deposit and savings accounts. */
    public static Set<String> getSavingsAccounts() {
        Set<String> result = new LinkedHashSet<>();
        ensureInitialized();
        for (Account account : getAccounts().values()) {
            if (account.isDepositOrSavings())
                result.add(account.id);
        }
        return result;
    }
}
