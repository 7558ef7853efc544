/*
 * Binds accounts from three sources to the user's existing accounts: plugin JavaScript account
 * objects, "key#instrument#syncIDs" text references, and SMS-derived account data. When no match
 * is found, the user is asked through an AccountParserInteractor. Every result is cached in
 * mAccounts under its bank-side key, so repeated lookups return the same AccountData object. Bound
 * accounts are recorded in mAccountsAdded, keyed by the user account's id, and declined ones in
 * mAccountsSkipped. Matching reads session accounts through SessionCache and instruments through
 * ObjectTable, and instrument lookups are cached, misses included.
 */
package ru.dalretra.android.zenplugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.liquidplayer.javascript.JSBaseArray;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.fragments.PluginAccountsDialogFragment;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.User;

import static ru.dalretra.android.support.ZenUtils.collapseWhitespaces;
import static ru.dalretra.android.zenplugin.ZPCast.close;
import static ru.dalretra.android.zenplugin.ZPCast.isEmpty;
import static ru.dalretra.android.zenplugin.ZPCast.jsonGet;

public class AccountParser {
    /** Id of a cached instrument that marks a failed lookup. */
    private static final String FAKE_UUID = new java.util.UUID(0L, 0L).toString();

    private final ZPManifest mManifest;
    private final AccountParserInteractor mInteractor;

    /**
     * Every parsed account, keyed by bank id, reference text or SMS key. Several keys may hold the
     * same AccountData object.
     */
    private final HashMap<String, AccountData> mAccounts = new HashMap<>();
    /**
     * Keyed by the id of the bound user account, never by the bank id. findAccounts leaves these
     * ids out of its candidates, and findAccountsSms adds their new accounts to its pool.
     */
    private final HashMap<String, AccountData> mAccountsAdded = new HashMap<>();
    /**
     * Keyed by bank id or SMS key, or seeded with user account ids by the constructor. Values may
     * be plain Account or AccountData objects.
     */
    private final HashMap<String, Account> mAccountsSkipped = new HashMap<>();
    /**
     * Keyed by the exact text passed to findInstrument, so a different spelling of the same title
     * is looked up again.
     */
    private final HashMap<String, Instrument> mInstruments = new HashMap<>();

    public AccountParser(@Nullable AccountParserInteractor interactor) {
        this(null, interactor, null);
    }

    /**
     * Each skipped account is stored under its own id. parseAccount(JSValue) neither matches nor
     * asks about a bank id found there, and moves the skip mark when a match hits one of these
     * ids.
     */
    public AccountParser(@Nullable ZPManifest manifest, AccountParserInteractor interactor, @Nullable ArrayList<Account> skippedAccounts) {
        mManifest = manifest;
        mInteractor = interactor;
        if (skippedAccounts != null)
            for (Account acc : skippedAccounts)
                mAccountsSkipped.put(acc.id, acc);
    }

    /**
     * Parse result: account is the chosen or matched user account, and accounts is the set of
     * candidate user-account ids offered when no single match exists.
     */
    public static class AccountData extends Account {
        public Set<String> accounts = new HashSet<>();
        public Long created;
        public Date date;
        public BigDecimal total;
        public BigDecimal available;
        public Account account;

        /**
         * These fields are cleared so they stay null until parsed. requestAccountFromUser later
         * replaces null balances with zero.
         */
        public AccountData() {
            balance = null;
            startBalance = null;
            creditLimit = null;
            user = null;
        }

        /**
         * The extra fields keep their initial values; in particular accounts starts as a new empty
         * set.
         */
        public AccountData(Account account) {
            super(account);
        }
    }

    @NonNull
    /*package*/ AccountData parseAccount(@NonNull JSValue accountValue) throws Exception {
        AccountData account = parseAccountData(accountValue);
        AccountData _account = mAccounts.get(account.id);
        if (_account != null)
            account = _account;
        else {
            if (account.company == null)
                account.company = mManifest.company;
            mAccounts.put(account.id, account);
            if (!mAccountsSkipped.containsKey(account.id)) {
                findAccounts(account);
                // The matched user account is itself marked skipped, for example through the
                // constructor list. The skip mark moves to this bank id, and the binding is
                // dropped without asking.
                if (account.account != null && mAccountsSkipped.containsKey(account.account.id)) {
                    mAccountsSkipped.remove(account.account.id);
                    mAccountsSkipped.put(account.id, account);
                    account.account = null;
                } else {
                    if (account.account == null)
                        requestAccountFromUser(account);
                    if (account.account != null)
                        mAccountsAdded.put(account.account.id, account);
                    else
                        mAccountsSkipped.put(account.id, account);
                }
            }
        }
        return account;
    }

