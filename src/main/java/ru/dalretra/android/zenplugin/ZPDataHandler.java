/*
 * Takes the accounts and transactions a plugin run produces, merges each incoming transaction into
 * a matching one or creates a new one, and at the end recomputes balances and saves everything in
 * one pass. Account values go straight to the account parser. Each transaction record is parsed
 * and first looked up by its bank ids and id. If that fails, it is either deferred or matched by a
 * rating over database candidates, then merged by upsertTransaction and cached in maps keyed by
 * id, direction and bank id. Cached ids are excluded from later database queries, so one stored
 * transaction is claimed at most once per side. addDeferredData must run before suggest and
 * saveResult for deferred records to be included; saveResult then adjusts balances, writes
 * corrections and saves through the shared context.
 */
package ru.dalretra.android.zenplugin;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.User;

public class ZPDataHandler implements ZenPluginDataHandler {
    /**
     * Running balance per account id, built only in saveResult. It is seeded from an account's
     * balance or start balance, then moved by each saved transaction's sums and compared with the
     * balance the bank reported.
     */
    private final HashMap<String, AccountParser.AccountData> mAccountsData = new HashMap<>();
    /**
     * Transactions keyed by non-temporary bank id. findTransactionWithId checks this map before
     * the database, so a later record with the same bank id reuses the same object.
     */
    private final HashMap<String, Transaction> mTransactionsByBankId = new HashMap<>();
    /**
     * Every cached transaction keyed by id, whatever its direction. This is the set that suggest
     * and saveResult walk, and the exclusion list used for transfer lookups.
     */
    private final HashMap<String, Transaction> mTransactions = new HashMap<>();
    /**
     * Transactions cached as income, debt or transfer, keyed by id. Their ids are excluded from
     * income and debt lookups so the same stored row is not matched again.
     */
    private final HashMap<String, Transaction> mIncTransactions = new HashMap<>();
    /**
     * Transactions cached as outcome, lend or transfer, keyed by id. Their ids are excluded from
     * outcome and lend lookups.
     */
    private final HashMap<String, Transaction> mOutTransactions = new HashMap<>();
    /**
     * Records whose hold is explicitly false and that found no match by bank id or id. They are
     * matched later, in date order, by addDeferredData.
     */
    private final ArrayList<TransactionParser.TransactionData> mTransactionsDeferred = new ArrayList<>();
    private final ZenPlugin mPlugin;

    /**
     * Last synthetic created value handed out by incrementCreated. It is null until first use.
     */
    private Long mCreated;
    private AccountParser mAccountParser;
    private TransactionParser mTransactionParser;
    /**
     * Collects every account, transaction and correction given setContext during saveResult. All
     * of them are written by the single save call at the end.
     */
    private ObjectTable.Context mContext = new ObjectTable.Context();
    /**
     * Result of the last saveResult save. It stays null until a save happens and is read by
     * getEvent and getAddedTransactionsCount.
     */
    private ObjectTable.SaveEvent mEvent;

    /**
     * Leaves the plugin and both parsers unset.
     */
    private ZPDataHandler() {
        mPlugin = null;
    }

    /**
     * Account parser only, no plugin. With no transaction parser, temporary-id lookups are
     * skipped. In saveResult, no plugin means no plugin removal and no use of parsed balances.
     */
    public ZPDataHandler(AccountParser accountParser) {
        mPlugin = null;
        mAccountParser = accountParser;
    }

    /**
     * The transaction parser is built on the same AccountParser, so transaction records resolve
     * against accounts parsed in this run. Accounts listed as skipped by the plugin are passed on
     * to the parser.
     */
    public ZPDataHandler(@NonNull ZenPlugin plugin, @Nullable ZPInteractor interactor) {
        mPlugin = plugin;
        mAccountParser = new AccountParser(plugin.manifest, interactor, plugin.getSkippedAccounts());
        mTransactionParser = new TransactionParser(plugin.manifest, mAccountParser);
    }

    public ObjectTable.SaveEvent getEvent() {
        return mEvent;
    }

    void setAccountParser(AccountParser parser) {
        mAccountParser = parser;
    }

    void setTransactionParser(TransactionParser parser) {
        mTransactionParser = parser;
    }

    HashMap<String, String> getAccountsMapping() {
        return mAccountParser.getAccountsMapping();
    }

    HashMap<String, Account> getAccountsSkipped() {
        return mAccountParser.getSkippedAccounts();
    }

    @Override
    public void addAccount(JSValue value) throws Exception {
        mAccountParser.parseAccount(value);
    }


    // Add Transaction -------------------------------------------------------------------------------------------------


    @Override
    public void addTransaction(final JSObject json) throws Exception {
        // A null result means the parser yielded nothing for this record, and nothing is added.
        final TransactionParser.TransactionData data = mTransactionParser.parseTransaction(json);

        if (data != null) {
            addTransaction(data);
            // Each side's account data date becomes ZenUtils.min of its current date and this
            // record's date. saveResult later uses that date to date the balance correction of a
            // newly inserted account.
            data.incomeAccount.date = ZenUtils.min(data.incomeAccount.date, data.date);
            data.outcomeAccount.date = ZenUtils.min(data.outcomeAccount.date, data.date);
        }
    }


    /**
     * Добавление транзакции
     */
    public void addTransaction(@NonNull Transaction transaction) {
        // A null direction makes the cache use the transaction's own type.
        addTransaction(transaction, null);
    }

    /**
     * Добавление транзакции
     */
    public void addTransaction(@NonNull Transaction transaction, MoneyObject.Direction type) {
        cacheTransaction(transaction, type == null ? transaction.getType() : type);
    }

    /**
     * Добавление транзакции на основе полученных парсингом данных
     *
     * @param data данные транзакции
     */
    public void addTransaction(@NonNull TransactionParser.TransactionData data) {
        // A record without created gets a synthetic value in createdCopy. created stays null, so
        // the exact-created tests in matching and in the SQL are not applied to an invented value.
        // createdCopy still orders deferred records and fills created on new transactions.
        if (data.created == null) {
            data.createdCopy = incrementCreated();
        }

        // Bank ids and id are tried first because they identify an operation directly. Only
        // records without such a hit go on to deferral or rating.
        Transaction transaction = findTransactionByIdWithData(data);
        if (transaction == null) {
            // A settled record (hold explicitly false) with no id hit waits until every record has
            // arrived. addDeferredData then matches such records in date order.
            if (data.hold != null && !data.hold) {
                mTransactionsDeferred.add(data);
                return;
            }

            // Falls back to the temporary id, then to the best-rated database candidate. The
            // result may be null, which makes upsertTransaction create a new transaction.
            transaction = findTransactionMatchingWithData(data);
        }

        addTransaction(data, transaction);
    }

    /**
     * Добавление транзакции на основе полученных парсингом данных
     * и найденной ранне транзакции (например найденной но Id парсинга)
     *
     * @param data данные транзакции
     */
    public void addTransaction(@NonNull final TransactionParser.TransactionData data, @Nullable final Transaction transaction) {
        // если транзакция была удалена -> отмена
        if (transaction != null && "deleted".equals(transaction.state)) {
            // The deleted transaction is cached unchanged under this record's direction. Its id is
            // then excluded from further lookups, and saveResult skips it, so the record is
            // absorbed and not imported again.
            addTransaction(transaction, data.direction);
            return;
        }

        // пробуем определить корректный счет при переводе
        restoreTransferIfPossible(data);

        // Добавление или создание транзакции
        Transaction tr = upsertTransaction(transaction, data);
        if (tr != null) {
            addTransaction(tr, data.direction);
        }
    }


