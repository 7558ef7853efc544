/*
 * Matches bank transaction drafts against stored transactions, merges each draft into the matched
 * or a new Transaction, and then writes balance corrections and saves the changes. findTransaction
 * first looks a draft up by bank id, using the in-memory index and then the database. If that
 * finds nothing, it scores SQL candidates built by buildQuery. mergeParsed then narrows the cash
 * counterpart, fills the transaction, and indexes it in maps keyed by bank id, id and direction.
 * Those shared maps feed the "id NOT IN" exclusions, so later drafts cannot claim a row already
 * taken. upload and reconcileBalances read the maps after the drafts are merged, and
 * reconcileBalances saves everything through one shared context and posts the save event.
 */
package ru.dalretra.android.zenplugin;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.db.ObjectMapper;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.ManagedObjectId;
import ru.dalretra.mobile.domain.model.Model;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionService;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * State builds up across calls to findTransaction, mergeParsed, upload and reconcileBalances, so
 * the drafts must be merged before the last two read the maps.
 */
public class TransactionSync {
    /**
     * Running balance for each account id. initAccountBalance seeds it and addBalance moves it;
     * reconcileBalances compares it with the balance the resolver reports.
     */
    private final HashMap<String, AccountResolver.ResolvedAccount> accountBalances = new HashMap<>();
    /**
     * Both incomeBankID and outcomeBankID point to the same Transaction, so findByBankId can
     * return a transaction already handled in this run without a query.
     */
    private final HashMap<String, Transaction> transactionsByBankId = new HashMap<>();
    /**
     * Every indexed transaction, keyed by id. This is also the map used for the transfer and "any"
     * directions, and upload and reconcileBalances iterate it.
     */
    private final HashMap<String, Transaction> transactionsById = new HashMap<>();
    /**
     * Transactions claimed on the income side (income, debt and transfer directions). Its key set
     * becomes an "id NOT IN" list so the same row is not matched twice.
     */
    private final HashMap<String, Transaction> incomeTransactions = new HashMap<>();
    /**
     * Transactions claimed on the outcome side (outcome, lend and transfer directions), used for
     * exclusions the same way as the income map.
     */
    private final HashMap<String, Transaction> outcomeTransactions = new HashMap<>();
    /**
     * Transactions and accounts are attached to this context, and reconcileBalances writes them
     * all with one saveAllTo call.
     */
    private ObjectTable.Context syncContext = new ObjectTable.Context();
    private final ZenPlugin plugin = null;
    /**
     * Source of the bank-side account data: cached balances, credit limits, sync ids and the
     * linked accounts.
     */
    private AccountResolver balanceCache;
    /**
     * Last value handed out by nextLocalId. It starts at the current time in seconds and then
     * counts down.
     */
    private Long lastLocalId;
    /**
     * Result of the latest reconcileBalances save, read by getPendingCount and getLastSaveEvent.
     */
    private ObjectTable.SaveEvent lastSaveEvent;

    public TransactionSync(AccountResolver balanceCache) {
        this.balanceCache = balanceCache;
    }

    /**
     * A null adding flag makes delta replace the balance, true adds it and false subtracts it. A
     * null delta, which is what computeAmounts yields on failure, leaves the balance untouched.
     * For example, a balance of 100 with delta 30 and adding false becomes 70.
     */
    private void addBalance(String accountId, BigDecimal delta, Boolean adding) {
        if (delta == null) return;

        AccountResolver.ResolvedAccount resolved = this.accountBalances.get(accountId);
        // Accounts that were never seeded start at zero, so their entry holds only the net change
        // of this run.
        if (resolved == null) {
            resolved = new AccountResolver.ResolvedAccount();
            resolved.balance = BigDecimal.ZERO;
            this.accountBalances.put(accountId, resolved);
        }
        BigDecimal current = resolved.balance;
        if (adding != null) {
            if (adding)
                delta = current.add(delta);
            else
                delta = current.subtract(delta);
        }
        resolved.balance = delta;
    }

    /**
     * Seeds an account once; later calls keep the running value. A new account starts from its
     * startBalance, except deposit and loan accounts, which start at zero. An existing account
     * starts from its stored balance.
     */
    private void initAccountBalance(Account account) {
        AccountResolver.ResolvedAccount resolved = this.accountBalances.get(account.id);
        if (resolved == null) {
            resolved = new AccountResolver.ResolvedAccount();
            resolved.matchedAccount = account;
            resolved.balance = account.isNew() ?
                    (account.isOfType("deposit") || account.isOfType("loan") ? null : account.startBalance)
                    : account.balance;
            if (resolved.balance == null)
                resolved.balance = BigDecimal.ZERO;
            this.accountBalances.put(account.id, resolved);
        }
    }