    @NonNull
    public AccountData parseAccount(@NonNull String bankId) {
        AccountData _account = mAccounts.get(bankId);
        AccountData account;
        if (_account != null)
            account = _account;
        else {
            account = parseAccountData(bankId);
            mAccounts.put(bankId, account);
            // Clearing syncIds makes findAccounts skip sync-id matching, so cash and debt match
            // only by company, instrument and type.
            if ("cash".equals(account.type) || "debt".equals(account.type))
                account.syncIds = null;
            if (account.type != null && (account.instrument != null || !"cash".equals(account.type)))
                findAccounts(account);
        }
        return account;
    }

    @NonNull
    public AccountData parseAccount(@NonNull AccountParser.AccountData smsAccount, @Nullable Long instrument) throws Exception {
        String smsAccountId;
        if (smsAccount.company != null)
            smsAccountId = createSmsAccountId(smsAccount);
        else
            smsAccountId = createSmsTransferAccountId(smsAccount);
        AccountData account = mAccounts.get(smsAccountId);
        if (account == null) {
            // The new entry is cached before matching, so a later call with the same key returns
            // it whether it was bound or skipped.
            AccountData acc = new AccountData();
            acc.copyFrom(smsAccount);
            if ("cash".equals(acc.type) || "debt".equals(acc.type))
                acc.syncIds = null;
            mAccounts.put(smsAccountId, acc);
            if (acc.company != null) {
                findAccountsSms(acc, instrument);
                if (acc.account != null)
                    account = mAccountsAdded.get(acc.account.id);
                else
                    account = null;
                // The matched user account may already be bound under another key. That earlier
                // AccountData is then reused and cached under this SMS key too, so both keys share
                // one object and no dialog appears.
                if (account != null) {
                    mAccounts.put(smsAccountId, account);
                    return account;
                }
                if (acc.account == null)
                    requestAccountFromUser(acc);
                // The entry being recorded carries no balance or available amount.
                acc.balance = null;
                acc.available = null;
                if (acc.account != null)
                    mAccountsAdded.put(acc.account.id, acc);
                else
                    mAccountsSkipped.put(smsAccountId, acc);
            } else
                findAccounts(acc);
            account = acc;
        }
        return account;
    }

    /**
     * Inverts mAccounts into a map from user account id to bank key for bound entries. When two
     * keys share one user account, the key iterated last wins, and HashMap order is unspecified.
     */
    HashMap<String, String> getAccountsMapping() {
        HashMap<String, String> mapping = new HashMap<>();
        for (String bankId : mAccounts.keySet()) {
            AccountData data = mAccounts.get(bankId);
            if (data.account != null)
                mapping.put(data.account.id, bankId);
        }
        return mapping;
    }

    /**
     * Without an interactor, clearing the binding makes callers treat the account as skipped.
     * Otherwise a proposal copy is built with no id and an owner set to the user's parent, or the
     * user when there is none. Missing values are filled with defaults: type ccard, the manifest
     * company, the user's currency and zero balances. The listener writes the outcome into
     * data.account. Callers read data.account as soon as this returns.
     */
    public void requestAccountFromUser(final AccountData data) throws Exception {
        if (mInteractor == null)
            data.account = null;
        else {
            AccountData account = new AccountData(data);
            final User user = SessionCache.getUser();
            assert (user != null);
            account.id = null;
            account.user = user.parent == null ? user.lid : user.parent;
            // The set is shared, not copied, so the dialog sees the candidates collected by
            // findAccounts.
            account.accounts = data.accounts;
            if (account.type == null)
                account.type = "ccard";
            if (account.company == null && mManifest != null)
                account.company = mManifest.company;
            if (account.instrument == null)
                account.instrument = user.currency;
            if (account.startBalance == null)
                account.startBalance = BigDecimal.ZERO;
            if (account.balance == null)
                account.balance = BigDecimal.ZERO;
            mInteractor.handleAccount(account, new PluginAccountsDialogFragment.OnDialogResponseListener() {
                @Override
                public void onAddAccount(Account account) {
                    data.account = account;
                    data.account.markPendingInsert();
                }

                @Override
                public void onLinkAccount(Account account) {
                    data.account = account;
                    data.account.clearFlags();
                }

                @Override
                public void onSkipAccount() {
                    data.account = null;
                }
            });
        }
    }

