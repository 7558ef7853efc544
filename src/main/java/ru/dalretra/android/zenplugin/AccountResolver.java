/*
 * Resolves account descriptions reported by a plugin onto accounts held in SessionCache, or has
 * new ones created. resolveAccount is the entry point: it builds a string key, returns the earlier
 * result for a repeated key, and otherwise works on a copy of the description. Descriptions with a
 * company go through collectCandidates, which ranks accounts with compareAccounts and either links
 * the best named one or asks the AccountCreator for a new one. Descriptions without a company only
 * get candidate ids from findMatchingAccount. accountsByKey and accountsById last as long as the
 * resolver, so repeated descriptions come back as the same object and linked accounts are
 * remembered.
 */
package ru.dalretra.android.zenplugin;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.domain.plugin.PluginStore;

/**
 * Класс поиска счётов плагина
 * <p/>
 * Задачи:
 * <p/>
 * - найти счёт в справочнике счетов по его значениям
 * - понять, что такого счёта не существует (и необходимо его создать)
 * <p/>
 */
public class AccountResolver {

    /** Менеджер счетов */
    private final AccountCreator accountCreator;
    /** Кэш поиска счета в рамках одной сессии */
    private final HashMap accountsByKey = new HashMap();
    /** связанные в этой сессии счета по id найденного счёта */
    private final HashMap accountsById = new HashMap();
    private final ZenPluginManifest template = null;
    private final HashMap unmatchedAccounts = new HashMap();
    /**
     * Plugin store taken once from the app component; createAccount saves instrument ids into it
     * and getInstrument loads data from it.
     */
    private final PluginStore domainContext;

    /**
     * accountCreator may be null, in which case createAccount throws as soon as an account has to
     * be created.
     */
    public AccountResolver(AccountCreator accountCreator) {
        this.accountCreator = accountCreator;
        domainContext = createDomainContext();
    }

    private PluginStore createDomainContext() {
        return DalreTra.getAppComponent().getPluginStore();
    }

    /**
     * Comparator body where a negative result puts a1 first. The keys are checked in order: SMS
     * enabled first, then accounts in the given instrument (skipped when it is null), then
     * accounts with no role or the current user's role, then the higher typeOrder value. Types
     * missing from the map get 6 and so come before every listed type. Example: two own, SMS-off
     * accounts in the same instrument typed deposit (2) and checking (4) sort checking first.
     * enableSMS is unboxed, so it must be non-null; collectCandidates sets null flags to false
     * before sorting.
     */
    private static int compareAccounts(final Long instrument, final Long user, final Map typeOrder, Account a1, Account a2) {
        if (a1.enableSMS && !a2.enableSMS)
            return -1;
        if (!a1.enableSMS && a2.enableSMS)
            return 1;

        if (instrument != null) {
            if (a1.instrument.equals(instrument) && !a2.instrument.equals(instrument))
                return -1;
            if (!a1.instrument.equals(instrument) && a2.instrument.equals(instrument))
                return 1;
        }

        boolean own1 = a1.role == null || a1.role.equals(user);
        boolean own2 = a2.role == null || a2.role.equals(user);
        if (own1 && !own2)
            return -1;
        if (!own1 && own2)
            return 1;

        int order1 = typeOrder.get(a1.type) != null ? (Integer) typeOrder.get(a1.type) : 6;
        int order2 = typeOrder.get(a2.type) != null ? (Integer) typeOrder.get(a2.type) : 6;

        if (order1 > order2)
            return -1;
        if (order1 < order2)
            return 1;

        return 0;
    }

    /** Сформировать полный ключ счёта */
    String buildFullKey(ResolvedAccount account) {
        // Key for descriptions with a company: company, instrument and the first sync id in the
        // set's iteration order. For example, company 4, instrument 2 and sync ids {1234} give
        // "4-2-1234"; without sync ids the last part prints as null.
        String extID = null;
        if (account.syncIds != null && account.syncIds.size() > 0) {
            extID = (String) account.syncIds.iterator().next();
        }
        return String.format("%s-%s-%s", account.company, account.instrument, extID);
    }

    /** Сформировать короткий ключ счёта */
    String buildShortKey(ResolvedAccount acc) {
        // Key for descriptions without a company, e.g. type ccard in instrument 2 gives "ccard-2";
        // a null part prints as null.
        return String.format("%s-%s", acc.type, acc.instrument);
    }