    /**
     * Merges a draft into a stored transaction, or into a new one when the transaction is null,
     * and returns it. The result is never null. Descriptive fields are copied only for a new
     * transaction or for one whose sole tag was the correction tag. Accounts, amounts, bank ids,
     * hold state and original-currency amounts are then reconciled side by side.
     */
    private Transaction fillTransaction(Transaction transaction, TransactionDraft tx) {
        boolean clearOldTransaction = false;

        // A new transaction gets a random UUID and is marked for insert. Its created value is the
        // draft's incomeTransactionId, or originalId when that is null.
        if (transaction == null) {
            transaction = new Transaction();
            transaction.markPendingInsert();
            transaction.id = UUID.randomUUID().toString();
            transaction.user = SessionCache.getDefaultInstrumentLid();
            transaction.date = tx.transactionDate;
            transaction.created = tx.incomeTransactionId == null ? tx.originalId : tx.incomeTransactionId;
            clearOldTransaction = true;
        } else {
            transaction.clearFlags();
            // A transaction carrying only the correction tag is treated as fresh: the tag is
            // dropped and its descriptive fields are overwritten below.
            if (transaction.tags != null && transaction.tags.size() == 1 && transaction.tags.iterator().next().equals(SessionCache.getCorrectionTagId())) {
                transaction.setTags(null);
                clearOldTransaction = true;
            }
        }

        if (clearOldTransaction) {
            // An empty category name becomes null here, so an empty string is never stored as the
            // payee text.
            transaction.originalPayee = tx.categoryName != null && tx.categoryName.length() > 0 ? tx.categoryName : null;
            transaction.mcc = tx.mcc;
            transaction.comment = tx.originalPayee;
            transaction.latitude = tx.latitude;
            transaction.longitude = tx.longitude;
            transaction.viewed = false;
        }

        // Every transaction ends up with a created value; when none came from the draft, a
        // distinct descending local id is used.
        if (transaction.created == null) {
            transaction.created = nextLocalId();
        }
        // imported is written only once, so a later draft with another transferId does not
        // overwrite it.
        if (transaction.imported == null && tx.transferId != null) {
            transaction.imported = tx.transferId;
            transaction.markPendingUpdate();
        }

        // A single cash candidate is taken as the account when none was matched
        String incomeAccountId = tx.incomeHolder.matchedAccount != null ? tx.incomeHolder.matchedAccount.id :
                tx.incomeHolder.candidateIds.size() == 1 && tx.incomeHolder.isOfType("cash") ? (String) tx.incomeHolder.candidateIds.iterator().next() : null;

        // Same rule for the outcome side: the matched account, else the single cash candidate,
        // else null.
        String outcomeAccountId = tx.outcomeHolder.matchedAccount != null ? tx.outcomeHolder.matchedAccount.id :
                tx.outcomeHolder.candidateIds.size() == 1 && tx.outcomeHolder.isOfType("cash") ? (String) tx.outcomeHolder.candidateIds.iterator().next() : null;

        // The else branch assigns the income account and amount. It runs when no income account is
        // set yet. It also runs for a stored record with zero income on a single account whose
        // outcome side still matches, when the draft resolves a different income account with a
        // positive sum. In that second case an expense becomes a transfer.
        if (transaction.incomeAccount != null && (
                incomeAccountId == null ||
                !ZenUtils.valuesEqual(transaction.outcomeAccount, outcomeAccountId) ||
                ZenUtils.valuesEqual(transaction.incomeAccount, incomeAccountId) ||
                !ZenUtils.valuesEqual(transaction.incomeAccount, transaction.outcomeAccount) ||
                transaction.income.signum() != 0 ||
                tx.invoiceSum.signum() <= 0)) {
            // An existing amount is only nudged when it is within 5% of the draft's. For example,
            // stored 100 against a draft of 102 gives 2/102 ≈ 0.02, so income becomes 102. Stored
            // 100 against 110 gives 10/110 ≈ 0.09, so it stays 100.
            if (tx.incomeHolder.matchedAccount != null &&
                    ZenUtils.valuesEqual(transaction.incomeAccount, tx.incomeHolder.matchedAccount.id) &&
                    transaction.income.signum() > 0 &&
                    tx.invoiceSum.signum() > 0 &&
                    tx.incomeSum != null &&
                    transaction.income.compareTo(tx.invoiceSum) != 0 &&
                    Math.abs((tx.invoiceSum.doubleValue() - transaction.income.doubleValue()) / tx.invoiceSum.doubleValue()) < 0.05) {
                transaction.viewed = false;
                transaction.setIncome(tx.invoiceSum);
            }
        } else {
            if (incomeAccountId != null) transaction.setIncomeAccount(incomeAccountId);
            if (transaction.incomeAccount != null) {
                transaction.setIncome(tx.invoiceSum);
                transaction.viewed = false;
            } else {
                // With no income account resolved, this side mirrors the outcome account with a
                // zero amount, which leaves a single-account record.
                transaction.setIncomeAccount(outcomeAccountId);
                transaction.setIncome(BigDecimal.ZERO);
            }
        }

        // Mirror of the income-side rule for the outcome account and opOutcome. Note that this
        // check reads incomeAccount after the income block above may already have changed it.
        if (transaction.outcomeAccount != null && (
                outcomeAccountId == null ||
                !ZenUtils.valuesEqual(transaction.incomeAccount, incomeAccountId) ||
                ZenUtils.valuesEqual(transaction.outcomeAccount, outcomeAccountId) ||
                !ZenUtils.valuesEqual(transaction.outcomeAccount, transaction.incomeAccount) ||
                transaction.outcome.signum() != 0 ||
                tx.opOutcome.signum() <= 0)) {
            if (tx.outcomeHolder.matchedAccount != null &&
                    ZenUtils.valuesEqual(transaction.outcomeAccount, tx.outcomeHolder.matchedAccount.id) &&
                    transaction.outcome.signum() > 0 &&
                    tx.opOutcome.signum() > 0 &&
                    tx.outcomeSum != null &&
                    transaction.outcome.compareTo(tx.opOutcome) != 0 &&
                    Math.abs((tx.opOutcome.doubleValue() - transaction.outcome.doubleValue()) / tx.opOutcome.doubleValue()) < 0.05) {
                transaction.setOutcome(tx.opOutcome);
                transaction.viewed = false;
            }
        } else {
            if (outcomeAccountId != null)
                transaction.setOutcomeAccount(outcomeAccountId);
            if (transaction.outcomeAccount != null) {
                transaction.setOutcome(tx.opOutcome);
                transaction.viewed = false;
            } else {
                transaction.setOutcomeAccount(incomeAccountId);
                transaction.setOutcome(BigDecimal.ZERO);
            }
        }

        // In a transfer into the debt account, income is forced to equal outcome. For example,
        // outcome 50 and income 48 make income 50, with no conversion between instruments.
        if (transaction.income != null && transaction.outcome != null &&
                !ZenUtils.valuesEqual(transaction.incomeAccount, transaction.outcomeAccount) &&
                SessionCache.getDebtAccountId().equals(transaction.incomeAccount) &&
                transaction.income.compareTo(transaction.outcome) != 0) {
            transaction.setIncome(transaction.outcome);
            transaction.viewed = false;
        }

        // Same rule when the debt account is the outcome side: outcome is set to equal income.
        if (transaction.outcome != null && transaction.income != null &&
                !ZenUtils.valuesEqual(transaction.incomeAccount, transaction.outcomeAccount) &&
                SessionCache.getDebtAccountId().equals(transaction.outcomeAccount) &&
                transaction.outcome.compareTo(transaction.income) != 0) {
            transaction.setOutcome(transaction.income);
            transaction.viewed = false;
        }

        // The draft's externalId is used as the fallback bank id only when isTempId returns false
        // for it.
        String sideAId = !isTempId(tx.externalId) ? tx.externalId : null;
        // Bank ids are recorded only for accounts the resolver has cached. comment is preferred on
        // the income side and payee on the outcome side. The fallback is skipped for a
        // single-account record whose amount on that side is not positive.
        String incomeBankId = tx.incomeHolder.matchedAccount == null ? null :
                balanceCache.getCachedAccount(tx.incomeHolder.matchedAccount.id) == null ? null :
                        tx.comment != null ? tx.comment : ZenUtils.valuesEqual(incomeAccountId, outcomeAccountId) && tx.invoiceSum.signum() <= 0 ? null : sideAId;
        String outcomeBankId = tx.outcomeHolder.matchedAccount == null ? null :
                balanceCache.getCachedAccount(tx.outcomeHolder.matchedAccount.id) == null ? null :
                        tx.payee != null ? tx.payee : ZenUtils.valuesEqual(incomeAccountId, outcomeAccountId) && tx.opOutcome.signum() <= 0 ? null : sideAId;
        // A stored bank id is replaced only when isTempId accepts its current value and the new id
        // differs.
        if (incomeBankId != null && isTempId(transaction.incomeBankID) && !incomeBankId.equals(transaction.incomeBankID)) {
            transaction.setIncomeBankID(incomeBankId);
        }
        if (outcomeBankId != null && isTempId(transaction.outcomeBankID) && !outcomeBankId.equals(transaction.outcomeBankID)) {
            transaction.setOutcomeBankID(outcomeBankId);
        }

        // When the hold flag changes to released, both bank ids are written without the isTempId
        // check above.
        if (tx.hold != null && (transaction.hold == null || transaction.hold.booleanValue() != tx.hold.booleanValue())) {
            transaction.setHold(tx.hold);
            if (!tx.hold) {
                if (incomeBankId != null) transaction.setIncomeBankID(incomeBankId);
                if (outcomeBankId != null) transaction.setOutcomeBankID(outcomeBankId);
            }
        }

        // Original-currency amounts and their instrument are copied only when the draft's matched
        // account is the one actually on this side of the transaction.
        if (tx.incomeHolder.matchedAccount != null &&
                tx.incomeHolder.matchedAccount.id.equals(transaction.incomeAccount) &&
                tx.incomeSum != null &&
                (transaction.opIncome == null || tx.incomeSum.compareTo(transaction.opIncome) != 0)) {
            transaction.opIncome = tx.incomeSum;
            transaction.opIncomeInstrument = tx.incomeInstrumentId;
            transaction.markPendingUpdate();
        }
        if (tx.outcomeHolder.matchedAccount != null &&
                tx.outcomeHolder.matchedAccount.id.equals(transaction.outcomeAccount) &&
                tx.outcomeSum != null &&
                (transaction.opOutcome == null || tx.outcomeSum.compareTo(transaction.opOutcome) != 0)) {
            transaction.opOutcome = tx.outcomeSum;
            transaction.opOutcomeInstrument = tx.outcomeInstrumentId;
            transaction.markPendingUpdate();
        }

        // A single-account record without a merchant takes the category name as its payee, but
        // only while the payee is empty.
        if (ZenUtils.valuesEqual(transaction.incomeAccount, transaction.outcomeAccount) && transaction.merchant == null) {
            if (tx.categoryName != null && tx.categoryName.length() > 0 && (transaction.payee == null || transaction.payee.length() == 0)) {
                transaction.setPayee(tx.categoryName);
                transaction.viewed = false;
            }
        }

        // Records spanning two accounts carry no tags, and those whose direction is transfer also
        // lose their payee and merchant.
        if (!ZenUtils.valuesEqual(transaction.incomeAccount, transaction.outcomeAccount)) {
            if (transaction.tags != null) transaction.tags = null;
            if (MoneyObject.Direction.transfer.equals(transaction.getDirection())) {
                transaction.payee = null;
                transaction.merchant = null;
            }
        }
        return transaction;
    }