    @Override
    public void addDeferredData() {
        // Sorts by date, then by created or createdCopy. If either created value is null the pair
        // compares equal, and the stable sort keeps their arrival order.
        Collections.sort(mTransactionsDeferred, (data1, data2) -> {
            int res = data1.date.compareTo(data2.date);
            if (res == 0) {
                Long created1 = ZenUtils.notNull(data1.created, data1.createdCopy);
                Long created2 = ZenUtils.notNull(data2.created, data2.createdCopy);
                if (created1 != null && created2 != null) {
                    res = created1.compareTo(created2);
                }
            }
            return res;
        });

        // Records are processed oldest first. Each processed record's transaction is cached, and
        // its id is excluded from the next record's query, so earlier records claim candidates
        // first. The id lookup is not repeated because it already failed in addTransaction.
        for (TransactionParser.TransactionData data : mTransactionsDeferred) {
            addTransaction(data, findTransactionMatchingWithData(data));
        }
    }

    /**
     * Tries incomeBankID, then outcomeBankID, then data.id. data.id is only tried when it differs
     * from both bank ids, so the same lookup is not repeated.
     */
    private Transaction findTransactionByIdWithData(TransactionParser.TransactionData data) {
        Transaction transaction = null;

        if (data.incomeBankID != null) {
            transaction = findTransactionWithId(data.incomeBankID, data);
        }

        if (transaction == null && data.outcomeBankID != null) {
            transaction = findTransactionWithId(data.outcomeBankID, data);
        }

        if ((transaction == null) && (data.id != null) && !data.id.equals(data.incomeBankID) && !data.id.equals(data.outcomeBankID)) {
            transaction = findTransactionWithId(data.id, data);
        }

        return transaction;
    }

    /**
     * The parser's temporary id is tried only when a transaction parser exists. Otherwise the
     * best-rated database candidate is used, or null when there is none.
     */
    private Transaction findTransactionMatchingWithData(TransactionParser.TransactionData data) {
        Transaction transaction = null;

        if (mTransactionParser != null) {
            transaction = findTransactionWithId(mTransactionParser.getTransactionTempId(data), data);
        }

        if (transaction == null) {
            transaction = findTransactionWithData(data, findAllTransactionsWithData(data, data.direction));
        }

        return transaction;
    }

    /**
     * если перевод, то можно попробовать определить
     * дефолтный счет, для списания/зачисления денег
     */
    private void restoreTransferIfPossible(TransactionParser.TransactionData data) {
        // Returns unless some side has no resolved account and more than one candidate account.
        // For example, income account null with candidates {A, B} continues; a resolved account or
        // a single candidate returns at once.
        if (!(((data.incomeAccount.account == null) && (data.incomeAccount.accounts.size() > 1))
                || ((data.outcomeAccount.account == null) && (data.outcomeAccount.accounts.size() > 1)))) {
            return;
        }

        // When the income side is unresolved it is the one narrowed, even if the outcome side is
        // unresolved too.
        final String type = (data.incomeAccount.account == null) ? data.incomeAccount.type : data.outcomeAccount.type;
        final Set<String> accounts = (data.incomeAccount.account == null) ? data.incomeAccount.accounts : data.outcomeAccount.accounts;

        // Only cash-typed sides are narrowed; other types keep all their candidates.
        if ("cash".equals(type)) {
            // The profile's default account wins whenever it is among the candidates.
            final Account mainAccount = getAccount(Profile.getDefaultAccountId());
            if ((mainAccount != null) && accounts.contains(mainAccount.id)) {
                if (data.incomeAccount.account == null) {
                    data.incomeAccount.accounts.clear();
                    data.incomeAccount.accounts.add(mainAccount.id);
                } else {
                    data.outcomeAccount.accounts.clear();
                    data.outcomeAccount.accounts.add(mainAccount.id);
                }
                return;
            }

            // ищем единственный подходящий счет
            String serialId = null;
            // Looks for exactly one non-archived candidate whose role is null or the current role.
            // A second eligible candidate resets the result to null and ends the loop, so {A, B}
            // both eligible gives null.
            for (String accountId : accounts) {
                final Account account = getAccount(accountId);
                if ((account != null) && !account.isArchived()) {
                    if ((account.role != null) && !account.role.equals(Profile.getRoleId())) {
                        continue;
                    }
                    if (serialId != null) {
                        serialId = null;
                        break;
                    }
                    serialId = account.id;
                }
            }

            // не нашли, ищем/создаем технический
            if (serialId == null) {
                // Uses the unresolved side's own instrument if known, otherwise the instrument of
                // the resolved account on the opposite side.
                final Long instrument = (data.incomeAccount.account == null)
                        ? ((data.incomeAccount.instrument != null) ? data.incomeAccount.instrument : data.outcomeAccount.account.instrument)
                        : ((data.outcomeAccount.instrument != null) ? data.outcomeAccount.instrument : data.incomeAccount.account.instrument);
                // Asks for a transfer account for the resolved side's account id, the type and the
                // instrument. The flag says whether the resolved side is income. A null result
                // leaves the candidates untouched.
                final Account account = Account.getTransferAccount(
                        (data.incomeAccount.account != null) ? data.incomeAccount.account.id : data.outcomeAccount.account.id,
                        data.incomeAccount.account != null,
                        type,
                        instrument);
                if (account != null) {
                    serialId = account.id;
                }
            }

            // нашли, можно откорректировать счета и продолжить парсинг
            if (serialId != null) {
                // Reducing the candidates to one cash account lets upsertTransaction pick it as
                // that side's account.
                if (data.incomeAccount.account == null) {
                    data.incomeAccount.accounts.clear();
                    data.incomeAccount.accounts.add(serialId);
                } else {
                    data.outcomeAccount.accounts.clear();
                    data.outcomeAccount.accounts.add(serialId);
                }
            }
        }
    }

    @Nullable
    private Account getAccount(String id) {
        AccountParser.AccountData ad = mAccountParser.getAddedAccount(id);
        Account account = (ad != null) ? ad.account : null;
        return (account != null) ? account : Profile.getAccount(id);
    }


    // find transactions by data ---------------------------------------------------------------------------------------


    /**
     * Поиск транзакции в бд соответствующей данным парсинга
     *
     * @param data данные транзакции
     * @return транзакция
     */
    @Nullable
    public Transaction findTransaction(TransactionParser.TransactionData data) {
        // Same lookup order as addTransaction, but nothing is deferred or cached, so calling it
        // changes no handler state.
        Transaction transaction = findTransactionByIdWithData(data);

        if (transaction == null) {
            transaction = findTransactionMatchingWithData(data);
        }

        return transaction;
    }