    /**
     * Replaces acc.candidateIds with the unlinked accounts of the same company, instrument and
     * type, where ccard and checking count as one type; a null company, instrument or type in acc
     * matches anything. With stopOnSync set, an unarchived account sharing a sync id ends the
     * search as acc.matchedAccount. The first archived one is kept as a fallback and is used only
     * when no unarchived match exists.
     */
    public void findMatchingAccount(ResolvedAccount acc, boolean stopOnSync) {
        HashSet ids = new HashSet();
        Account sync = null;
        String type = null;
        if (acc.type != null) {
            // Credit cards are compared as checking, so either kind matches the other.
            if ("ccard".equals(acc.type)) {
                type = "checking";
            } else {
                type = acc.type;
            }
        }
        accounts:
        for (Account a : (Collection<Account>) getAllAccounts()) {
            if (acc.company != null && !acc.company.equals(a.company))
                continue;
            if (acc.instrument != null && !acc.instrument.equals(a.instrument))
                continue;
            boolean create = true;
            // Sync ids are compared only when both sides have them; otherwise the account goes
            // straight to the type filter.
            if (acc.syncIds != null && a.syncIds != null) {
                // долговые и наличные счета при наличии синхронизации не рассматриваем
                if (a.isOfType("debt") || a.isOfType("cash"))
                    continue;
                for (String extID : (Set<String>) a.syncIds) {
                    if (acc.syncIds.contains(extID)) {
                        if (stopOnSync) {
                            if (a.archive != null && a.archive) {
                                if (sync == null)
                                    sync = a;
                                // Archived sync match: keep the first one as the fallback and move
                                // to the next account without making it a candidate.
                                continue accounts;
                            }
                            acc.matchedAccount = a;
                            return;
                        }
                        // Without stopOnSync a sync match does not end the search; create stays
                        // false, which leaves type2 null below.
                        create = false;
                        break;
                    }
                }
            }

            // type2 stays null for a sync-matched account, so the type filter drops that account
            // whenever acc has a type.
            String type2 = null;
            if (create && a.type != null) {
                if ("ccard".equals(a.type)) {
                    type2 = "checking";
                } else {
                    type2 = a.type;
                }
            }

            if (type != null && !type.equals(type2)) {
                continue;
            }
            // не подходим уже связанным счетам
            boolean skip = accountsById.containsKey(a.id);
            if (skip)
                continue;

            // добавляем кандидата
            ids.add(a.id);
        }

        // sync is set only when stopOnSync is true, so the call from resolveAccount always ends
        // with a new candidate set.
        if (sync != null) {
            acc.matchedAccount = sync;
        } else {
            acc.candidateIds = ids;
        }
    }

    /**
     * Links acc to the best account of its company, or else collects ranked candidates. The pool
     * is every SessionCache account plus the still new accounts linked in this session. Archived
     * accounts, accounts of another company and company-less cash or debt accounts are dropped.
     * Without a sync id every same-company account counts as named; with one, only those whose
     * sync ids match it through ZenUtils.containsIgnoreCase. The top named account after sorting
     * becomes the match; if there is none, every kept account id is added to the existing
     * candidateIds.
     */
    public void collectCandidates(ResolvedAccount acc, Long defaultInstrument) {
        Long user = getCurrentUserId();
        final Map typeOrder = new HashMap();
        typeOrder.put("loan", 1);
        typeOrder.put("deposit", 2);
        typeOrder.put("ccard", 3);
        typeOrder.put("checking", 4);
        typeOrder.put("emoney", 5);

        // Only the first sync id is used, and the literal text null counts as no id.
        String extID = null;
        if (acc.syncIds != null && acc.syncIds.size() > 0) {
            extID = (String) acc.syncIds.iterator().next();
        }
        if (extID != null && extID.equals("null")) {
            extID = null;
        }
        List<Account> named = null;
        List<Account> other = new ArrayList<>();
        // счета из БД и ещё не сохранённые связанные счета
        Collection allAccounts = new ArrayList();
        allAccounts.addAll(getAllAccounts());
        // Linked accounts that are still new are not in SessionCache, so they are added here to
        // stay matchable; resolveAccount then finds them in accountsById and reuses the linked
        // object.
        for (ResolvedAccount resolvedAccount : ((HashMap<String, ResolvedAccount>) accountsById).values())
            if (resolvedAccount.matchedAccount.isNew())
                allAccounts.add(resolvedAccount.matchedAccount);

        for (Account a : (ArrayList<Account>) allAccounts) {
            if (a.archive != null && a.archive)
                continue;
            // исключаемые компании
            if (a.company != null && !a.company.equals(acc.company) ||
                    a.company == null &&
                            (a.type.equals("cash") || a.type.equals("debt")))
                continue;

            // Writes false into the account object itself so compareAccounts can unbox the flag.
            if (a.enableSMS == null) {
                a.enableSMS = false;
            }
            if (a.company != null) {
                if (extID == null) {
                    if (named == null)
                        named = new ArrayList();
                    named.add(a);
                } else {
                    if (a.syncIds != null && a.syncIds.size() > 0) {
                        for (String extID2 : (Set<String>) a.syncIds) {
                            if (ZenUtils.containsIgnoreCase(extID2, extID)) {
                                if (named == null) {
                                    named = new ArrayList();
                                }
                                named.add(a);
                            }
                        }
                    }
                }
            }
            // Every kept account, named or not, is also a fallback candidate.
            other.add(a);
        }

        Comparator comparator = (a1, a2) -> compareAccounts(defaultInstrument, user, typeOrder, (Account) a1, (Account) a2);

        if (other.size() > 0)
            Collections.sort(other, comparator);

        if (named != null && named.size() > 1)
            Collections.sort(named, comparator);

        // выбираем именованый счет в приоритете
        if (named != null && named.size() > 0) {
            acc.matchedAccount = named.get(0);
        } else {
            for (Account a : other)
                acc.candidateIds.add(a.id);
        }
    }