    /**
     * income and debt map to the income map, and outcome and lend map to the outcome map. Every
     * other value, including transfer, any and null, maps to transactionsById.
     */
    private HashMap<String, Transaction> mapForDirection(MoneyObject.Direction direction) {
        return MoneyObject.Direction.income.equals(direction) ||
                MoneyObject.Direction.debt.equals(direction) ?
                this.incomeTransactions :
                MoneyObject.Direction.outcome.equals(direction) ||
                        MoneyObject.Direction.lend.equals(direction) ?
                        this.outcomeTransactions :
                        this.transactionsById;
    }

    /**
     * Assigns an id first when one is missing, because every map below is keyed by id. Bank ids
     * enter the index only when isTempId returns false for them. A transfer is claimed on both
     * sides.
     */
    private void indexTransaction(Transaction tx, MoneyObject.Direction direction) {
        if (tx.id == null) {
            tx.id = UUID.randomUUID().toString();
            tx.markPendingInsert();
        }
        if (!isTempId(tx.incomeBankID)) {
            this.transactionsByBankId.put(tx.incomeBankID, tx);
        }
        if (!isTempId(tx.outcomeBankID)) {
            this.transactionsByBankId.put(tx.outcomeBankID, tx);
        }
        if (MoneyObject.Direction.income.equals(direction) || MoneyObject.Direction.debt.equals(direction)) {
            this.incomeTransactions.put(tx.id, tx);
        }
        if (MoneyObject.Direction.outcome.equals(direction) || MoneyObject.Direction.lend.equals(direction)) {
            this.outcomeTransactions.put(tx.id, tx);
        }
        if (MoneyObject.Direction.transfer.equals(direction)) {
            this.incomeTransactions.put(tx.id, tx);
            this.outcomeTransactions.put(tx.id, tx);
        }
        this.transactionsById.put(tx.id, tx);
    }

    /**
     * Returns true when any listed account known to the session cache uses the instrument. An
     * empty set gives false.
     */
    private boolean hasInstrument(Set<String> accountIds, Long instrument) {
        for (String accountId : accountIds) {
            Account a = SessionCache.getAccountById(accountId);
            if (a != null && a.instrument.equals(instrument)) return true;
        }
        return false;
    }

    /**
     * Applies a balance correction through the domain BalanceCorrectionService. The service works
     * on an account built in a fresh context, using the resolver's start balance and balance and
     * falling back to the account's own values. It also receives the ids of every transaction
     * indexed in this run. A returned transaction is converted into syncContext so it is saved
     * with the rest. When nothing is returned, the start balance the service left on the domain
     * account is copied back.
     */
    private void createBalanceCorrection(Account account, AccountResolver.ResolvedAccount resolved, BigDecimal correction, long timeStamp, ru.dalretra.mobile.domain.model.entity.Transaction.Source source) {
        final Repository repository = DalreTra.getAppComponent().getPluginRepository();
        final ManagedObjectContext context = new ManagedObjectContext(repository);
        final BalanceCorrectionService service = new BalanceCorrectionService(context, DalreTra.getAppComponent().getPresenterFactory());

        ru.dalretra.mobile.domain.model.entity.Account domainAccount = (ru.dalretra.mobile.domain.model.entity.Account) context.getObject(new ManagedObjectId(Model.ACCOUNT, account.id));
        context.fault(domainAccount, account);
        domainAccount.setStartBalance(new Decimal(resolved.startBalance != null ? resolved.startBalance : account.startBalance));
        domainAccount.setBalance(new Decimal(resolved.balance != null ? resolved.balance : account.balance));

        // A new account with a known sync date uses the earlier of "the day before the sync day"
        // and today. For example, a sync on day D with today being D+2 dates the correction D-1.
        Date date = account.isNew() && resolved.syncDate != null ?
                ZenUtils.minOf(new Date[]{DateHelper.getDayStartOffset(resolved.syncDate, -1),
                        DateHelper.getDayOffsetFromToday(0)}) :
                DateHelper.getDayOffsetFromToday(0);
        ManagedObject transaction = service.applyBalanceCorrection(
                domainAccount,
                new Decimal(correction),
                new PlatformDate(date),
                mapForDirection(MoneyObject.Direction.any).keySet().stream().map(id -> new ManagedObjectId(Model.TRANSACTION, id)).collect(java.util.stream.Collectors.toList()),
                source,
                DalreTra.isAvailable());

        if (transaction != null) {
            Transaction newTransaction = (Transaction) ObjectMapper.INSTANCE.toTableObject(transaction, this.syncContext);
            // A deleted result is only marked processed, and a failure to mark it is ignored. Any
            // other result is stamped, given a local id and its source, and marked for insert.
            if (transaction.isDeleted()) {
                try {
                    newTransaction.markProcessed();
                } catch (Exception ignore) {
                }
            } else {
                newTransaction.markPendingInsert();
                newTransaction.stamp = timeStamp;
                newTransaction.created = nextLocalId();
                newTransaction.source = source.name().toLowerCase();
            }
        } else {
            account.startBalance = domainAccount.getStartBalance().getValue();
        }
    }