    /**
     * Considers user accounts with the same company and instrument; a null on the data side
     * matches any. When both sides have sync ids, a shared id binds a non-archived account at
     * once, and the first archived one becomes a fallback. Type-matching accounts that are not
     * already added become candidates. The archived fallback wins over candidates. Without it,
     * accounts is replaced, possibly by an empty set.
     */
    public void findAccounts(AccountData account) {
        Account archived = null;
        HashSet<String> accounts = new HashSet<>();

        // Mapping ccard to checking on both sides makes card and checking accounts compare equal.
        String type = account.type == null ? null :
                "ccard".equals(account.type) ? "checking" : account.type;
        for (Account acc : getUserAccounts()) {
            if ((account.company == null || account.company.equals(acc.company)) &&
                    (account.instrument == null || account.instrument.equals(acc.instrument))) {
                if ((account.syncIds != null) && (acc.syncIds != null)) {
                    // The continue also skips the candidate step below, but only when both sides
                    // have sync ids.
                    if (acc.isOfType("debt") || acc.isOfType("cash"))
                        continue;
                    for (String syncID : (Set<String>) acc.syncIds)
                        if (account.syncIds.contains(syncID)) {
                            if (acc.archive == null || !acc.archive) {
                                account.account = acc;
                                return;
                            } else if (archived == null) {
                                archived = acc;
                                // The break only ends this account's sync-id loop, so the archived
                                // account can still be added as a candidate.
                                break;
                            }
                        }
                }
                String _type = acc.type == null ? null :
                        "ccard".equals(acc.type) ? "checking" : acc.type;
                if (type == null || type.equals(_type))
                    if (!mAccountsAdded.containsKey(acc.id))
                        accounts.add(acc.id);
            }
        }
        // Binding to the archived account leaves the earlier accounts set untouched.
        if (archived != null)
            account.account = archived;
        else
            account.accounts = accounts;
    }

    public Collection<Account> getUserAccounts() {
        return SessionCache.getAccounts().values();
    }

    @NonNull
    public AccountData parseAccountData(JSValue accountValue) throws Exception {

        AccountData account;
        if (accountValue == null)
            account = new AccountData();
        else {
            JSObject jsAccount = accountValue instanceof JSObject ?
                    (JSObject) accountValue : accountValue.toObject();
            String accountId = jsonGet(String.class, jsAccount, "id");
            if (accountId == null || accountId.length() == 0)
                throw new Exception("[AID] Account should have id");
            account = new AccountData();
            account.id = accountId;
            account.title = jsonGet(String.class, jsAccount, "title");
            account.type = jsonGet(String.class, jsAccount, "type");
            account.balance = jsonGet(BigDecimal.class, jsAccount, "balance");
            account.startBalance = jsonGet(BigDecimal.class, jsAccount, "startBalance");
            account.creditLimit = jsonGet(BigDecimal.class, jsAccount, "creditLimit");

            if (account.title == null || account.title.length() == 0)
                throw new Exception("[ATI] Account " + accountId + " should have title");

            if ("card".equals(account.type))
                account.type = "ccard";
            else if ("credit".equals(account.type))
                account.type = "loan";
            else if (account.type != null && account.type.length() > 0 &&
                    !"ccard".equals(account.type) && !"loan".equals(account.type) &&
                    !"checking".equals(account.type) && !"deposit".equals(account.type))
                throw new Exception("[ATY] Account " + accountId +
                        " should have type 'card', 'checking', 'loan' or 'deposit'");
            if (account.type == null || account.type.length() == 0)
                account.type = "ccard";
            // Any failure inside parseSyncId, such as a number or object, is rethrown with the ASY
            // code.
            try {
                account.syncIds = parseSyncId(jsAccount);
            } catch (Exception ex) {
                throw new Exception("[ASY] Wrong syncID in account " + accountId + ". It should be string or string array");
            }
            if (account.syncIds == null || account.syncIds.size() == 0)
                throw new Exception("[ASY] Account " + accountId + " should have syncID");
            Company company = parseAccountCompany(jsAccount);
            Instrument instrument = parseInstrument(jsAccount, "instrument");
            account.company = company != null ? company.lid : null;
            account.instrument = instrument != null ? instrument.lid : null;

            // Loans and deposits need percent, startDate, capitalization, a non-zero endDateOffset
            // with its interval, and payoffStep. payoffInterval must be present exactly when
            // payoffStep is positive, so payoffStep 0 with any interval throws ADE.
            if ("loan".equals(account.type) || "deposit".equals(account.type)) {
                account.startDate = ZenDate.getDayWithOffset(jsonGet(Date.class, jsAccount, "startDate"), 0, true);
                account.capitalization = jsonGet(Boolean.class, jsAccount, "capitalization");
                account.endDateOffset = jsonGet(Integer.class, jsAccount, "endDateOffset");
                account.endDateOffsetInterval = ZenDate.getInterval(jsonGet(String.class, jsAccount, "endDateOffsetInterval"));
                account.payoffStep = jsonGet(Integer.class, jsAccount, "payoffStep");
                account.payoffInterval = ZenDate.getInterval(jsonGet(String.class, jsAccount, "payoffInterval"));
                account.percent = jsonGet(Float.class, jsAccount, "percent");

                if (account.percent == null ||
                        account.startDate == null ||
                        account.capitalization == null ||
                        account.endDateOffset == null || account.endDateOffset == 0 ||
                        account.endDateOffsetInterval == null ||
                        account.payoffStep == null ||
                        (account.payoffStep > 0 && account.payoffInterval == null) ||
                        (account.payoffStep <= 0 && account.payoffInterval != null))
                    throw new Exception("[ADE] Wrong account " + accountId + " deposit or loan parameters");

            }
        }
        return account;
    }