    /**
     * Loads the stored data for an instrument short title and turns its id into a SessionCache
     * instrument. A null title or no stored data gives null, and a non-numeric id makes
     * Long.parseLong throw NumberFormatException.
     */
    public Instrument getInstrument(String instrumentShortTitle) {
        if (instrumentShortTitle == null) {
            return null;
        }
        Instrument instrument = null;
        ManagedObject result = domainContext.loadAccountData(instrumentShortTitle);
        if (result != null) {
            instrument = findInstrument(Long.parseLong(result.getId()));
        }
        return instrument;
    }

    public ResolvedAccount getCachedAccount(String template) {
        return (ResolvedAccount) accountsById.get(template);
    }

    /**
     * Returns the live map, so changes made by the caller affect later resolution.
     */
    HashMap getLinkedAccounts() {
        return accountsById;
    }

    public Instrument findInstrument(Long currencyId) {
        return SessionCache.getInstrument(currencyId);
    }

    public Collection getAllAccounts() {
        return SessionCache.getAccounts().values();
    }

    Long getCurrentUserId() {
        return SessionCache.getUserLid();
    }

    boolean hasLinkedAccounts() {
        return accountsById.size() > 0;
    }

    /**
     * Returns the cached result for a repeated key, so callers may receive the same object; each
     * new key gets a copy of acc, and the caller's object is left untouched. Throws when an
     * account must be created but no AccountCreator was given.
     */
    public ResolvedAccount resolveAccount(ResolvedAccount acc, Long defaultInstrument) throws Exception {
        String hash;
        if (acc.company != null) {
            hash = buildFullKey(acc);
        } else {
            hash = buildShortKey(acc);
        }

        ResolvedAccount cached = (ResolvedAccount) accountsByKey.get(hash);
        if (cached != null) {
            return cached;
        }
        // клонируем аккаунт для нового кэша
        ResolvedAccount clone = new ResolvedAccount();
        clone.copyFrom(acc);
        // Cash and debt copies lose their sync ids after the key is built, so they match by
        // company, instrument and type alone.
        if ("cash".equals(clone.type) || "debt".equals(clone.type))
            clone.syncIds = null;
        // Stored before the search, so the key stays cached even if the search or creation below
        // throws.
        accountsByKey.put(hash, clone);
        if (clone.company != null) {
            collectCandidates(clone, defaultInstrument);
            // If the chosen account is already linked under another key, that earlier object is
            // reused and this key is pointed to it.
            ResolvedAccount found = clone.matchedAccount != null ? (ResolvedAccount) accountsById.get(clone.matchedAccount.id) : null;
            if (found != null) {
                accountsByKey.put(hash, found);
                return found;
            } else {
                // matchedAccount is set only through the creator's listener, so it is non-null
                // below only if a selection or save was reported before createAccount returned; a
                // skip leaves it null.
                if (clone.matchedAccount == null) {
                    // создаем новый счет
                    createAccount(clone);
                }
                // сбрасываем баланс
                clone.balance = null;
                clone.balance2 = null;
                // Linking by the stored account id lets later descriptions that resolve to the
                // same account reuse this object, and findMatchingAccount leaves it out of
                // candidates.
                if (clone.matchedAccount != null) {
                    // регистрируем связку в спсике известных счетов
                    accountsById.put(clone.matchedAccount.id, clone);
                } else {
                    unmatchedAccounts.put(hash, clone);
                }
            }
        } else {
            // Without a company findMatchingAccount runs without stopOnSync, so only candidate ids
            // are filled here.
            findMatchingAccount(clone, false);
        }
        return clone;
    }