    /**
     * Поиск транзакции из списка transactions соответствующей данным парсинга
     *
     * @param data         данные транзакции
     * @param transactions список транзакций при соответствии которым будет возвращена транзакция
     * @return транзакция
     */
    private Transaction findTransactionWithData(
            TransactionParser.TransactionData data,
            @Nullable ArrayList<Transaction> transactions) {
        // A null list (query failure) and an empty list both mean no match.
        if ((transactions == null) || (transactions.size() == 0)) {
            return null;
        }

        int rating = -1;
        Transaction transaction = null;

        for (Transaction tr : transactions) {
            // Skips the candidate when, on the same side, both record and candidate carry bank ids
            // that are non-empty, do not start with '[' and differ. Such ids name different
            // operations. && binds tighter than ||, so the income and outcome tests are
            // alternatives.
            if (isSmsId(data.incomeBankID) && isSmsId(tr.incomeBankID) && !data.incomeBankID.equals(tr.incomeBankID)
                    || (isSmsId(data.outcomeBankID) && isSmsId(tr.outcomeBankID) && !data.outcomeBankID.equals(tr.outcomeBankID))) {
                continue;
            }

            // Stored accounts come from the profile only. A candidate whose accounts it cannot
            // load is skipped.
            Account _incAccount = Profile.getAccount(tr.incomeAccount);
            Account _outAccount = Profile.getAccount(tr.outcomeAccount);
            // A candidate whose accounts cannot be loaded is skipped.
            if ((_incAccount == null) || (_outAccount == null)) {
                continue;
            }

            // Account score: 2 per side whose stored account equals the record's resolved account
            // or is one of its candidates. A candidate sharing no account with the record scores 0
            // and is dropped.
            int ratingAcc = 0;
            int ratingSum = 0;

            String incAccountId = (data.incomeAccount.account != null) ? data.incomeAccount.account.id : "";
            String outAccountId = (data.outcomeAccount.account != null) ? data.outcomeAccount.account.id : "";

            if (outAccountId.equals(tr.outcomeAccount)
                    || data.outcomeAccount.accounts.contains(tr.outcomeAccount)) {
                ratingAcc += 2;
            }
            if (incAccountId.equals(tr.incomeAccount)
                    || data.incomeAccount.accounts.contains(tr.incomeAccount)) {
                ratingAcc += 2;
            }
            if (ratingAcc == 0) {
                continue;
            }

            // An empty Account is used for an unresolved side. The instrument tests below also
            // accept a match through checkInstrument on that side's candidates.
            Account incAccount = (data.incomeAccount.account != null) ? data.incomeAccount.account : new Account();
            Account outAccount = (data.outcomeAccount.account != null) ? data.outcomeAccount.account : new Account();


            // Outcome amount score, first hit wins. Equal positive operation amounts in the same
            // operation instrument give 2. Otherwise, with no usable operation amount, equal
            // account-currency outcome plus matching instrument gives 2. A record operation amount
            // in the candidate's income-account instrument equal to the candidate's income gives
            // 1.
            if ((tr.opOutcomeInstrument != null) && tr.opOutcomeInstrument.equals(data.opOutcomeInstrument)
                    && (tr.opOutcome != null) && (tr.opOutcome.signum() > 0)
                    && (tr.opOutcome.compareTo(data.opOutcome) == 0)) {
                ratingSum += 2;
            } else if (((data.opOutcome == null) || (tr.opOutcome == null) || (tr.opOutcome.signum() == 0))
                    && (data.outcome.compareTo(tr.outcome) == 0)
                    && (_outAccount.instrument.equals(outAccount.instrument)
                    || checkInstrument(data.outcomeAccount.accounts, _outAccount.instrument))) {
                ratingSum += 2;
            } else if ((data.opOutcomeInstrument != null) && data.opOutcomeInstrument.equals(_incAccount.instrument)
                    && (data.opOutcome.compareTo(tr.income) == 0)) {
                ratingSum += 1;
            }

            // Mirror of the outcome test for the income side. The weaker 1-point case compares the
            // record's operation income with the candidate's outcome in the outcome account's
            // instrument.
            if ((tr.opIncomeInstrument != null) && tr.opIncomeInstrument.equals(data.opIncomeInstrument)
                    && (tr.opIncome != null) && (tr.opIncome.signum() > 0)
                    && (tr.opIncome.compareTo(data.opIncome) == 0)) {
                ratingSum += 2;
            } else if (((data.opIncome == null) || (tr.opIncome == null) || (tr.opIncome.signum() == 0))
                    && (data.income.compareTo(tr.income) == 0)
                    && (_incAccount.instrument.equals(incAccount.instrument)
                    || checkInstrument(data.incomeAccount.accounts, _incAccount.instrument))) {
                ratingSum += 2;
            } else if ((data.opIncomeInstrument != null) && data.opIncomeInstrument.equals(_outAccount.instrument)
                    && (data.opIncome.compareTo(tr.outcome) == 0)) {
                ratingSum += 1;
            }

            // A candidate with no amount match on either side is dropped, whatever its accounts.
            if (ratingSum == 0) {
                continue;
            }

            // Date score: 2 for the same day and 1 for equal created. Only if one of these hit, 2
            // more when both are settled: the candidate's hold is not true and the record's hold
            // is explicitly false.
            int ratingDate = 0;
            if (ZenDate.compareDate(data.date, tr.date) == 0) {
                ratingDate += 2;
            }
            if (ZenUtils.objectEqual(data.created, tr.created)) {
                ratingDate += 1;
            }
            if (ratingDate > 0) {
                boolean trOperation = (tr.hold != null) && tr.hold;
                boolean dataOperation = (data.hold == null) || data.hold;
                if (!trOperation && !dataOperation) {
                    ratingDate += 2;
                }
            }


            // Worked total: both accounts 4, both amounts 4, same day 2, same created 1, both
            // settled 2, not deleted 1, same type 1, giving a maximum of 15.
            int r = ratingAcc + ratingSum + ratingDate;

            // учитываем состояние транзакции (если первоначально была удалена, хуже)
            if (!"deleted".equals(tr.state)) {
                r++;
            }

            // учитываем тип транзакции
            if (tr.getType().equals(data.type)) {
                r++;
            }

            // найден подходящий вариант
            if (rating < r) {
                // Strict comparison keeps the first candidate among equals. For settled records
                // the query is ordered by date ascending, so ties go to the oldest candidate.
                rating = r;
                transaction = tr;
            }
        }

        return transaction;
    }