    @Nullable
    /*package*/ Set<String> parseSyncId(JSObject jsAccount) throws Exception {
        Set<String> syncIDs = null;
        if (!isEmpty(jsAccount, "syncID")) {
            JSValue jsSyncID = jsAccount.property("syncID");
            syncIDs = new LinkedHashSet<>();
            if (jsSyncID.isString()) {
                String syncID = ZenUtils.collapseWhitespaces(jsSyncID.toString());
                if (syncID != null && syncID.length() > 0)
                    syncIDs.add(syncID);
                close(jsSyncID);
            } else if (jsSyncID.isArray()) {
                JSBaseArray<JSValue> arr = jsSyncID.toJSArray();

                for (JSValue item : arr) {
                    String sid = ZenUtils.collapseWhitespaces(item.toString());
                    if (sid != null && sid.length() > 0)
                        syncIDs.add(sid);
                    close(item);
                }
                close(arr);
                close(jsSyncID);
            } else {
                close(jsSyncID);
                // The value is closed before throwing, so it is released on this path too.
                throw new Exception("Wrong syncID object");
            }
            if (syncIDs.size() <= 0)
                syncIDs = null;
        }
        return syncIDs;
    }

    @Nullable
    public Instrument parseInstrument(JSObject jsAccount, String label) {
        Instrument instrument;
        if (isEmpty(jsAccount, label))
            instrument = null;
        else {
            String instrumentS = collapseWhitespaces(jsonGet(String.class, jsAccount, label));
            instrument = findInstrument(instrumentS);
        }
        return instrument;
    }

    @Nullable
    public Instrument findInstrument(@Nullable String data) {
        return findInstrument(data, false);
    }

    @Nullable
    public Instrument findInstrument(@Nullable String data, boolean skipAlias) {
        Instrument instrument;
        if (data == null)
            instrument = null;
        else {
            instrument = mInstruments.get(data);
            // A cached miss marker is reported as null and not queried again.
            if (instrument != null && FAKE_UUID.equals(instrument.id))
                instrument = null;
            else if (instrument == null) {
                if (skipAlias) {
                    ArrayList<Instrument> instruments = ObjectTable.findAll(Instrument.class, "shortTitle = ? COLLATE NOCASE", new String[]{data}, null, 2);
                    instrument = instruments != null && instruments.size() == 1 ? instruments.get(0) : null;
                } else
                    instrument = (Instrument) ObjectTable.fetchFirst(Instrument.class, "shortTitle = ? COLLATE NOCASE", new String[]{data});
                if (instrument == null) {
                    instrument = new Instrument();
                    instrument.id = FAKE_UUID;
                }
                mInstruments.put(data, instrument);
            }
        }
        return instrument;
    }