    /**
     * Prefills a separate copy with defaults and hands it to the AccountCreator; the listener then
     * writes the outcome into acc, not into the copy. A selected existing account has its flags
     * cleared, and a saved new one is marked for insert with its instrument id saved in the plugin
     * store under the instrument symbol. A skip clears the link.
     */
    public void createAccount(final ResolvedAccount acc) throws Exception {
        if (accountCreator == null) {
            throw new Exception("[INU] Could not create new account");
        }
        ResolvedAccount account = new ResolvedAccount(acc);
        User u = SessionCache.getCurrentUser();
        // A null id marks the copy as a new account.
        account.id = null;
        account.user = SessionCache.getDefaultInstrumentLid();
        account.candidateIds = acc.candidateIds;
        // Missing fields get defaults: ccard type, the current user's currency and a zero start
        // balance.
        if (account.type == null) {
            account.type = "ccard";
        }
        if (account.company == null && template != null) {
            account.company = template.companyId;
        }
        if (account.instrument == null) {
            account.instrument = u.currency;
        }
        if (account.startBalance == null) {
            account.startBalance = BigDecimal.ZERO;
        }
        // Balance comes from balance2. With a credit limit that ZenUtils.isAtLeastOneHundredth
        // accepts, the limit is subtracted, e.g. balance2 50000 and limit 30000 give 20000.
        // Otherwise balance2 is used as is, and with neither value the balance is zero.
        if (account.balance == null) {
            if (account.balance2 == null) {
                account.balance = BigDecimal.ZERO;
            } else if (ZenUtils.isAtLeastOneHundredth(account.creditLimit)) {
                account.balance = account.balance2.subtract(account.creditLimit);
            } else {
                account.balance = account.balance2;
            }
        }
        // Default title is the company title plus " *" and the first sync id, e.g. title T with
        // sync id 1234 gives "T *1234".
        if (TextUtils.isEmpty(account.title)) {
            String sync = "";
            // syncIds may be null here, e.g. for cash and debt accounts.
            if (account.syncIds != null && !account.syncIds.isEmpty())
                sync = " *" + account.syncIds.iterator().next();
            account.title = account.getCompany().title + sync;
        }

        accountCreator.createAccount(account, new LinkOrCreateAccountFragment.AccountSelectionListener() {
            @Override
            public void onAccountSelected(Account account) {
                acc.matchedAccount = account;
                acc.matchedAccount.clearFlags();
            }

            @Override
            public void onAccountSaved(Account account) {
                acc.matchedAccount = account;
                acc.matchedAccount.markPendingInsert();
                domainContext.saveValue(account.getInstrument().symbol, account.instrument.toString());
            }

            @Override
            public void onSkipped() {
                acc.matchedAccount = null;
            }
        });
    }

    /**
     * Account description reported by a plugin, plus the link and candidate ids the resolver finds
     * for it.
     */
    public static class ResolvedAccount extends Account {
        public BigDecimal balance2;
        public Account matchedAccount;
        public Set candidateIds = new HashSet();
        public Date syncDate;

        /**
         * Nulls balance, start balance, credit limit and user so createAccount's null checks can
         * supply defaults for values never given.
         */
        public ResolvedAccount() {
            balance = null;
            startBalance = null;
            creditLimit = null;
            user = null;
        }

        public ResolvedAccount(Account acc) {
            super(acc);
        }

        @Override
        public void copyFrom(Account src) {
            // balance2 is taken from src only when this object has no stamp or src has a newer
            // one: own stamp 100 and src stamp 200 copy it, while a src without a stamp leaves it.
            // The lock covers only this compare-and-set, against other code locking the same
            // object.
            if (src instanceof ResolvedAccount) {
                synchronized (this) {
                    if (stamp == null || src.stamp != null && stamp < src.stamp) {
                        balance2 = ((ResolvedAccount) src).balance2;
                    }
                }
            }
            super.copyFrom(src);
        }
    }
}