    /**
     * Loads candidate rows that have no state or that carry either bank id, narrowed by
     * buildQuery. For released drafts the oldest rows come first, so ties in selectBestMatch
     * favour the earliest date. On any error the error is reported and null is returned, which
     * selectBestMatch treats like an empty list.
     */
    private ArrayList<Transaction> queryTransactions(TransactionDraft tx, MoneyObject.Direction direction) {
        String queryConditions = buildQuery(tx, direction);
        String sql = "SELECT `transaction`.* from `transaction` " +
                "LEFT JOIN `account` AS incAcc ON  `transaction`.incomeAccount = incAcc.id " +
                " LEFT JOIN `account` AS outAcc ON `transaction`.outcomeAccount = outAcc.id " +
                "WHERE 1=1 AND " +
                "(`transaction`.state IS NULL OR `transaction`.incomeBankID  IS NOT NULL OR `transaction`.outcomeBankID IS NOT NULL) " +
                (queryConditions != null ? "AND " + queryConditions : "");
        if (tx.hold != null && !tx.hold)
            sql += " ORDER BY `transaction`.date ASC";

        Cursor c = null;
        try {
            c = DatabaseManager.getDatabase().rawQuery(sql, null);
            ArrayList<Transaction> result = new ArrayList<>();
            while (c.moveToNext()) {
                Transaction t = new Transaction();
                t.fromCursor(c);
                result.add(t);
            }
            return result;
        } catch (Exception e) {
            DalreTra.reportError(e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early return from the catch.
            if (c != null) c.close();
        }
    }

    /**
     * Tries comment, then payee, then externalId. externalId is skipped when it equals one of the
     * first two, since that lookup would just repeat.
     */
    private Transaction findExistingTransaction(TransactionDraft tx) {
        Transaction existing = null;
        if (tx.comment != null) {
            existing = this.findByBankId(tx.comment, tx);
        }
        if (existing == null && tx.payee != null) {
            existing = this.findByBankId(tx.payee, tx);
        }
        if (existing == null && tx.externalId != null &&
                !tx.externalId.equals(tx.comment) && !tx.externalId.equals(tx.payee)) {
            existing = this.findByBankId(tx.externalId, tx);
        }
        return existing;
    }

    /**
     * Candidates are restricted to rows not yet claimed for the draft's incomeDirection.
     */
    private Transaction findBestMatch(TransactionDraft tx) {
        ArrayList<Transaction> candidates = queryTransactions(tx, tx.incomeDirection);
        return selectBestMatch(tx, candidates);
    }

    // Scores candidates by matching accounts, amounts and dates; the highest score wins
    private Transaction selectBestMatch(TransactionDraft tx, ArrayList<Transaction> variants) {
        if (variants == null || variants.size() == 0) return null;
        Transaction bestVariant = null;
        int bestScore = -1;
        for (Transaction variant : variants) {
            // A candidate is dropped when both the draft and the candidate have an id that
            // isServerId accepts on the same side and the two differ.
            if ((isServerId(tx.comment) && isServerId(variant.incomeBankID) && !tx.comment.equals(variant.incomeBankID)) ||
                    (isServerId(tx.payee) && isServerId(variant.outcomeBankID) && !tx.payee.equals(variant.outcomeBankID)))
                continue;
            Account vIncomeAccount = SessionCache.getAccountById(variant.incomeAccount);
            Account vOutcomeAccount = SessionCache.getAccountById(variant.outcomeAccount);
            // Candidates pointing at accounts the session cache does not know are skipped.
            if (vIncomeAccount == null || vOutcomeAccount == null) continue;

            String targetIncomeAccount = tx.incomeHolder.matchedAccount != null ? tx.incomeHolder.matchedAccount.id : "";
            String targetOutcomeAccount = tx.outcomeHolder.matchedAccount != null ? tx.outcomeHolder.matchedAccount.id : "";
            int score = 0;
            // Each side whose account matches, either directly or through a candidate id, adds 2.
            // A candidate matching neither side is dropped.
            if (targetOutcomeAccount.equals(variant.outcomeAccount) || tx.outcomeHolder.candidateIds.contains(variant.outcomeAccount))
                score += 2;
            if (targetIncomeAccount.equals(variant.incomeAccount) || tx.incomeHolder.candidateIds.contains(variant.incomeAccount))
                score += 2;
            if (score == 0) continue;

            int amounts = 0;
            Account incomeHolderAccount = tx.incomeHolder.matchedAccount != null ? tx.incomeHolder.matchedAccount : new Account();
            Account outcomeHolderAccount = tx.outcomeHolder.matchedAccount != null ? tx.outcomeHolder.matchedAccount : new Account();
            // Outcome amount points: 2 for an equal positive original amount in the same
            // instrument. Otherwise 2 when there is no original amount on one side and the account
            // amounts and instruments agree. Otherwise 1 when the draft's outcome currency matches
            // the candidate's income side.
            if (variant.opOutcomeInstrument != null && variant.opOutcomeInstrument.equals(tx.outcomeInstrumentId) && variant.opOutcome != null && variant.opOutcome.signum() > 0 && variant.opOutcome.compareTo(tx.outcomeSum) == 0) {
                amounts += 2;
            } else if ((tx.outcomeSum == null || variant.opOutcome == null || variant.opOutcome.signum() == 0) &&
                    tx.opOutcome.compareTo(variant.outcome) == 0 &&
                    (vOutcomeAccount.instrument.equals(outcomeHolderAccount.instrument) || hasInstrument(tx.outcomeHolder.candidateIds, vOutcomeAccount.instrument))) {
                amounts += 2;
            } else if (tx.outcomeInstrumentId != null && tx.outcomeInstrumentId.equals(vIncomeAccount.instrument) && tx.outcomeSum.compareTo(variant.income) == 0) {
                amounts++;
            }

            // Income amount points follow the same three tiers, using invoiceSum and incomeSum.
            if (variant.opIncomeInstrument != null && variant.opIncomeInstrument.equals(tx.incomeInstrumentId) && variant.opIncome != null && variant.opIncome.signum() > 0 && variant.opIncome.compareTo(tx.incomeSum) == 0) {
                amounts += 2;
            } else if ((tx.incomeSum == null || variant.opIncome == null || variant.opIncome.signum() == 0) &&
                    tx.invoiceSum.compareTo(variant.income) == 0 &&
                    (vIncomeAccount.instrument.equals(incomeHolderAccount.instrument) || hasInstrument(tx.incomeHolder.candidateIds, vIncomeAccount.instrument))) {
                amounts += 2;
            } else if (tx.incomeInstrumentId != null && tx.incomeInstrumentId.equals(vOutcomeAccount.instrument) && tx.incomeSum.compareTo(variant.outcome) == 0) {
                amounts++;
            }
            // A candidate with no matching amount on either side is dropped, however well its
            // accounts match.
            if (amounts == 0) continue;

            // Date points: 2 for the same day and 1 for the same created id. A further 2 is added
            // when a released draft meets an unheld candidate, but only if some date point was
            // already earned.
            int dates = 0;
            if (DateHelper.compareDays(tx.transactionDate, variant.date) == 0) {
                dates += 2;
            }
            if (ZenUtils.valuesEqual(tx.incomeTransactionId, variant.created)) {
                dates++;
            }
            if (dates > 0 && tx.hold != null && !tx.hold && (variant.hold == null || !variant.hold)) {
                dates += 2;
            }

            // For example, both accounts matched (4), an exact outcome amount (2), the same day
            // (2) and a non-deleted row (1) give a score of 9.
            score += amounts + dates;

            if (!"deleted".equals(variant.state)) score++;
            if (variant.getDirection().equals(tx.outcomeDirection)) score++;

            // The strict comparison keeps the first of equally scored candidates.
            if (bestScore < score) {
                bestVariant = variant;
                bestScore = score;
            }
        }

        return bestVariant;
    }

    /**
     * A bank id for which isTempId returns false is looked up in the run's index, then in both
     * bank-id columns. For any other id, rows already claimed for the draft's direction are
     * excluded. That search is limited to the draft's day when isServerId accepts the id, and to
     * held or unknown-hold rows when the draft is held. A non-deleted row is preferred; otherwise
     * the first row is returned.
     */
    private Transaction findByBankId(String id, TransactionDraft tx) {
        if (id == null) return null;
        // Single quotes are doubled so the id can sit inside an SQL string literal.
        String escapedId = id.replace("'", "''");
        List<Transaction> ts;
        if (!isTempId(id)) {
            Transaction byBankId = this.transactionsByBankId.get(id);
            if (byBankId != null) return byBankId;
            String condition = String.format("incomeBankID = '%s' OR outcomeBankID = '%s'", escapedId, escapedId);
            ts = ObjectTable.fetchLimited(Transaction.class, condition, null, null);
        } else {
            String isOtherDay = tx.transactionDate != null && isServerId(id) ?
                    String.format("date = '%s'", DateHelper.formatDate("yyyy-MM-dd", tx.transactionDate)) :
                    null;
            String isOnHold = tx.hold != null && tx.hold ?
                    "hold IS NULL OR hold = 'true'" :
                    null;
            Collection<String> keys = mapForDirection(tx.incomeDirection).keySet();
            String condition = ZenUtils.joinConditions(true,
                    String.format("(incomeBankID = '%s' OR outcomeBankID = '%s') AND id NOT IN %s", escapedId, escapedId, ZenUtils.toSqlInList(keys)),
                    isOtherDay,
                    isOnHold);
            ts = ObjectTable.fetchLimited(Transaction.class, condition, null, null);
        }

        if (ts == null || ts.isEmpty()) return null;
        for (Transaction t : ts) {
            if (!"deleted".equals(t.state)) return t;
        }
        return ts.get(0);
    }

    /**
     * Prefers the resolver's matched account and falls back to the session cache. It may return
     * null.
     */
    private Account findAccount(String accountId) {
        AccountResolver.ResolvedAccount resolved = balanceCache.getCachedAccount(accountId);
        Account account = resolved != null ? resolved.matchedAccount : null;
        if (account == null) account = SessionCache.getAccountById(accountId);
        return account;
    }

    /**
     * Writes the balance effect of a transaction into result: index 0 for the income account,
     * index 1 for the outcome account. A debt account receives the other side's amount converted
     * into its own instrument. Missing accounts or any exception leave both slots null.
     */
    private void computeAmounts(Transaction tx, BigDecimal[] result) {
        BigDecimal incomeReduce = null;
        BigDecimal outcomeReduce = null;

        try {
            Account incomeAccount = findAccount(tx.incomeAccount);
            Account outcomeAccount = findAccount(tx.outcomeAccount);
            if (incomeAccount == null || outcomeAccount == null) return;

            incomeReduce = incomeAccount.isOfType("debt") ?
                    Instrument.convertAmount(tx.outcome, outcomeAccount.instrument, incomeAccount.instrument) :
                    tx.income;
            outcomeReduce = outcomeAccount.isOfType("debt") ?
                    Instrument.convertAmount(tx.income, incomeAccount.instrument, outcomeAccount.instrument) :
                    tx.outcome;
        } catch (Exception ignore) {
            incomeReduce = null;
            outcomeReduce = null;
        } finally {
            // The finally block always overwrites both slots, so values from a previous call on
            // the shared array never carry over.
            result[0] = incomeReduce;
            result[1] = outcomeReduce;
        }
    }

    /**
     * The first call returns the current time in seconds, and each later call returns one less,
     * for example 1000, 999, 998. That keeps local ids distinct within one instance.
     */
    private Long nextLocalId() {
        if (this.lastLocalId == null || this.lastLocalId == 0) {
            this.lastLocalId = DateHelper.nowSeconds();
        } else {
            this.lastLocalId--;
        }
        return this.lastLocalId;
    }

    /**
     * True only when the correction tag is the single tag and at least one bank id is set.
     */
    private boolean hasOnlySyncTag(Transaction tx) {
        return tx.tags != null && tx.tags.size() == 1 && tx.tags.contains(SessionCache.getCorrectionTagId()) && (tx.incomeBankID != null || tx.outcomeBankID != null);
    }

    /**
     * Non-empty and not starting with '['.
     */
    private boolean isServerId(String id) {
        return id != null && id.length() > 0 && id.charAt(0) != '[';
    }

    /**
     * Non-strings are converted with String.valueOf, and single quotes are doubled for use in an
     * SQL literal.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * True for null, for empty, for any value isServerId accepts, and for anything containing
     * "[tmp]". So it is false only for non-empty ids that start with '[' and lack "[tmp]".
     */
    private boolean isTempId(String id) {
        return id == null || id.length() == 0 || isServerId(id) || id.contains("[tmp]");
    }

    /**
     * Builds a dated-today transaction with the absolute correction on both sides, so -25 gives
     * income and outcome of 25. Balances are updated before the background save.
     */
    static void createTransaction(String outcomeAccountId, String incomeAccountId, BigDecimal correction) {
        Transaction transaction = new Transaction();
        transaction.outcomeAccount = outcomeAccountId;
        transaction.incomeAccount = incomeAccountId;
        transaction.outcome = correction.abs();
        transaction.income = correction.abs();
        transaction.user = SessionCache.getCurrentUser().lid;
        transaction.date = DateHelper.getDayOffsetFromToday(0);
        Account.updateBalances(transaction, false, false);
        transaction.saveInBackground();
    }

    private void fillCashAccount(TransactionDraft tx) {
        // Returns early unless one side is unmatched with two or more candidate ids. When both
        // sides qualify, the income side is the one narrowed.
        if (tx.incomeHolder.matchedAccount != null || tx.incomeHolder.candidateIds.size() <= 1)
            if (tx.outcomeHolder.matchedAccount != null || tx.outcomeHolder.candidateIds.size() <= 1)
                return;

        // matchedAccount is the resolved side; type and candidateIds belong to the side being
        // narrowed.
        AccountResolver.ResolvedAccount matchedAccount = tx.incomeHolder.matchedAccount != null ? tx.incomeHolder : tx.outcomeHolder;
        String type = tx.incomeHolder.matchedAccount != null ? tx.outcomeHolder.type : tx.incomeHolder.type;
        Set<String> candidateIds = tx.incomeHolder.matchedAccount != null ? tx.outcomeHolder.candidateIds : tx.incomeHolder.candidateIds;
        // Only cash counterparts are narrowed.
        if (!"cash".equals(type)) return;

        Account defaultAccount = findAccount(SessionCache.getDefaultAccountId());
        // The default account wins whenever it is among the candidates.
        if (defaultAccount != null && candidateIds.contains(defaultAccount.id)) {
            if (tx.incomeHolder.matchedAccount != null) {
                tx.outcomeHolder.candidateIds.clear();
                tx.outcomeHolder.candidateIds.add(defaultAccount.id);
            } else {
                tx.incomeHolder.candidateIds.clear();
                tx.incomeHolder.candidateIds.add(defaultAccount.id);
            }
            return;
        }

        String cashAccountId = null;
        // Looks for exactly one unarchived candidate that is unowned or owned by the current user.
        // A second eligible candidate resets the choice to null and stops the loop.
        for (String candidateId : candidateIds) {
            Account candidateAccount = findAccount(candidateId);
            if (candidateAccount != null && !candidateAccount.isArchived() && (candidateAccount.role == null || candidateAccount.role.equals(SessionCache.getUserLid()))) {
                if (cashAccountId != null) {
                    cashAccountId = null;
                    break;
                } else {
                    cashAccountId = candidateAccount.id;
                }
            }
        }

        // With no unique candidate, a transfer counterpart of the matched account is looked up. It
        // uses the unresolved side's instrument when known and the matched account's otherwise.
        // This is skipped when both sides are unmatched.
        if (cashAccountId == null && matchedAccount.matchedAccount != null) {
            boolean hasIncomeAccount = tx.incomeHolder.matchedAccount != null;
            Long instrument = hasIncomeAccount ?
                    tx.outcomeHolder.instrument != null ? tx.outcomeHolder.instrument : matchedAccount.matchedAccount.instrument :
                    tx.incomeHolder.instrument != null ? tx.incomeHolder.instrument : matchedAccount.matchedAccount.instrument;
            ObjectTable defaultCashAccount = Account.findTransferCounterpart(
                    hasIncomeAccount ? tx.incomeHolder.matchedAccount.id : tx.outcomeHolder.matchedAccount.id,
                    hasIncomeAccount,
                    type,
                    instrument);
            if (defaultCashAccount != null) {
                cashAccountId = defaultCashAccount.id;
            }
        }

        // Narrowing to a single id lets fillTransaction accept it as the cash account.
        if (cashAccountId != null) {
            if (tx.incomeHolder.matchedAccount != null) {
                tx.outcomeHolder.candidateIds.clear();
                tx.outcomeHolder.candidateIds.add(cashAccountId);
            } else {
                tx.incomeHolder.candidateIds.clear();
                tx.incomeHolder.candidateIds.add(cashAccountId);
            }
        }
    }

    /**
     * Sends new or changed single-account transactions to the server for suggestions and applies
     * the replies. A candidate must have no tags once a lone correction tag is stripped, and must
     * not be deleted. A reply is applied only when its id is indexed and both account ids resolve.
     * An error from the request or parsing stops the loop silently and keeps the replies already
     * applied.
     */
    public void upload() {
        ArrayList<Transaction> uploadList = new ArrayList<>();
        for (Transaction tx : this.transactionsById.values()) {
            // The lone correction tag and the comment are cleared before filtering, so such
            // records are uploaded as untagged.
            if (hasOnlySyncTag(tx)) {
                tx.tags = null;
                tx.comment = null;
            }
            if (ZenUtils.valuesEqual(tx.incomeAccount, tx.outcomeAccount) &&
                    (tx.isNew() || tx.isPendingUpdate()) &&
                    (tx.tags == null || tx.tags.size() == 0) &&
                    !"deleted".equals(tx.getState())) {
                uploadList.add(tx);
            }
        }

        if (uploadList.size() == 0) return;
        try {
            JSONArray diff = DalreTraAPI.suggestTransactionsDefault(uploadList);

            // Apply suggestions from server
            for (int i = 0; i < diff.length(); i++) {
                JSONObject jTransaction = diff.getJSONObject(i);
                Transaction transaction = this.transactionsById.get(jTransaction.getString("id"));
                if (transaction == null) {
                    continue;
                }
                String incomeAccountId = (String) JsValues.getJsonValue(String.class, jTransaction, "incomeAccount");
                String outcomeAccountId = (String) JsValues.getJsonValue(String.class, jTransaction, "outcomeAccount");
                if (incomeAccountId == null || outcomeAccountId == null) {
                    continue;
                }
                Account income = findAccount(incomeAccountId);
                Account outcome = findAccount(outcomeAccountId);
                if (income == null || outcome == null) {
                    continue;
                }

                MoneyObject.Direction direction = transaction.getDirection();
                // A reply that would turn a transfer into a single-account record is ignored.
                if (direction.equals(MoneyObject.Direction.transfer) && income.equals(outcome)) {
                    continue;
                }

                transaction.setIncomeAccount(incomeAccountId);
                transaction.setOutcomeAccount(outcomeAccountId);
                // A single-account reply brings payee, merchant and tags. A reply spanning two
                // accounts becomes a transfer: the missing amount is converted between the
                // instruments, and tags, payee and merchant are cleared.
                if (ZenUtils.valuesEqual(income.id, outcome.id)) {
                    transaction.setPayee((String) JsValues.getJsonValue(String.class, jTransaction, "payee"));
                    transaction.setMerchant((String) JsValues.getJsonValue(String.class, jTransaction, "merchant"));
                    JSONArray tagIDs;
                    try {
                        tagIDs = jTransaction.getJSONArray("tag");
                    } catch (Exception ignore) {
                        tagIDs = null;
                    }
                    // Empty tag strings are passed as null. A tag set that ends up empty is stored
                    // as null rather than as an empty set.
                    if (tagIDs != null && tagIDs.length() > 0) {
                        for (int k = 0; k < tagIDs.length(); k++) {
                            transaction.addTag(ZenUtils.nullIfEmpty((String) tagIDs.get(k)));
                        }
                        if (transaction.tags != null && transaction.tags.size() == 0) {
                            transaction.setTags(null);
                        }
                    } else {
                        transaction.setTags(null);
                    }
                } else {
                    if (direction.equals(MoneyObject.Direction.income)) {
                        transaction.setOutcome(Instrument.convertAmount(transaction.income, income.instrument, outcome.instrument));
                    } else if (direction.equals(MoneyObject.Direction.outcome)) {
                        transaction.setIncome(Instrument.convertAmount(transaction.outcome, outcome.instrument, income.instrument));
                    }
                    transaction.setTags(null);
                    transaction.setPayee(null);
                    transaction.setMerchant(null);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Converts a domain transaction into syncContext so the next save writes it. A deleted one is
     * marked processed and any other is marked for insert, and the result is then indexed by its
     * own direction.
     */
    public void saveFromEntity(ru.dalretra.mobile.domain.model.entity.Transaction transaction) {
        Transaction newTransaction = (Transaction) ObjectMapper.INSTANCE.toTableObject(transaction, this.syncContext);
        if (transaction.isDeleted()) {
            try {
                newTransaction.markProcessed();
            } catch (Exception ignore) {
            }
        } else {
            newTransaction.markPendingInsert();
        }
        saveLocal(newTransaction);
    }

    public void saveLocal(Transaction transaction) {
        saveWithDirection(transaction, null);
    }

    /**
     * The given direction overrides the computed one; null falls back to the transaction's
     * getDirection.
     */
    public void saveWithDirection(Transaction tx, MoneyObject.Direction direction) {
        MoneyObject.Direction safeDirection = direction != null ? direction : tx.getDirection();
        indexTransaction(tx, safeDirection);
    }

    /**
     * A stored transaction that is deleted is only indexed, so it is claimed and left unchanged.
     * fillCashAccount must run before fillTransaction, because fillTransaction reads the candidate
     * ids it narrows.
     */
    public void mergeParsed(TransactionDraft tx, Transaction transaction) {
        if (transaction != null && "deleted".equals(transaction.state)) {
            saveWithDirection(transaction, tx.incomeDirection);
            return;
        }
        fillCashAccount(tx);
        Transaction fresh = fillTransaction(transaction, tx);
        if (fresh == null) return;
        saveWithDirection(fresh, tx.incomeDirection);
    }

    /**
     * An exact bank-id hit skips scoring. A null result makes mergeParsed create a new
     * transaction.
     */
    public Transaction findTransaction(TransactionDraft tx) {
        Transaction alreadyParsed = findExistingTransaction(tx);
        if (alreadyParsed != null) return alreadyParsed;
        return findBestMatch(tx);
    }

    /**
     * Number of transaction rows inserted by the latest reconcileBalances save; 0 before any save.
     */
    public int getPendingCount() {
        ArrayList inserted = lastSaveEvent != null && lastSaveEvent.insertedTables != null ? (ArrayList) lastSaveEvent.insertedTables.get(Transaction.class) : null;
        if (inserted != null) return inserted.size();
        return 0;
    }

    public ObjectTable.SaveEvent getLastSaveEvent() {
        return lastSaveEvent;
    }

    /**
     * Builds the WHERE conditions for candidate lookup. Each side with an account and a positive
     * amount matches either by the original amount and instrument or by the account amount. It may
     * also match same-account records on the accounts returned by the tag-id getters. These are
     * combined with the date alternatives, an optional hold filter and the exclusion of ids
     * already claimed for the direction.
     */
    String buildQuery(TransactionDraft tx, MoneyObject.Direction direction) {
        String incomeQuery = null;
        String outcomeQuery = null;

        // For example, income account A and invoiceSum 25.00 yield incomeAccount = 'A' together
        // with cast(income AS REAL) = '25.00', plus the opIncome form when incomeSum is known.
        if (tx.getIncomeAccountId() != null && tx.invoiceSum.signum() > 0) {
            String incomeAccountQuery = ZenUtils.joinConditions(true,
                    String.format("incomeAccount = '%s'", escapeSql(tx.getIncomeAccountId())),
                    ZenUtils.joinConditions(false,
                            tx.incomeSum == null ? null : String.format("cast(opIncome AS REAL) = '%s' AND opIncomeInstrument = '%s'", tx.incomeSum.toPlainString(), escapeSql(tx.incomeInstrumentId)),
                            String.format("cast(income AS REAL) = '%s'", tx.invoiceSum.toPlainString())
                    )
            );
            // The outcome-side ids from getOutcomeTagIds are matched against outcomeAccount on
            // single-account records whose outcome equals the income sum or opOutcome. This side
            // is skipped when that id list is empty.
            String incomeTransferQuery = tx.getOutcomeTagIds().size() == 0 ? null :
                    ZenUtils.joinConditions(true,
                            String.format("incomeAccount = outcomeAccount AND outcomeAccount IN %s ", ZenUtils.toSqlInList(tx.getOutcomeTagIds())),
                            ZenUtils.joinConditions(false,
                                    tx.incomeSum == null ? null : String.format("cast(outcome AS REAL) = '%s' AND outAcc.instrument = '%s'", tx.incomeSum.toPlainString(), escapeSql(tx.incomeInstrumentId)),
                                    tx.opOutcome.signum() <= 0 ? null : String.format("cast(outcome AS REAL) = '%s'", tx.opOutcome)
                            )
                    );
            incomeQuery = ZenUtils.joinConditions(false, incomeAccountQuery, incomeTransferQuery);
        }

        if (tx.getOutcomeAccountId() != null && tx.opOutcome.signum() > 0) {
            String outcomeAccountQuery = ZenUtils.joinConditions(true,
                    String.format("outcomeAccount = '%s'", escapeSql(tx.getOutcomeAccountId())),
                    ZenUtils.joinConditions(false,
                            tx.outcomeSum == null ? null : String.format("cast(opOutcome AS REAL) = '%s' AND opOutcomeInstrument = '%s'", tx.outcomeSum.toPlainString(), escapeSql(tx.outcomeInstrumentId)),
                            String.format("cast(outcome AS REAL) = '%s'", tx.opOutcome.toPlainString())
                    )
            );
            // Mirror for the outcome side, using getIncomeTagIds against incomeAccount and the
            // income column.
            String outcomeTransferQuery = tx.getIncomeTagIds().size() == 0 ? null :
                    ZenUtils.joinConditions(true,
                            String.format("incomeAccount = outcomeAccount AND incomeAccount IN %s ", ZenUtils.toSqlInList(tx.getIncomeTagIds())),
                            ZenUtils.joinConditions(false,
                                    tx.outcomeSum == null ? null : String.format("cast(income AS REAL) = '%s' AND incAcc.instrument = '%s'", tx.outcomeSum.toPlainString(), escapeSql(tx.outcomeInstrumentId)),
                                    tx.invoiceSum.signum() <= 0 ? null : String.format("cast(income AS REAL) = '%s'", tx.invoiceSum)
                            )
                    );
            outcomeQuery = ZenUtils.joinConditions(false, outcomeAccountQuery, outcomeTransferQuery);
        }

        // Date alternatives: the previous or next day with the same created id; the same day; and,
        // for a released draft, rows still held during the 14 days before it.
        String dateCondition = ZenUtils.joinConditions(false,
                tx.incomeTransactionId == null ? null : String.format("(date = '%s' OR date = '%s') AND `transaction`.created = '%s'",
                        DateHelper.formatDate("yyyy-MM-dd", DateHelper.getDayStartOffset(tx.transactionDate, -1)),
                        DateHelper.formatDate("yyyy-MM-dd", DateHelper.getDayStartOffset(tx.transactionDate, 1)),
                        escapeSql(tx.incomeTransactionId)
                ),
                String.format("date = '%s'", DateHelper.formatDate("yyyy-MM-dd", tx.transactionDate)),
                tx.hold == null || tx.hold ? null : String.format("date < '%s' AND date >= '%s' AND hold = 'true'",
                        DateHelper.formatDate("yyyy-MM-dd", tx.transactionDate),
                        DateHelper.formatDate("yyyy-MM-dd", DateHelper.getDayStartOffset(tx.transactionDate, -14))
                ));

        // The hold filter applies only to held drafts. The NOT IN list removes rows already
        // claimed for the given direction.
        String condition = ZenUtils.joinConditions(true,
                dateCondition,
                tx.hold == null || !tx.hold ? null : "hold IS NULL OR hold = 'true'",
                String.format("`transaction`.id NOT IN %s", ZenUtils.toSqlInList(mapForDirection(direction).keySet())),
                ZenUtils.joinConditions(false, incomeQuery, outcomeQuery)
        );
        return condition;
    }

    /**
     * Turns the run's changes into account balances and saves everything. It seeds balances for
     * linked accounts and applies the amounts of new or read-only transactions, reversing the
     * read-only ones' earlier amounts. It then compares each running balance with the chosen
     * target, creates corrections and saves through syncContext. It should be called after every
     * draft has gone through mergeParsed.
     */
    public void reconcileBalances(ru.dalretra.mobile.domain.model.entity.Transaction.Source source) {
        if (!balanceCache.hasLinkedAccounts()) return;

        for (String accountId : (Set<String>) balanceCache.getLinkedAccounts().keySet()) {
            AccountResolver.ResolvedAccount resolved = balanceCache.getCachedAccount(accountId);
            Account account = resolved.matchedAccount;
            if (account == null) continue;
            // Only linked accounts with a matched Account are seeded; other accounts accumulate
            // only net changes.
            initAccountBalance(account);
        }

        Long nowSeconds = DateHelper.nowSeconds();
        HashSet<String> transactedBefore = new HashSet<>();
        // Shared by every computeAmounts call below; each call overwrites both slots.
        BigDecimal[] amounts = new BigDecimal[2];
        for (Transaction transaction : this.transactionsById.values()) {
            if ("deleted".equals(transaction.state)) continue;
            // Only transactions that are not deleted and are new or pending update take part, and
            // all of them get the same stamp.
            if (!transaction.isNew() && !transaction.isPendingUpdate()) continue;
            transaction.attachContext(this.syncContext);
            transaction.stamp = nowSeconds;

            // For example, a new expense of 30 on account A, with income 0 and outcome 30 on A,
            // moves A's running balance by +0 and then -30.
            if (transaction.isNew() || transaction.isReadOnly()) {
                computeAmounts(transaction, amounts);
                addBalance(transaction.incomeAccount, amounts[0], true);
                addBalance(transaction.outcomeAccount, amounts[1], false);

                // New transactions are reset to a plain pending insert and tagged with the sync
                // source.
                if (transaction.isNew()) {
                    transaction.clearFlags();
                    transaction.markPendingInsert();
                    transaction.source = source.name().toLowerCase();
                } else {
                    // For a read-only row, the amounts of new Transaction(transaction.id) are
                    // reversed so only the difference counts. Any failure there is ignored.
                    try {
                        Transaction previous = new Transaction(transaction.id);
                        computeAmounts(previous, amounts);
                        addBalance(previous.incomeAccount, amounts[0], false);
                        addBalance(previous.outcomeAccount, amounts[1], true);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                // Pending updates that are neither new nor read-only are remembered so they can be
                // dropped from the save event later.
                transactedBefore.add(transaction.id);
            }
        }

        for (String accountId : this.accountBalances.keySet()) {
            AccountResolver.ResolvedAccount syncResult = this.accountBalances.get(accountId);
            Account account = syncResult.matchedAccount;
            BigDecimal currentBalance = syncResult.balance;
            // An account without a seeded match only receives its net change, and only when that
            // change is non-zero.
            if (account == null) {
                account = findAccount(accountId);
                if (account == null || currentBalance.signum() == 0) continue;
                account.addToBalance(currentBalance);
                account.attachContext(this.syncContext);
                continue;
            }
            AccountResolver.ResolvedAccount cached = balanceCache.getCachedAccount(account.id);
            if (cached == null) continue;
            BigDecimal balance;
            if (plugin == null) {
                cached.balance = null;
                cached.balance2 = null;
                balance = currentBalance;
            } else if (cached.balance != null) {
                balance = cached.balance;
            } else if (cached.balance2 != null) {
                if (ZenUtils.isAtLeastOneHundredth(cached.creditLimit)) {
                    balance = cached.balance2.subtract(cached.creditLimit);
                } else if (ZenUtils.isAtLeastOneHundredth(cached.matchedAccount.creditLimit)) {
                    balance = cached.balance2.subtract(cached.matchedAccount.creditLimit);
                } else {
                    balance = cached.balance2;
                }
            } else {
                balance = currentBalance;
            }

            // Each field is copied only when it differs, and each copy marks the account for
            // update so unchanged accounts stay out of the save.
            if (cached.creditLimit != null && !ZenUtils.valuesEqual(account.creditLimit, cached.creditLimit)) {
                account.creditLimit = cached.creditLimit;
                account.markPendingUpdate();
            }
            if (!ZenUtils.valuesEqual(account.balance, balance)) {
                account.balance = balance;
                account.markPendingUpdate();
            }
            if (cached.startBalance != null && !ZenUtils.valuesEqual(account.startBalance, cached.startBalance)) {
                account.startBalance = cached.startBalance;
                account.markPendingUpdate();
            }
            if (account.addSyncIds(cached.syncIds)) {
                account.markPendingUpdate();
            }
            if (this.plugin != null) {
                if (!ZenUtils.valuesEqual(account.pluginConnection, this.plugin.getConnection().id)) {
                    account.pluginConnection = this.plugin.getConnection().id;
                    account.markPendingUpdate();
                }
                if (!ZenUtils.valuesEqual(account.company, this.plugin.manifest.companyId)) {
                    account.company = this.plugin.manifest.companyId;
                    account.markPendingUpdate();
                }
                if (this.plugin.getConnection().isNew() && !account.isNew() && account.enableSMS) {
                    account.enableSMS = false;
                    account.markPendingUpdate();
                }
            } else if (account.company == null && cached.company != null) {
                account.company = cached.company;
                account.markPendingUpdate();
            }
            // New accounts are reset to a plain pending insert before being attached.
            if (account.isNew()) {
                account.clearFlags();
                account.markPendingInsert();
            }
            // Only accounts with pending changes are attached and stamped, so saveAllTo writes
            // only those.
            if (account.isNew() || account.isPendingUpdate()) {
                account.attachContext(this.syncContext);
                account.stamp = nowSeconds;
            }

            // The correction is the gap between the target balance and the running balance. Gaps
            // under 0.01 in size are skipped. For example, a target of 120.50 against 100 gives
            // 20.5.
            BigDecimal correction = (balance.subtract(currentBalance)).stripTrailingZeros();
            if (Math.abs(correction.doubleValue()) < .01) continue;
            // Before a positive gap gets a correction, the code tries an unclaimed single-account
            // record from the last 14 days with exactly that outcome. The record must have a
            // temporary bank id or be held; held rows come first, then the oldest. Saving it skips
            // the correction; a failed save falls through to one.
            if (correction.signum() > 0) {
                String reconcileCondition = String.format(
                        "state is NULL AND date >= '%s'" +
                                "AND incomeAccount = outcomeAccount AND outcomeAccount = '%s' AND cast(outcome AS REAL) = '%s' " +
                                "AND (incomeBankID LIKE '%%[tmp]%%' OR outcomeBankID LIKE '%%[tmp]%%' OR hold = 'true') " +
                                "AND id NOT IN %s",
                        DateHelper.formatDate("yyyy-MM-dd", DateHelper.getDayOffsetFromToday(-14)),
                        escapeSql(account.id),
                        correction.toPlainString(),
                        ZenUtils.toSqlInList(mapForDirection(MoneyObject.Direction.any).keySet())
                );
                Transaction toReconcile = (Transaction) ObjectTable.fetchFirstOrNull(Transaction.class, reconcileCondition, null, "hold DESC, date ASC");
                if (toReconcile != null) {
                    try {
                        toReconcile.saveNow();
                        continue;
                    } catch (Exception ignore) {
                    }
                }
            }
            createBalanceCorrection(account, cached, correction, nowSeconds, source);
        }

        // Everything attached to syncContext is written in one pass.
        ObjectTable.SaveEvent result = new ObjectTable.SaveEvent();
        this.syncContext.saveAllTo(DatabaseManager.getDatabase(), result);
        // Updates to the remembered pending-update transactions are removed from the event. Empty
        // lists are dropped, and updatedTables becomes null when nothing is left, so hasChanges is
        // checked again before posting.
        if (result.hasChanges() && result.updatedTables != null && result.updatedTables.get(Transaction.class) != null) {
            ArrayList<ObjectTable> updatedTransactions = (ArrayList<ObjectTable>) result.updatedTables.get(Transaction.class);
            for (Iterator<ObjectTable> it = updatedTransactions.iterator(); it.hasNext(); ) {
                if (transactedBefore.contains(it.next().id)) {
                    it.remove();
                }
            }
            if (updatedTransactions.size() == 0) {
                result.updatedTables.remove(Transaction.class);
                if (result.updatedTables.size() == 0) {
                    result.updatedTables = null;
                }
            }
        }
        // Kept for getPendingCount and getLastSaveEvent even when nothing changed.
        this.lastSaveEvent = result;

        // Listeners on the event bus are notified only when the trimmed result still has changes.
        if (result.hasChanges()) {
            DalreTra.getEventBus().post(result);
        }
    }
}