    @Nullable
    public Company parseAccountCompany(JSObject jsAccount) {
        Company company;
        if (isEmpty(jsAccount, "company"))
            company = null;
        else {
            JSValue jsCompany = jsAccount.property("company");
            company = jsCompany.isNumber() ? (Company) ObjectTable.fetchOne(Company.class, "id = " +
                    ZenUtils.notNull(jsonGet(Integer.class, jsAccount, "company"), 0)) :
                    (Company) ObjectTable.fetchFirst(Company.class, "title = ?",
                    new String[]{jsonGet(String.class, jsAccount, "company")});
            close(jsCompany);
        }
        return company;
    }

    /**
     * Parses lowercased "key#instrument#syncIDs". For example "CCard#USD#1234" gives type ccard,
     * instrument text "usd" and sync ids from "1234". A key that is not a known type becomes the
     * id, and text without "#" is all key. In "cash#", nothing follows the "#", so the instrument
     * stays null.
     */
    public AccountData parseAccountData(String value) {
        String text = value.toLowerCase();
        String instrument = null;
        AccountData account = new AccountData();
        int pos = text.indexOf("#");
        if (pos >= 0) {
            String key = text.substring(0, pos);
            if (pos + 1 < text.length()) {
                int pos2 = text.indexOf("#", pos + 1);
                if (pos2 >= 0) {
                    instrument = text.substring(pos + 1, pos2);
                    if (pos2 + 1 < text.length())
                        account.setSyncIds(text.substring(pos2 + 1));
                } else
                    instrument = text.substring(pos + 1);
            }
            text = key;
        }
        // Whitespace is collapsed only after splitting, so only the key part is collapsed here.
        text = ZenUtils.collapseWhitespaces(text);
        switch (text) {
            case "checking":
            case "deposit":
            case "loan":
            case "emoney":
            case "cash":
            case "ccard":
                account.type = text;
                break;
            default:
                account.id = text;
                break;
        }
        // The instrument text is already lowercased, so its cache entry differs from an uppercase
        // spelling of the same title.
        Instrument inst = findInstrument(instrument);
        if (inst != null)
            account.instrument = inst.lid;
        return account;
    }

    @Nullable
    public Instrument getInstrument(Long instrument) {
        return SessionCache.getInstrument(instrument);
    }


    /**
     * Returns the live map, so changes made by callers change this parser's state.
     */
    HashMap<String, AccountData> getAddedAccounts() {
        return mAccountsAdded;
    }

    public AccountData getAddedAccount(String accountId) {
        return mAccountsAdded.get(accountId);
    }

    public void putAccount(String accountId, AccountData accountData) {
        mAccounts.put(accountId, accountData);
    }

    public void putAddedAccount(String accountId, AccountData accountData) {
        mAccountsAdded.put(accountId, accountData);
    }

    /**
     * An entry stored with a null value counts as not skipped.
     */
    public boolean isSkipped(String accountId) {
        return mAccountsSkipped.get(accountId) != null;
    }

    /*package*/ void putSkipped(String accountID, Account account) {
        mAccountsSkipped.put(accountID, account);
    }

    public HashMap<String, Account> getSkippedAccounts() {
        return mAccountsSkipped;
    }

    boolean hasAddedAccounts() {
        return mAccountsAdded.size() > 0;
    }

