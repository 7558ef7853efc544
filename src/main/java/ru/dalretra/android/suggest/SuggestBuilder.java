package ru.dalretra.android.suggest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;

/**
 * Suggests the payee and account of a new operation from the user's earlier operations of the same
 * direction and instrument up to its date: those whose amount lies within a tenth of the entered sum
 * count (every one when the sum is zero), and the most frequent payee and account among them win,
 * the most recent first on a tie.
 */
public class SuggestBuilder {
    private static final int HISTORY_LIMIT = 500;
    private static final double AMOUNT_TOLERANCE = 0.1;

    /** A request (the fields the user has chosen) or a result (the fields suggested). */
    public static class SuggestCandidate {
        public String accountId;
        public String merchantId;
        public String payee;
        /** Merchants of the other payees that matched, most frequent first. */
        public LinkedHashSet<String> similar;
    }

    private final boolean suggestAccount;
    private final Date date;
    private final MoneyObject.Direction direction;
    private final String excludedId;

    public SuggestBuilder(boolean suggestAccount, Date date, MoneyObject.Direction direction, String excludedId) {
        this.suggestAccount = suggestAccount;
        this.date = date;
        this.direction = direction;
        this.excludedId = excludedId;
    }

    /**
     * Null when cancelled. A merchant or account chosen in the request narrows the history to that
     * merchant's or account's operations.
     */
    public SuggestCandidate suggest(BigDecimal sum, Long instrument, SuggestCandidate request, Function0<Boolean> isCancelled) {
        String instrumentId = String.valueOf(instrument);
        ArrayList rows = ObjectTable.fetchObjects(Transaction.class, false,
                "state IS NULL AND date <= ? AND (incomeInstrument = ? OR outcomeInstrument = ?)",
                new String[]{DateHelper.formatDate("yyyy-MM-dd", date), instrumentId, instrumentId},
                null, null, "date DESC", String.valueOf(HISTORY_LIMIT));
        double amount = sum == null ? 0 : sum.abs().doubleValue();
        boolean income = direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt;
        Map<String, Integer> payees = new LinkedHashMap<>();
        Map<String, String> merchants = new LinkedHashMap<>();
        Map<String, Integer> accounts = new LinkedHashMap<>();
        for (Object row : rows) {
            if (isCancelled.invoke()) {
                return null;
            }
            Transaction transaction = (Transaction) row;
            String account = income ? transaction.incomeAccount : transaction.outcomeAccount;
            if (transaction.id.equals(excludedId) || transaction.getDirection() != direction
                    || request != null && request.merchantId != null && !request.merchantId.equals(transaction.merchant)
                    || request != null && request.accountId != null && !request.accountId.equals(account)) {
                continue;
            }
            BigDecimal value = income ? transaction.income : transaction.outcome;
            if (amount != 0 && (value == null || Math.abs(value.doubleValue() - amount) > amount * AMOUNT_TOLERANCE)) {
                continue;
            }
            if (transaction.payee != null) {
                payees.put(transaction.payee, payees.containsKey(transaction.payee) ? payees.get(transaction.payee) + 1 : 1);
                if (transaction.merchant != null && !merchants.containsKey(transaction.payee)) {
                    merchants.put(transaction.payee, transaction.merchant);
                }
            }
            if (account != null) {
                accounts.put(account, accounts.containsKey(account) ? accounts.get(account) + 1 : 1);
            }
        }
        SuggestCandidate result = new SuggestCandidate();
        result.payee = mostFrequent(payees);
        result.merchantId = result.payee == null ? null : merchants.get(result.payee);
        result.accountId = suggestAccount ? mostFrequent(accounts) : null;
        result.similar = new LinkedHashSet<>();
        ArrayList<String> others = new ArrayList<>(payees.keySet());
        others.sort((first, second) -> payees.get(second) - payees.get(first));
        for (String payee : others) {
            if (!payee.equals(result.payee) && merchants.containsKey(payee)) {
                result.similar.add(merchants.get(payee));
            }
        }
        if (result.similar.isEmpty()) {
            result.similar = null;
        }
        return result;
    }

    /** The key counted most often; the first one met (the most recent) on a tie. */
    private static String mostFrequent(Map<String, Integer> counts) {
        String best = null;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (best == null || entry.getValue() > counts.get(best)) {
                best = entry.getKey();
            }
        }
        return best;
    }
}