    /**
     * True when any candidate account, looked up in the profile only, has the given instrument.
     * Accounts added only during this run are not found here.
     */
    private boolean checkInstrument(Set<String> accounts, Long instrument) {
        for (String key : accounts) {
            Account acc = Profile.getAccount(key);
            if ((acc != null) && (acc.instrument.equals(instrument))) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private ArrayList<Transaction> findAllTransactionsWithData(TransactionParser.TransactionData data, MoneyObject.Direction direction) {
        Cursor cursor = null;
        // Built before the query, so candidates already cached for this direction are excluded
        // through the id NOT IN clause.
        String predicate = getTransactionPredicate(data, direction);

        try {
            // The aliases incAcc and outAcc are referenced by the predicate's instrument tests.
            // "1=1" lets the predicate be appended with a plain AND, even when it is null.
            String sql = "SELECT `transaction`.* from `transaction`" +
                    " LEFT JOIN `account` AS incAcc ON  `transaction`.incomeAccount = incAcc.id " +
                    " LEFT JOIN `account` AS outAcc ON `transaction`.outcomeAccount = outAcc.id" +
                    " WHERE 1=1 " +
                    (predicate != null ? "AND " + predicate : "");
            // Only settled records need this order; it makes ties in the rating favor the oldest
            // candidate.
            if ((data.hold != null) && !data.hold) {
                sql += " ORDER BY `transaction`.date ASC";
            }

            cursor = WorkWithDataBase.getDb().rawQuery(sql, null);
            ArrayList<Transaction> transactions = new ArrayList<>();
            while (cursor.moveToNext()) {
                Transaction tr = new Transaction();
                tr.fromCursor(cursor);
                transactions.add(tr);
            }

            return transactions;
        } catch (Exception e) {
            DalreTra.reportException(e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    String getTransactionPredicate(TransactionParser.TransactionData data, MoneyObject.Direction direction) {
        String incPredicate = null;
        String outPredicate = null;
        // The income clause is built only for a resolved income account with positive income. A
        // candidate matches when it has that income account and an equal operation income or equal
        // income. It also matches when it is a same-account row among the record's outcome
        // candidates whose outcome equals the record's operation income or outcome.
        if ((data.getIncomeAccountId() != null) && (data.income.signum() > 0)) {
            incPredicate = ZenUtils.joinPredicates(false,
                    ZenUtils.joinPredicates(true, String.format("incomeAccount = '%s'", data.getIncomeAccountId()),
                            ZenUtils.joinPredicates(false,
                                    (data.opIncome == null) ? null : String.format("cast(opIncome AS REAL) = '%s' AND opIncomeInstrument = '%s'", data.opIncome.toPlainString(), data.opIncomeInstrument),
                                    String.format("cast(income AS REAL) = '%s'", data.income.toPlainString()))),
                    (data.getOutcomeAccounts().size() == 0) ? null : ZenUtils.joinPredicates(true,
                            String.format("incomeAccount = outcomeAccount AND outcomeAccount IN %s ", ZenUtils.joinUids(data.getOutcomeAccounts())),
                            ZenUtils.joinPredicates(false,
                                    (data.opIncome == null) ? null : String.format("cast(outcome AS REAL) = '%s' AND outAcc.instrument = '%s'", data.opIncome.toPlainString(), data.opIncomeInstrument),
                                    (data.outcome.signum() > 0) ? String.format("cast(outcome AS REAL) = '%s'", data.outcome) : null)));
        }

        // Mirror of the income clause for a resolved outcome account with positive outcome, using
        // the record's income candidates and the incAcc instrument.
        if ((data.getOutcomeAccountId() != null) && (data.outcome.signum() > 0)) {
            outPredicate = ZenUtils.joinPredicates(false,
                    ZenUtils.joinPredicates(true, String.format("outcomeAccount = '%s'", data.getOutcomeAccountId()),
                            ZenUtils.joinPredicates(false,
                                    (data.opOutcome == null) ? null : String.format("cast(opOutcome AS REAL) = '%s' AND opOutcomeInstrument = '%s'", data.opOutcome.toPlainString(), data.opOutcomeInstrument),
                                    String.format("cast(outcome AS REAL) = '%s'", data.outcome.toPlainString()))),
                    (data.getIncomeAccounts().size() == 0) ? null : ZenUtils.joinPredicates(true,
                            String.format("incomeAccount = outcomeAccount AND incomeAccount IN %s ", ZenUtils.joinUids(data.getIncomeAccounts())),
                            ZenUtils.joinPredicates(false,
                                    (data.opOutcome == null) ? null : String.format("cast(income AS REAL) = '%s' AND incAcc.instrument = '%s'", data.opOutcome.toPlainString(), data.opOutcomeInstrument),
                                    (data.income.signum() > 0) ? String.format("cast(income AS REAL) = '%s'", data.income) : null)));
        }

        // Date alternatives for a record dated D: the same day D; D−1 or D+1 with the exact same
        // created value; and, for settled records only, rows dated in [D−14, D) with hold 'true'.
        // The last case lets a settled operation replace its earlier pending copy.
        String datePredicate = ZenUtils.joinPredicates(false,
                (data.created != null)
                        ? String.format("(date = '%s' OR date = '%s') AND `transaction`.created = '%s'",
                        ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(data.date, -1)),
                        ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(data.date, 1)),
                        data.created)
                        : null,
                String.format("date = '%s'", ZenDate.format("_yyyy_-_MM_-_dd_", data.date)),
                (data.hold == null || data.hold)
                        ? null
                        : String.format("date < '%s' AND date >= '%s' AND hold = 'true'",
                        ZenDate.format("_yyyy_-_MM_-_dd_", data.date),
                        ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(data.date, -14))));
        // All of these must hold together. For pending records the candidate must have hold null
        // or 'true'; the candidate must not already be cached for this direction; and it must
        // satisfy the income or the outcome clause.
        String predicate = ZenUtils.joinPredicates(true,
                datePredicate,
                (data.hold == null || !data.hold)
                        ? null
                        : "hold IS NULL OR hold = 'true'",
                String.format("`transaction`.id NOT IN %s", ZenUtils.joinUids(cacheForTransactionsWithType(direction).keySet())),
                ZenUtils.joinPredicates(false, incPredicate, outPredicate));
        return predicate;
    }


    // create or update transaction ------------------------------------------------------------------------------------


    /**
     * Создание/изменение транзакции
     *
     * @param transaction транзакция
     * @param data        данные, полученные при парсинге
     */
    private Transaction upsertTransaction(@Nullable Transaction transaction, @NonNull TransactionParser.TransactionData data) {
        // isCustomTransaction marks transactions whose descriptive fields may be taken from the
        // record: new ones, and corrections being turned into real operations.
        boolean isCustomTransaction = false;
        if (transaction == null) {
            // A new transaction gets a random UUID, the inserted flag, the current user and the
            // record's date. Its created value comes from created or, failing that, createdCopy.
            transaction = new Transaction();
            transaction.setInserted();
            transaction.id = UUID.randomUUID().toString();
            transaction.user = Profile.getUserId();
            transaction.date = data.date;
            transaction.created = (data.created != null) ? data.created : data.createdCopy;
            isCustomTransaction = true;
        } else {
            // A matched transaction whose only tag is the correction tag loses that tag. Its
            // descriptive fields are then overwritten as for a new one.
            transaction.clearState();

            // transaction is a correction
            if ((transaction.tag != null)
                    && (transaction.tag.size() == 1)
                    && (transaction.tag.iterator().next().equals(Profile.getCorrectionTagId()))) {
                transaction.setTag(null);
                isCustomTransaction = true;
            }
        }

        if (isCustomTransaction) {
            // An empty payee is stored as null.
            transaction.originalPayee = (data.payee != null && data.payee.length() > 0) ? data.payee : null;
            transaction.mcc = data.mcc;
            transaction.comment = data.comment;
            transaction.latitude = data.latitude;
            transaction.longitude = data.longitude;
        }

        // Covers matched transactions that had no created value.
        if (transaction.created == null) {
            transaction.created = incrementCreated();
        }

        // imported is filled only once and never overwritten.
        if ((transaction.imported == null) && (data.imported != null)) {
            transaction.imported = data.imported;
            transaction.setUpdated();
        }

        // A side's account is the resolved account, else its single cash candidate, else null. For
        // example, outcome candidates {C} of cash type give C.
        String incAccount;
        if (data.incomeAccount.account != null) {
            incAccount = data.incomeAccount.account.id;
        } else if ((data.incomeAccount.accounts.size() == 1) && data.incomeAccount.hasType("cash")) {
            incAccount = data.incomeAccount.accounts.iterator().next();
        } else {
            incAccount = null;
        }

        String outAccount;
        if (data.outcomeAccount.account != null) {
            outAccount = data.outcomeAccount.account.id;
        } else if ((data.outcomeAccount.accounts.size() == 1) && data.outcomeAccount.hasType("cash")) {
            outAccount = data.outcomeAccount.accounts.iterator().next();
        } else {
            outAccount = null;
        }

        // The income side is rewritten when the transaction has no income account yet. It is also
        // rewritten when the transaction is a same-account row with zero income and the record, on
        // the same outcome account, brings a positive income to a different account. With no
        // income account at all, the income side copies the outcome account with income zero,
        // which makes a one-sided outcome.
        if ((transaction.incomeAccount == null)
                || ((incAccount != null)
                && ZenUtils.objectEqual(transaction.outcomeAccount, outAccount)
                && !ZenUtils.objectEqual(transaction.incomeAccount, incAccount)
                && ZenUtils.objectEqual(transaction.incomeAccount, transaction.outcomeAccount)
                && (transaction.income.signum() == 0)
                && (data.income.signum() > 0))) {
            // найденная транзакция и текущая является переносом в ту же сторону
            if (incAccount != null) {
                transaction.setIncomeAccount(incAccount);
            }
            if (transaction.incomeAccount == null) {
                transaction.setIncomeAccount(outAccount);
                transaction.setIncome(BigDecimal.ZERO);
            } else {
                transaction.setIncome(data.income);
            }
        } else if ((data.incomeAccount.account != null)
                && ZenUtils.objectEqual(transaction.incomeAccount, data.incomeAccount.account.id)
                && (transaction.income.signum() > 0)
                && (data.income.signum() > 0)
                && (data.opIncome != null)
                && (transaction.income.compareTo(data.income) != 0)
                && (Math.abs((data.income.doubleValue() - transaction.income.doubleValue()) / data.income.doubleValue()) < 0.05)) {
            transaction.setIncome(data.income);
        }

        // Mirror of the income-side rule for the outcome account and amount.
        if ((transaction.outcomeAccount == null)
                || ((outAccount != null)
                && ZenUtils.objectEqual(transaction.incomeAccount, incAccount)
                && !ZenUtils.objectEqual(transaction.outcomeAccount, outAccount)
                && ZenUtils.objectEqual(transaction.outcomeAccount, transaction.incomeAccount)
                && (transaction.outcome.signum() == 0)
                && (data.outcome.signum() > 0))) {
            // найденная транзакция и текущая является переносом в ту же сторону
            if (outAccount != null) {
                transaction.setOutcomeAccount(outAccount);
            }
            if (transaction.outcomeAccount == null) {
                transaction.setOutcomeAccount(incAccount);
                transaction.setOutcome(BigDecimal.ZERO);
            } else {
                transaction.setOutcome(data.outcome);
            }
        } else if ((data.outcomeAccount.account != null)
                && ZenUtils.objectEqual(transaction.outcomeAccount, data.outcomeAccount.account.id)
                && (transaction.outcome.signum() > 0)
                && (data.outcome.signum() > 0)
                && (data.opOutcome != null)
                && (transaction.outcome.compareTo(data.outcome) != 0)
                && (Math.abs((data.outcome.doubleValue() - transaction.outcome.doubleValue()) / data.outcome.doubleValue()) < 0.05)) {
            transaction.setOutcome(data.outcome);
        }

        // если это перенос долга
        if ((transaction.income != null)
                && (transaction.outcome != null)
                && !ZenUtils.objectEqual(transaction.incomeAccount, transaction.outcomeAccount)) {
            if (Profile.getDebtAccountId().equals(transaction.incomeAccount) && (transaction.income.compareTo(transaction.outcome) != 0)) {
                transaction.setIncome(transaction.outcome);
            }
            if (Profile.getDebtAccountId().equals(transaction.outcomeAccount) && (transaction.outcome.compareTo(transaction.income) != 0)) {
                transaction.setOutcome(transaction.income);
            }
        }

        String id;
        // Temporary ids are not stored as-is; the parser's temporary id is used instead, or null
        // without a parser.
        if (!isTemporaryId(data.id)) {
            id = data.id;
        } else {
            // tempID
            if (mTransactionParser != null) {
                id = mTransactionParser.getTransactionTempId(data);
            } else {
                id = null;
            }
        }

        String incBankId;
        // A side without a resolved account gets no bank id. Otherwise an explicit bank id wins.
        // Failing that the id is used, except on the unused side of a one-sided row, where the
        // accounts are equal and the amount is not positive.
        if (data.incomeAccount.account == null) {
            incBankId = null;
        } else if (data.incomeBankID != null) {
            incBankId = data.incomeBankID;
        } else {
            incBankId = (ZenUtils.objectEqual(incAccount, outAccount) && (data.income.signum() <= 0)) ? null : id;
        }

        String outBankId;
        if (data.outcomeAccount.account == null) {
            outBankId = null;
        } else if (data.outcomeBankID != null) {
            outBankId = data.outcomeBankID;
        } else {
            outBankId = (ZenUtils.objectEqual(incAccount, outAccount) && (data.outcome.signum() <= 0)) ? null : id;
        }

        // A stored bank id is replaced here only if it is temporary and differs. A permanent bank
        // id already on the transaction is kept.
        if ((incBankId != null) && isTemporaryId(transaction.incomeBankID) && !incBankId.equals(transaction.incomeBankID)) {
            transaction.setIncomeBankID(incBankId);
        }
        if ((outBankId != null) && isTemporaryId(transaction.outcomeBankID) && !outBankId.equals(transaction.outcomeBankID)) {
            transaction.setOutcomeBankID(outBankId);
        }

        // The hold status comes from the record. Failing that, it is true when either bank id is
        // non-empty and does not start with '['. Null leaves hold unchanged.
        Boolean status = (data.hold != null)
                ? data.hold
                : ((isSmsId(incBankId) || isSmsId(outBankId))
                ? true
                : null);
        if ((status != null) && ((transaction.hold == null) || (transaction.hold.booleanValue() != status.booleanValue()))) {
            transaction.setHold(status);
            // When a transaction becomes settled, the record's bank ids overwrite the stored ones
            // unconditionally. This replaces the ids the pending copy carried, even permanent
            // ones.
            if (!status) {
                if (incBankId != null) {
                    transaction.setIncomeBankID(incBankId);
                }
                if (outBankId != null) {
                    transaction.setOutcomeBankID(outBankId);
                }
            }
        }

        // Operation amounts are copied only when the record's resolved account is the account the
        // transaction ended up with on that side.
        if ((data.incomeAccount.account != null)
                && data.incomeAccount.account.id.equals(transaction.incomeAccount)
                && (data.opIncome != null)
                && ((transaction.opIncome == null) || (data.opIncome.compareTo(transaction.opIncome) != 0))) {
            transaction.opIncome = data.opIncome;
            transaction.opIncomeInstrument = data.opIncomeInstrument;
            transaction.setUpdated();
        }

        if ((data.outcomeAccount.account != null)
                && data.outcomeAccount.account.id.equals(transaction.outcomeAccount)
                && (data.opOutcome != null)
                && ((transaction.opOutcome == null) || (data.opOutcome.compareTo(transaction.opOutcome) != 0))) {
            transaction.opOutcome = data.opOutcome;
            transaction.opOutcomeInstrument = data.opOutcomeInstrument;
            transaction.setUpdated();
        }

        // Payee is filled only on same-account rows without a merchant and without a payee, so
        // existing payees are never overwritten.
        if (ZenUtils.objectEqual(transaction.incomeAccount, transaction.outcomeAccount)
                && (transaction.merchant == null)
                && (data.payee != null) && (data.payee.length() > 0)
                && ((transaction.payee == null) || (transaction.payee.length() == 0))) {
            transaction.setPayee(data.payee);
        }

        // Rows between different accounts drop their tags. Those of transfer type also drop payee
        // and merchant.
        if (!ZenUtils.objectEqual(transaction.incomeAccount, transaction.outcomeAccount)) {
            if (transaction.tag != null) {
                transaction.tag = null;
            }
            if (MoneyObject.Direction.transfer.equals(transaction.getType())) {
                transaction.payee = null;
                transaction.merchant = null;
            }
        }

        return transaction;
    }


    /**
     * Поиск транзакции в списке добавленных по bankId
     */
    @Nullable
    private Transaction findTransactionWithId(String id, TransactionParser.TransactionData data) {
        // Non-temporary ids are checked in memory first, then in the database by either bank id
        // column, with no exclusions.
        if (id == null) {
            return null;
        }

        if (!isTemporaryId(id)) {
            Transaction transaction = mTransactionsByBankId.get(id);
            if (transaction != null)
                return transaction;
        }

        List<Transaction> transactions;
        // The id is passed through sqlEscapeString before being placed in the SQL text.
        final String quotedId = DatabaseUtils.sqlEscapeString(id);
        if (!isTemporaryId(id)) {
            transactions = ObjectTable.findAll(Transaction.class,
                    String.format("incomeBankID = %s OR outcomeBankID = %s", quotedId, quotedId), null, null);
        } else {
            // Temporary ids skip the memory map, which only holds permanent bank ids. The query
            // excludes rows already cached for this direction. Ids not starting with '[' are
            // limited to the record's date, and pending records only match rows with hold null or
            // 'true'.
            String predicate = String.format("(incomeBankID = %s OR outcomeBankID = %s) AND id NOT IN %s", quotedId, quotedId,
                    ZenUtils.joinUids(cacheForTransactionsWithType(data.direction).keySet()));

            String datePredicate = (isSmsId(id) && (data.date != null)) ? String.format("date = '%s'", ZenDate.format("_yyyy_-_MM_-_dd_", data.date)) : null;
            String holdPredicate = (data.hold == null || !data.hold) ? null : "hold IS NULL OR hold = 'true'";
            transactions = ObjectTable.findAll(Transaction.class,
                    ZenUtils.joinPredicates(true, predicate, datePredicate, holdPredicate), null, null);
        }
        if ((transactions != null) && !transactions.isEmpty()) {
            // A non-deleted row is preferred. If all are deleted, the first is returned so the
            // caller can absorb the record into it.
            for (Transaction tr : transactions) {
                if (!"deleted".equals(tr.state)) {
                    return tr;
                }
            }

            return transactions.get(0);
        }

        return null;
    }

    private boolean isSmsId(String id) {
        // True for a non-empty id whose first character is not '['. For example, "12345" is true,
        // while "[tmp]1" and "" are false.
        return (id != null) && (id.length() > 0) && (id.charAt(0) != '[');
    }

    private boolean isTemporaryId(String id) {
        // An id counts as permanent only if it starts with '[' and does not contain "[tmp]".
        return ((id == null) || (id.length() == 0) || isSmsId(id) || id.contains("[tmp]"));
    }


    // add transaction -------------------------------------------------------------------------------------------------


    /**
     * Возвращает кэш транзакций в зависимости от типа MoneyObject.Direction
     */
    private HashMap<String, Transaction> cacheForTransactionsWithType(MoneyObject.Direction direction) {
        HashMap<String, Transaction> transactions;
        // Debt shares the income cache and lend shares the outcome cache. Any other direction,
        // transfer or null, uses the full map, so transfer lookups exclude every cached
        // transaction.
        if (MoneyObject.Direction.income.equals(direction) || MoneyObject.Direction.debt.equals(direction)) {
            transactions = mIncTransactions;
        } else if (MoneyObject.Direction.outcome.equals(direction) || MoneyObject.Direction.lend.equals(direction)) {
            transactions = mOutTransactions;
        } else {
            transactions = mTransactions;
        }

        return transactions;
    }

    /**
     * добавление транзакции в кэш
     */
    private void cacheTransaction(Transaction transaction, MoneyObject.Direction direction) {
        // A transaction without an id gets a random UUID and is marked inserted.
        if (transaction.id == null) {
            transaction.id = UUID.randomUUID().toString();
            transaction.setInserted();
        }

        // Only permanent bank ids are indexed; temporary ids are always looked up in the database.
        if (!isTemporaryId(transaction.incomeBankID)) mTransactionsByBankId.put(transaction.incomeBankID, transaction);
        if (!isTemporaryId(transaction.outcomeBankID)) mTransactionsByBankId.put(transaction.outcomeBankID, transaction);

        // A transfer is cached under both directions, so neither side of it can be claimed again.
        // Re-caching the same id simply overwrites the entry.
        if (MoneyObject.Direction.income.equals(direction) || MoneyObject.Direction.debt.equals(direction) || MoneyObject.Direction.transfer.equals(direction)) {
            mIncTransactions.put(transaction.id, transaction);
        }
        if (MoneyObject.Direction.outcome.equals(direction) || MoneyObject.Direction.lend.equals(direction) || MoneyObject.Direction.transfer.equals(direction)) {
            mOutTransactions.put(transaction.id, transaction);
        }
        mTransactions.put(transaction.id, transaction);
    }


    // save result -----------------------------------------------------------------------------------------------------


    /**
     * Для установленных в базу транзакций устанавливает автоматически
     * распознанные категории, контрагентов и принятых к исполнению
     */
    public void suggest() {
        // Only same-account rows that were inserted or updated, have no tags and are not deleted
        // are sent for suggestions. A correction carrying a bank id first loses its tag and
        // comment, so it qualifies as untagged.
        ArrayList<Transaction> transactions = new ArrayList<>();
        for (Transaction transaction : mTransactions.values()) {
            if (isMatchedCorrection(transaction)) {
                transaction.tag = null;
                transaction.comment = null;
            }
            if (ZenUtils.objectEqual(transaction.incomeAccount, transaction.outcomeAccount) && (transaction.isInserted() || transaction.isUpdated())
                    && ((transaction.tag == null) || (transaction.tag.size() == 0))
                    && !"deleted".equals(transaction.getState())) {
                transactions.add(transaction);
            }
        }

        if (transactions.size() == 0) {
            return;
        }

        try {
            // Any exception ends the whole pass silently. Changes already applied to earlier
            // results stay on their transactions.
            JSONArray res = DalreTraAPI.suggest(transactions);
            for (int i = 0; i < res.length(); i++) {
                JSONObject json = res.getJSONObject(i);
                Transaction transaction = mTransactions.get(json.getString("id"));
                if (transaction == null) {
                    continue;
                }

                String incAccountId = ZPCast.jsonGet(String.class, json, "incomeAccount");
                String outAccountId = ZPCast.jsonGet(String.class, json, "outcomeAccount");
                // A result missing either account, or naming an account that cannot be loaded, is
                // ignored.
                if ((incAccountId == null) || (outAccountId == null)) {
                    continue;
                }

                final Account incAccount = getAccount(incAccountId);
                final Account outAccount = getAccount(outAccountId);
                if ((incAccount == null) || (outAccount == null)) {
                    continue;
                }

                final MoneyObject.Direction type = transaction.getType();
                // A transfer is not collapsed into a same-account row; equality here is
                // Account.equals.
                if (type.equals(MoneyObject.Direction.transfer) && incAccount.equals(outAccount)) {
                    continue;
                }

                transaction.setIncomeAccount(incAccountId);
                transaction.setOutcomeAccount(outAccountId);

                // The same account on both sides keeps it a one-sided operation and takes the
                // suggested payee, merchant and tags. A missing or unreadable tag array, or one
                // that leaves the tag list empty, ends with no tags.
                if (ZenUtils.objectEqual(incAccount.id, outAccount.id)) {
                    transaction.setPayee(ZPCast.jsonGet(String.class, json, "payee"));
                    transaction.setMerchant(ZPCast.jsonGet(String.class, json, "merchant"));
                    JSONArray tags = null;
                    try {
                        tags = json.getJSONArray("tag");
                    } catch (Exception ignore) {
                    }
                    if ((tags != null) && (tags.length() > 0)) {
                        for (int j = 0; j < tags.length(); j++) {
                            transaction.addTagId(ZenUtils.unwrapNull((String) tags.get(j)));
                        }
                        if ((transaction.tag != null) && (transaction.tag.size() == 0)) {
                            transaction.setTag(null);
                        }
                    } else {
                        transaction.setTag(null);
                    }
                } else {
                    // Different accounts turn the row into a transfer. The side that had no amount
                    // is filled by converting the known amount between the two accounts'
                    // instruments, and descriptive fields are cleared.
                    if (type.equals(MoneyObject.Direction.income)) {
                        transaction.setOutcome(Instrument.convert(transaction.income, incAccount.instrument, outAccount.instrument));
                    } else if (type.equals(MoneyObject.Direction.outcome)) {
                        transaction.setIncome(Instrument.convert(transaction.outcome, outAccount.instrument, incAccount.instrument));
                    }
                    transaction.setTag(null);
                    transaction.setPayee(null);
                    transaction.setMerchant(null);
                }
            }
        } catch (Exception e) { /*ignore*/ }
    }

    /**
     * Возвращает признак,
     * что транзакция является корректировкой и при это имеет bankId
     *
     * @return true или false
     */
    private boolean isMatchedCorrection(final Transaction transaction) {
        // True when the only tag is the correction tag and at least one bank id is set.
        return (transaction.tag != null) && (transaction.tag.size() == 1)
                && transaction.tag.contains(Profile.getCorrectionTagId())
                && ((transaction.incomeBankID != null) || (transaction.outcomeBankID != null));
    }

    /**
     * Writes income into values[0] and outcome into values[1]. A debt-typed account takes the
     * opposite side's amount converted into its own instrument. If either account cannot be loaded
     * or conversion fails, both slots are null, and updateBalance ignores null sums.
     */
    private void getTransactionSum(Transaction transaction, BigDecimal[] values) {
        BigDecimal inc = null, out = null;
        try {
            Account incAccount = getAccount(transaction.incomeAccount);
            Account outAccount = getAccount(transaction.outcomeAccount);
            if ((incAccount != null) && (outAccount != null)) {
                inc = (incAccount.hasType("debt"))
                        ? Instrument.convert(transaction.outcome, outAccount.instrument, incAccount.instrument)
                        : transaction.income;
                out = (outAccount.hasType("debt"))
                        ? Instrument.convert(transaction.income, incAccount.instrument, outAccount.instrument)
                        : transaction.outcome;
            }
        } catch (Exception ignore) {
            inc = null;
            out = null;
        } finally {
            values[0] = inc;
            values[1] = out;
        }
    }

    public void saveResult() throws Exception {
        // With no accounts added in this run the plugin is removed, when present, and nothing is
        // saved.
        if (!mAccountParser.hasAddedAccounts()) {
            if (mPlugin != null)
                mPlugin.remove();
        } else {
            // Seeds the running balance of every account added in this run before any transaction
            // moves it.
            for (String key : mAccountParser.getAddedAccounts().keySet()) {
                AccountParser.AccountData data = mAccountParser.getAddedAccount(key);
                Account account = data.account;
                if (account != null)
                    updateBalance(account);
            }

            Long changed = ZenDate.getUnixTimestamp();
            final HashSet<String> notChangedTransactions = new HashSet<>();
            final BigDecimal[] values = new BigDecimal[2];
            // Only non-deleted inserted or updated transactions are saved. Each one's sums are
            // added to its income account and subtracted from its outcome account.
            for (Transaction transaction : mTransactions.values()) {
                if (!"deleted".equals(transaction.state) && (transaction.isInserted() || transaction.isUpdated())) {
                    transaction.setContext(mContext);
                    transaction.changed = changed;
                    if (transaction.isInserted() || transaction.isChanged()) {
                        getTransactionSum(transaction, values);
                        updateBalance(transaction.incomeAccount, values[0], true);
                        updateBalance(transaction.outcomeAccount, values[1], false);
                        // Leaves only the inserted flag on a new transaction.
                        if (transaction.isInserted()) {
                            transaction.clearState();
                            transaction.setInserted();
                        } else {
                            try {
                                // For an updated transaction the stored version is loaded by id
                                // and its old sums reversed, so the running balance moves by the
                                // difference. If the load fails, the new sums stay applied without
                                // that reversal.
                                Transaction old = new Transaction(transaction.id);
                                getTransactionSum(old, values);
                                updateBalance(old.incomeAccount, values[0], false);
                                updateBalance(old.outcomeAccount, values[1], true);
                            } catch (Exception ignore) {/*ignore*/}
                        }
                    } else {
                        // Updated but not changed: saved, but its id is later removed from the
                        // event's updated list.
                        notChangedTransactions.add(transaction.id);
                    }
                }
            }

            for (String key : mAccountsData.keySet()) {
                AccountParser.AccountData data = mAccountsData.get(key);
                Account account = data.account;
                BigDecimal balance = data.balance;
                // Entries without an account belong to accounts touched only by transactions. A
                // nonzero accumulated change is applied to the loaded account, and no balance
                // comparison is made.
                if (account == null) {
                    account = getAccount(key);
                    if ((account != null) && (balance.signum() != 0)) {
                        account.updateBalance(balance);
                        account.setContext(mContext);
                    }
                    continue;
                }

                data = mAccountParser.getAddedAccount(account.id);
                if (data == null) {
                    continue;
                }

                // Without a plugin the reported balances are dropped. The computed balance is then
                // stored and the delta below is zero.
                if (mPlugin == null) {
                    data.balance = null;
                    data.startBalance = null;
                }

                if ((data.creditLimit != null) && !ZenUtils.objectEqual(account.creditLimit, data.creditLimit)) {
                    account.creditLimit = data.creditLimit;
                    account.setUpdated();
                }

                if ((data.startBalance != null) && !ZenUtils.objectEqual(account.startBalance, data.startBalance)) {
                    account.startBalance = data.startBalance;
                    account.setUpdated();
                }
                // The reported balance wins; without it the computed balance is stored.
                if ((data.balance != null) && !ZenUtils.objectEqual(account.balance, data.balance)) {
                    account.balance = data.balance;
                    account.setUpdated();
                } else if ((data.balance == null) && !ZenUtils.objectEqual(account.balance, balance)) {
                    account.balance = balance;
                    account.setUpdated();
                }

                if (account.addSyncId(data.syncID)) {
                    account.setUpdated();
                }

                if (mPlugin != null) {
                    if (!ZenUtils.objectEqual(account.pluginConnection, mPlugin.getConnection().id)) {
                        account.pluginConnection = mPlugin.getConnection().id;
                        account.setUpdated();
                    }

                    if (!ZenUtils.objectEqual(account.company, mPlugin.manifest.company)) {
                        account.company = mPlugin.manifest.company;
                        account.setUpdated();
                    }
                } else if ((account.company == null) && (data.company != null)) {
                    account.company = data.company;
                    account.setUpdated();
                }

                if (account.isInserted()) {
                    account.clearState();
                    account.setInserted();
                }

                if (account.isInserted() || account.isUpdated()) {
                    account.setContext(mContext);
                    account.changed = changed;
                }

                // Delta is the reported minus computed balance; under 0.01 in absolute value it is
                // ignored. For example, reported 1000 and computed 950 give a delta of 50, so a
                // correction of 50 is needed.
                final BigDecimal delta = (data.balance == null)
                        ? BigDecimal.ZERO
                        : data.balance.subtract(balance).stripTrailingZeros();
                if (Math.abs(delta.doubleValue()) < 0.01) {
                    continue;
                }

                // A positive delta may be explained by a pending or temporary same-account outcome
                // of exactly that amount on this account within the last 14 days. Deleting it
                // replaces the correction. Rows with hold sort first, then the oldest. If deletion
                // fails, the correction is made anyway.
                if (delta.signum() > 0) {
                    Transaction cancelledOutcome = ObjectTable.findFirstWithPredicate(Transaction.class,
                            String.format("state is NULL AND date >= '%s'AND incomeAccount = outcomeAccount AND outcomeAccount = '%s' AND cast(outcome AS REAL) = '%s' AND (incomeBankID LIKE '%%[tmp]%%' OR outcomeBankID LIKE '%%[tmp]%%' OR hold = 'true')",
                                    ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(-14)),
                                    account.id,
                                    delta.toPlainString()),
                            null,
                            "hold DESC, date ASC");
                    if (cancelledOutcome != null) {
                        try {
                            cancelledOutcome.deleteNow();
                            continue;
                        } catch (Exception ignore) {/*ignore*/}
                    }
                }

                // The correction is dated the day before the account's earliest transaction for a
                // new account, capped by ZenUtils.min at getDayWithOffset(0), and
                // getDayWithOffset(0) otherwise. Its created value comes from incrementCreated.
                Transaction correction = Transaction.getCorrection(account.id, null, delta);
                if (correction != null) {
                    correction.setContext(mContext);
                    correction.changed = changed;
                    correction.created = incrementCreated();
                    if (account.isInserted() && (data.date != null)) {
                        correction.date = ZenUtils.min(ZenDate.getDayWithOffset(data.date, -1), ZenDate.getDayWithOffset(0));
                    } else {
                        correction.date = ZenDate.getDayWithOffset(0);
                    }
                }
            }

            final ObjectTable.SaveEvent event = new ObjectTable.SaveEvent();
            // Everything attached to mContext is written in this one call.
            mContext.save(WorkWithDataBase.getDb(), event);
            // Drops unchanged transactions from the updated list, then removes the list and the
            // whole map when they become empty. The event then reports only real changes, and it
            // is posted only if it still has objects.
            if (event.hasObjects() && (event.updated != null) && (event.updated.get(Transaction.class) != null)) {
                final ArrayList<ObjectTable> updatedTransactions = event.updated.get(Transaction.class);
                for (Iterator<ObjectTable> it = updatedTransactions.iterator(); it.hasNext(); ) {
                    if (notChangedTransactions.contains(it.next().id)) {
                        it.remove();
                    }
                }
                if (updatedTransactions.size() == 0) {
                    event.updated.remove(Transaction.class);
                    if (event.updated.size() == 0) {
                        event.updated = null;
                    }
                }
            }
            mEvent = event;
            if (event.hasObjects())
                DalreTra.getEventBus().post(event);
        }
    }

    private void updateBalance(Account account) {
        // Only the first call per account seeds anything; later calls are no-ops. A new deposit or
        // loan starts at zero, another new account at its start balance, and an existing account
        // at its current balance.
        AccountParser.AccountData accountData = mAccountsData.get(account.id);
        if (accountData == null) {
            accountData = new AccountParser.AccountData();
            accountData.account = account;
            accountData.balance = (account.isInserted()) ?
                    (account.hasType("deposit") || account.hasType("loan")) ? BigDecimal.ZERO : account.startBalance :
                    account.balance;
            mAccountsData.put(account.id, accountData);
        }
    }

    private void updateBalance(String accountId, BigDecimal sum, Boolean add) {
        // Null sums are ignored. An unknown account gets an entry without an account object,
        // starting from zero. add null replaces the balance, true adds and false subtracts.
        if (sum == null) {
            return;
        }
        AccountParser.AccountData accountData = mAccountsData.get(accountId);
        if (accountData == null) {
            accountData = new AccountParser.AccountData();
            mAccountsData.put(accountId, accountData);
        }
        BigDecimal balance = accountData.balance;
        if (balance == null) {
            balance = BigDecimal.ZERO;
        }
        if (add == null) {
            balance = sum;
        } else if (add) {
            balance = balance.add(sum);
        } else {
            balance = balance.subtract(sum);
        }
        accountData.balance = balance;
    }


    // --------- technical ------------------

    private Long incrementCreated() {
        // The first call, or a call after the value reached 0, takes the current Unix timestamp.
        // Later calls count down by one, so values are unique within a run: T, T−1, T−2.
        if ((mCreated != null) && (mCreated != 0)) {
            mCreated--;
        } else {
            mCreated = ZenDate.getUnixTimestamp();
        }

        return mCreated;
    }


    /**
     * Делает внутренний перевод со счета  outcomeAccountId, на счет incomeAccount на сумму sum
     *
     * @param outcomeAccountId идентификатор счета
     * @param incomeAccountId  идентификатор счета
     * @param sum              сумма перевода
     */
    static void makeTransfer(String outcomeAccountId, String incomeAccountId, BigDecimal sum) {
        // Both sides use the absolute sum, so −50 and 50 give the same transfer. The transaction
        // is saved at once, outside mContext and the caches.
        Transaction transaction = new Transaction();
        transaction.outcomeAccount = outcomeAccountId;
        transaction.incomeAccount = incomeAccountId;
        transaction.outcome = sum.abs();
        transaction.income = sum.abs();
        User user = Profile.getUser();
        assert user != null;
        transaction.user = user.lid;
        transaction.date = ZenDate.getDayWithOffset(0);
        transaction.save();
    }

    public int getAddedTransactionsCount() {
        // Counts transactions inserted by the last save. It returns 0 before saveResult has saved,
        // or when none were inserted.
        ArrayList<ObjectTable> transactions = (mEvent != null) && (mEvent.inserted != null) ? mEvent.inserted.get(Transaction.class) : null;
        return (transactions != null) ? transactions.size() : 0;
    }

    @Override
    public boolean isAccountSkipped(JSValue account) {
        // The id comes from an object's "id" field or from the value's string form. Null or
        // undefined values are never skipped.
        String id = null;
        if ((account != null) && !account.isNull() && !account.isUndefined()) {
            if (account.isObject()) {
                id = ZPCast.jsonGet(String.class, account, "id");
            } else {
                id = account.toString();
            }
        }

        return (id != null) && mAccountParser.isSkipped(id);
    }
}