    /**
     * The pool is session accounts plus new user accounts already bound by this parser. Archived
     * accounts are dropped. The rest are kept if they share the company, or have no company and
     * are not cash or debt. Among same-company accounts, scheduled matches are all of them when
     * there is no SMS sync id, else those whose sync ids contain it ignoring case. The best
     * scheduled match is bound; otherwise every suggested id is added to data.accounts.
     */
    public void findAccountsSms(AccountData data, Long instrument) {
        final Long role = getUserRole();
        // The comparator puts higher levels first, so checking (4) sorts before ccard (3). Types
        // not listed get 6 and sort before all listed ones.
        final Map<String, Integer> typeLevel = new HashMap<String, Integer>(){ { put("loan", 1); put("deposit", 2); } };
        typeLevel.put("ccard", 3);
        typeLevel.put("checking", 4);
        typeLevel.put("emoney", 5);
        // Only the first sync id counts, and the literal text "null" is treated as absent.
        String syncID = data.syncIds != null && data.syncIds.size() > 0 ? (String) data.syncIds.iterator().next() : null;
        if (syncID == null || syncID.equals("null"))
            syncID = null;
        ArrayList<Account> pscheduledAccounts = null;
        ArrayList<Account> suggestedAccounts = new ArrayList<>();
        ArrayList<Account> accounts = new ArrayList<>();
        accounts.addAll(getUserAccounts());
        for (AccountData account : mAccountsAdded.values())
            if (account.account.isNew())
                accounts.add(account.account);
        for (Account account : accounts) {
            // A null archive flag counts as not archived.
            if (account.archive != null && account.archive)
                continue;
            if ((account.company == null || account.company.equals(data.company)) &&
                    (account.company != null || !(account.type.equals("cash") || account.type.equals("debt")))) {
                // This writes into the shared user account object, so the comparator can unbox
                // enableSMS.
                if (account.enableSMS == null)
                    account.enableSMS = false;
                if (account.company != null) {
                    if (syncID == null){// without an sms syncID every account of the company matches
                        if (pscheduledAccounts == null)
                            pscheduledAccounts = new ArrayList<>();
                        pscheduledAccounts.add(account);
                    } else {
                        // The inner loop does not stop at the first hit, so an account is added
                        // once per matching sync id.
                        if (account.syncIds != null && account.syncIds.size() > 0)
                            for (String id : (Set<String>) account.syncIds)
                                if (ZenUtils.containsIgnoreCase(id, syncID)) {
                                    if (pscheduledAccounts == null)
                                        pscheduledAccounts = new ArrayList<>();
                                    pscheduledAccounts.add(account);
                                }
                    }

                }
                // Suggestions include accounts without a company and every same-company account,
                // whether or not its sync id matched.
                suggestedAccounts.add(account);
            }
        }

        // Order: SMS-enabled accounts first, then those in the hinted instrument, then those whose
        // role is null or equals the user's lid, then higher type level. Remaining ties keep list
        // order, because the sort is stable.
        Comparator<Account> comparator = (a1, a2) -> {
            if (a1.enableSMS && !a2.enableSMS)
                return -1;
            else if (!a1.enableSMS && a2.enableSMS)
                return 1;

            if (instrument != null) {
                if (a1.instrument.equals(instrument) && !a2.instrument.equals(instrument))
                    return -1;
                else if (!a1.instrument.equals(instrument) && a2.instrument.equals(instrument))
                    return 1;
            }

            boolean a1matchRole = a1.role == null || a1.role.equals(role);
            boolean a2matchRole = a2.role == null || a2.role.equals(role);
            if (a1matchRole && !a2matchRole)
                return -1;
            else if (!a1matchRole && a2matchRole)
                return 1;

            int a1type = typeLevel.get(a1.type) != null ? typeLevel.get(a1.type) : 6;
            int a2type = typeLevel.get(a2.type) != null ? typeLevel.get(a2.type) : 6;

            if (a1type > a2type)
                return -1;
            else if (a1type < a2type)
                return 1;

            return 0;
        };

        if (suggestedAccounts.size() > 0)
            Collections.sort(suggestedAccounts, comparator);
        if (pscheduledAccounts != null && pscheduledAccounts.size() > 1)
            Collections.sort(pscheduledAccounts, comparator);
        // Any scheduled match wins, and the suggestions are then ignored.
        if (pscheduledAccounts != null && pscheduledAccounts.size() > 0) {
            data.account = pscheduledAccounts.get(0);
        } else
            for (Account account : suggestedAccounts)
                data.accounts.add(account.id);

    }

    /**
     * Uses the first sync id in insertion order. Null parts print as "null", for example
     * "4-2-null".
     */
    String createSmsAccountId(AccountData data) {
        String syncID = data.syncIds != null && data.syncIds.size() > 0 ? (String) data.syncIds.iterator().next() : null;
        return String.format("%s-%s-%s",
                data.company,
                data.instrument,
                syncID);
    }

    String createSmsTransferAccountId(AccountData accountData) {
        return String.format("%s-%s",
                accountData.type,
                accountData.instrument);
    }

    /**
     * Roles of candidate accounts are compared against this lid in findAccountsSms.
     */
    Long getUserRole() {
        return SessionCache.getUserLid();
    }

    HashMap<String, AccountData> getAccounts() {
        return mAccounts;
    }
}
