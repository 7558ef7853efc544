/*
 * Holds the criteria of a transaction filter: accounts, included and excluded tags, payees,
 * merchants, dates, direction and grouping period. It turns them into SQL condition fragments
 * (buildDateSql, buildTagSql, buildAccountSql) and gives an in-memory check of the same tag rules
 * (checkTags). It also reads and writes the filter as a row of the transaction_filter table. Set
 * columns are read back by splitting on commas, and a null payee is swapped for a placeholder on
 * write and back to null on read. When a filter with a source is saved, onFillValues deletes
 * stored rows with the same settings, so each distinct filter is kept once.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import range.DateRange;
import app.calendar.ForecastSummary;
import ru.dalretra.mobile.domain.period.Period;
import app.calendar.YearMonth;

import ru.dalretra.android.R;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;

public class TransactionFilter extends ObjectTable {

    public static final Integer TYPE_ANY = 0;
    public static final Integer TYPE_INCOME = 1;
    public static final Integer TYPE_OUTCOME = 2;
    public static final Integer TYPE_TRANSFER = 3;
    public static final Integer TYPE_DEBT = 4;
    public static final Integer SOURCE_TAG_REPORT = 5;

    public interface Filterable {
        void applyFilter(TransactionFilter filter);
    }

    public Set instruments;
    public Integer source;
    public String title;
    public boolean onlyCurrentUser;
    /**
     * Tag ids of any kind are held as plain objects. The sets are typed raw, so any entry must
     * have a usable toString when it goes into SQL.
     */
    public Set accountIds = new LinkedHashSet<String>();
    /**
     * Ids to include. The two all-zero ids select operations without a tag, split by whether the
     * income and outcome accounts are equal.
     */
    public Set tags = new LinkedHashSet<String>();
    /**
     * In exclude mode only the two all-zero ids in this set take effect, both in buildAccountSql
     * and in checkTags. Otherwise every id here excludes.
     */
    public Set excludeTags = new LinkedHashSet<String>();
    public Set excludedMerchants = new LinkedHashSet<String>();
    public Date fromDate;
    public Date toDate;
    public boolean hasTags;
    public boolean excludeMode;
    public Long flag;
    public boolean hasPayees;
    public Set merchants = new LinkedHashSet<String>();
    /**
     * A null entry means operations without a payee. It is stored as a placeholder, and
     * getPayeesWithEmptyLabel shows it as a label.
     */
    public Set payees = new LinkedHashSet<String>();
    public Set excludedPayees = new LinkedHashSet<String>();
    /**
     * Stored as its ordinal in the type column, and restored by indexing Direction.values().
     */
    public MoneyObject.Direction direction;
    /**
     * Stored as 0 for YearMonth and 1 for any other class. Any nonzero stored value reads back as
     * ForecastSummary.
     */
    public Class groupPeriodClass;
    public boolean includeIncome = false;
    public boolean includeOutcome = false;
    public boolean includeTransfer = false;
    public boolean includeDebt = false;
    public DateRange<Date> filterObject;

    public String filterKey;
    public String unusedTitle = null;
    public Set extraSetU, extraSetV;

    /**
     * Time in seconds from DateHelper.nowSeconds, stamped on each save. It is stored as 0 when
     * null.
     */
    public Long lastUsed;

    public TransactionFilter() {
        // Delegating with null takes the defaults branch: direction any, YearMonth grouping, and
        // empty sets from the field initialisers.
        this(null);
    }
    /**
     * Each set is copied into a new LinkedHashSet, so editing the copy leaves the source
     * untouched, and a null set becomes empty. Dates, filterObject and flag are shared by
     * reference, and lastUsed is left null.
     */
    public TransactionFilter(TransactionFilter sourceFilter) {
        if (sourceFilter == null) {
            onlyCurrentUser = false;
            direction = MoneyObject.Direction.any;
            groupPeriodClass = YearMonth.class;
            return;
        }
        id = sourceFilter.id;
        instruments = copySet(sourceFilter.instruments);
        title = sourceFilter.title;
        source = sourceFilter.source;
        onlyCurrentUser = sourceFilter.onlyCurrentUser;
        hasTags = sourceFilter.hasTags;
        excludeMode = sourceFilter.excludeMode;
        hasPayees = sourceFilter.hasPayees;
        direction = sourceFilter.direction;
        groupPeriodClass = sourceFilter.groupPeriodClass;
        flag = sourceFilter.flag;
        fromDate = sourceFilter.fromDate;
        toDate = sourceFilter.toDate;
        // Unlike the other sets, these two stay null when the source has none.
        extraSetU = sourceFilter.extraSetU != null ? copySet(sourceFilter.extraSetU) : null;
        extraSetV = sourceFilter.extraSetV != null ? copySet(sourceFilter.extraSetV) : null;
        filterKey = sourceFilter.filterKey;
        accountIds = copySet(sourceFilter.accountIds);
        merchants = copySet(sourceFilter.merchants);
        excludeTags = copySet(sourceFilter.excludeTags);
        excludedMerchants = copySet(sourceFilter.excludedMerchants);
        // Same rule as normalize: a tag set holding only null becomes empty, so no tag is
        // selected.
        tags = sourceFilter.tags == null || (sourceFilter.tags.size() == 1 && sourceFilter.tags.contains(null)) ? new LinkedHashSet<String>() : new LinkedHashSet<String>(sourceFilter.tags);
        payees = copySet(sourceFilter.payees);
        excludedPayees = copySet(sourceFilter.excludedPayees);
        filterObject = sourceFilter.filterObject;
        includeDebt = sourceFilter.includeDebt;
        includeIncome = sourceFilter.includeIncome;
        includeOutcome = sourceFilter.includeOutcome;
        includeTransfer = sourceFilter.includeTransfer;
    }

    /**
     * Puts the filter in the form it is stored and compared in: missing sets are empty, a tag set
     * holding only null means no tags, and the dates run from the earlier to the later.
     */
    public void normalize() {
        tags = tags == null || (tags.size() == 1 && tags.contains(null)) ? new LinkedHashSet<String>() : tags;
        accountIds = accountIds == null ? new LinkedHashSet<String>() : accountIds;
        merchants = merchants == null ? new LinkedHashSet<String>() : merchants;
        payees = payees == null ? new LinkedHashSet<String>() : payees;
        // The dates are swapped only when both are set. For example, from 10 March to 1 March
        // becomes from 1 March to 10 March.
        if (fromDate != null && toDate != null && fromDate.after(toDate)) {
            Date date = fromDate;
            fromDate = toDate;
            toDate = date;
        }
    }

    private static Set copySet(Set set) {
        return set != null ? new LinkedHashSet(set) : new LinkedHashSet();
    }

    private static Set parseSetFromValues(ContentValues values, String key) {
        return splitToSet(getValue(String.class, values, key));
    }

    /**
     * Produces the body of an SQL IN list. Null and empty values are dropped and the rest are
     * quoted with sqlEscapeString, so {"a", "", "b'c"} gives 'a', 'b''c'. An empty result gives ''
     * so that "IN ('')" is still valid SQL.
     */
    private static String sqlList(Collection<?> values) {
        List<String> quoted = new ArrayList<String>();
        for (Object value : values) {
            if (value != null && value.toString().length() > 0) {
                quoted.add(DatabaseUtils.sqlEscapeString(value.toString()));
            }
        }
        return quoted.isEmpty() ? "''" : ZenUtils.joinNonEmpty(", ", quoted);
    }

    /**
     * ORs one range per month over the date column, and returns null for an empty collection. Each
     * range runs from the month's string up to, but not including, the string of shift(1),
     * compared as text. Two months give ((A) OR (B)), and one month gives (A).
     */
    public static String buildDateSql(Collection<YearMonth> dates) {
        String sqlDate = null;
        for (YearMonth date : dates) {
            String condition = "date >= '" + date.toString() + "' AND date < '" + date.shift(1).toString() + "'";
            // The first condition opens a bracket, and each later one closes the previous bracket
            // and opens its own. The brackets are balanced after the loop.
            if (sqlDate == null) {
                sqlDate = "(" + condition;
            } else {
                sqlDate += ") OR (" + condition;
            }
        }
        if (sqlDate != null) {
            if (dates.size() > 1) {
                sqlDate = "(" + sqlDate + "))";
            } else {
                sqlDate += ")";
            }
        }
        return sqlDate;
    }

    // The two all-zero ids stand for transactions without a tag: transfers between accounts and other operations
    public static String buildAccountSql(TransactionFilter filter) {
        String accountSql = "";
        Set set;
        if (filter != null && filter.excludeMode && filter.excludeTags != null && filter.excludeTags.size() > 0) {
            set = new HashSet();
            if (filter.excludeTags.contains("00000000-0000-0000-0000-000000000000")) {
                set.add("00000000-0000-0000-0000-000000000000");
            }
            if (filter.excludeTags.contains("00000000-0000-0000-0000-000000000001")) {
                set.add("00000000-0000-0000-0000-000000000001");
            }
        } else if (filter != null && !filter.excludeMode) {
            // Outside exclude mode the filter's own set is used as is, so a null excludeTags ends
            // in "".
            set = filter.excludeTags;
        } else {
            set = null;
        }
        if (set != null && set.size() != 0) {
            for (Object tag : set) {
                if (accountSql.length() > 0) {
                    accountSql += " AND ";
                }
                if (tag.equals("00000000-0000-0000-0000-000000000000")) {
                    accountSql += "NOT (incomeAccount == outcomeAccount AND (tag = '' OR tag IS NULL))";
                } else if (tag.equals("00000000-0000-0000-0000-000000000001")) {
                    accountSql += "NOT (incomeAccount != outcomeAccount AND (tag = '' OR tag IS NULL))";
                } else {
                    // The id is matched anywhere in the tag column text.
                    accountSql += "NOT (tag LIKE '%' || " + DatabaseUtils.sqlEscapeString(tag.toString()) + " || '%')";
                }
            }
            accountSql = "(" + accountSql + ")";
            // On a NULL tag column, NOT (tag LIKE ...) yields NULL, which would drop the row. Each
            // untagged group is therefore ORed in front unless it is excluded itself, and only
            // when no tags are selected or that group is. With excludeTags {"x"} and no tags, the
            // result is ((different-accounts untagged) OR (same-accounts untagged) OR (NOT x)).
            // The filter is known to be non-null here.
            if (!set.contains("00000000-0000-0000-0000-000000000000") && (filter.tags == null || filter.tags.size() == 0 || filter.tags.contains("00000000-0000-0000-0000-000000000000"))) {
                accountSql = "(incomeAccount == outcomeAccount AND (tag = '' OR tag IS NULL)) OR " + accountSql;
            }
            if (!set.contains("00000000-0000-0000-0000-000000000001") && (filter.tags == null || filter.tags.size() == 0 || filter.tags.contains("00000000-0000-0000-0000-000000000001"))) {
                accountSql = "(incomeAccount != outcomeAccount AND (tag = '' OR tag IS NULL)) OR " + accountSql;
            }
            return "(" + accountSql + ")";
        }
        return "";
    }

    /**
     * ORs one term per selected tag, or returns "" when there are none. An ordinary id is matched
     * anywhere in the tag column, so {"a"} gives ((tag LIKE '%' || 'a' || '%')).
     */
    public static String buildTagSql(TransactionFilter filter) {
        String tagSql = "";
        if (filter != null && filter.tags != null && filter.tags.size() != 0) {
            for (Object tag : filter.tags) {
                if (tagSql.length() > 0) {
                    tagSql += " OR ";
                }
                if (!tag.equals("00000000-0000-0000-0000-000000000000") && !tag.equals("00000000-0000-0000-0000-000000000001")) {
                    tagSql += "(tag LIKE '%' || " + DatabaseUtils.sqlEscapeString(tag.toString()) + " || '%')";
                } else {
                    // The keys of SessionCache.tags are copied into a new set, so removing the two
                    // all-zero ids leaves the cache untouched.
                    Set tags = new HashSet<>(SessionCache.tags.keySet());
                    tags.remove("00000000-0000-0000-0000-000000000000");
                    tags.remove("00000000-0000-0000-0000-000000000001");
                    tagSql += "(";
                    tagSql += (tag.equals("00000000-0000-0000-0000-000000000001") ? "incomeAccount != outcomeAccount" : "incomeAccount == outcomeAccount");
                    // An all-zero id also matches rows whose tag is not among the tags known to
                    // the session. With no other known tags, sqlList gives '' and any non-empty
                    // tag passes the NOT IN.
                    tagSql += " AND (tag = '' OR tag IS NULL OR tag NOT IN (" + sqlList(tags) + ")))";
                }
            }
            return "(" + tagSql + ")";
        }
        return "";
    }

    /**
     * The in-memory form of buildTagSql and buildAccountSql: an operation passes when no tags are
     * selected or one of its tags is, and none of its tags is excluded. An operation without tags
     * stands for the first all-zero id when its two accounts are the same, else for the second.
     */
    public static boolean checkTags(MoneyObject operation, TransactionFilter filter) {
        if (filter == null)
            return true;
        Set<Object> ids = new HashSet<>();
        if (operation.tags != null)
            ids.addAll(operation.tags);
        // Null and empty tags are dropped, so an operation holding only blanks counts as untagged,
        // as tag = '' OR tag IS NULL does in SQL.
        ids.remove(null);
        ids.remove("");
        if (ids.isEmpty())
            ids.add(ZenUtils.valuesEqual(operation.incomeAccount, operation.outcomeAccount) ? "00000000-0000-0000-0000-000000000000" : "00000000-0000-0000-0000-000000000001");
        // With tags {"a"}, an operation tagged {"b"} fails here. With no tags selected this check
        // is skipped.
        if (filter.tags != null && filter.tags.size() > 0 && java.util.Collections.disjoint(filter.tags, ids))
            return false;
        if (filter.excludeTags != null) {
            for (Object tag : filter.excludeTags) {
                boolean special = "00000000-0000-0000-0000-000000000000".equals(tag) || "00000000-0000-0000-0000-000000000001".equals(tag);
                // In exclude mode only the two all-zero ids exclude, as in buildAccountSql.
                if ((special || !filter.excludeMode) && ids.contains(tag))
                    return false;
            }
        }
        return true;
    }

    /**
     * Reads column i as text and splits it like the ContentValues path.
     */
    private static Set parseSetFromCursor(Cursor cursor, int i) {
        return splitToSet(readCursorValue(String.class, cursor, i));
    }

    // A null entry is stored as "null_value"
    private Set nullToPlaceholder(Set<String> a) {
        // Works on a new HashSet, so the caller's set is unchanged but its order is lost. The set
        // passed in must not be null.
        Set<String> b = new HashSet<String>(a);
        if (b.contains(null)) {
            b.remove(null);
            b.add("null_value");
        }
        return b;
    }

    /**
     * The reverse of nullToPlaceholder, applied after reading so that payee sets get their null
     * entry back.
     */
    private Set placeholderToNull(Set<String> a) {
        Set<String> b = new HashSet<String>(a);
        if (b.contains("null_value")) {
            b.remove("null_value");
            b.add(null);
        }
        return b;
    }

    /**
     * Splits on commas and trims each part. Null text gives an empty set, "a, b,,a" gives {a, b,
     * ""}, and an empty string gives {""}. Trailing empty parts are dropped by String.split.
     */
    private static Set splitToSet(String value) {
        String[] parts = value != null ? value.split(",") : null;
        Set set = new LinkedHashSet();
        if (parts != null && parts.length > 0) {
            for (String part : parts) {
                if (part != null) {
                    part = part.trim();
                }
                set.add(part);
            }
        }
        return set;
    }

    @Override
    public void writeJson(JsonGenerator json) {
    }

    /**
     * Copies payees with null replaced by the localized empty-payee label. The source set is
     * unchanged, and payees must not be null.
     */
    public Set getPayeesWithEmptyLabel() {
        Set<String> set = new HashSet<String>(payees);
        if (set.contains(null)) {
            set.remove(null);
            set.add(ZenUtils.getString(R.string.payee_empty));
        }
        return set;
    }

    /**
     * Adds the ids of accounts whose isInBalance is true to the existing set without clearing it,
     * so repeat calls add nothing twice.
     */
    public void addActiveAccounts() {
        for (Account account : (Collection<Account>) SessionCache.accounts.values()) {
            if (account.isInBalance()) {
                accountIds.add(account.id);
            }
        }
    }

    /**
     * As addActiveAccounts, but the account must also have no role or a role equal to the current
     * user's lid.
     */
    public void addActiveAccountsForUser() {
        for (Account account : (Collection<Account>) SessionCache.accounts.values()) {
            if (account.isInBalance() && (account.role == null || account.role.equals(SessionCache.getCurrentUser().lid))) {
                accountIds.add(account.id);
            }
        }
    }

    // Removes saved filters with the same settings, keeping the latest lastUsed
    @Override
    protected void onFillValues(ContentValues values) {
        // Runs only for filters with a source. Type and groupPeriod are read from values, so
        // toContentValues must have filled them first.
        if (source != null) {
            String oldModelId = id;
            String newSource = source.toString();
            String newType = String.valueOf(values.getAsInteger("type"));
            String newGroupPeriod = String.valueOf(values.getAsInteger("groupPeriod"));
            // The source is an Integer, so only digits are inlined. A null id becomes the text
            // 'null' in the id test.
            List<TransactionFilter> list = queryObjects(TransactionFilter.class, "id != " + DatabaseUtils.sqlEscapeString(String.valueOf(oldModelId)) + " AND source = " + newSource + " AND type = " + newType + " AND groupPeriod = " + newGroupPeriod, null);
            List<String> modelIdsToRemove = new ArrayList<String>();
            for (TransactionFilter model : list) {
                // Dates, title, flag and excludedMerchants take no part in this comparison, so
                // filters that differ only in these count as the same.
                if (ZenUtils.valuesEqual(model.accountIds, accountIds) &&
                    ZenUtils.valuesEqual(model.tags, tags) &&
                    ZenUtils.valuesEqual(model.excludeTags, excludeTags) &&
                    ZenUtils.valuesEqual(model.payees, payees) &&
                    ZenUtils.valuesEqual(model.excludedPayees, excludedPayees) &&
                    ZenUtils.valuesEqual(model.merchants, merchants)
                ) {
                    modelIdsToRemove.add(model.id);
                    // If this filter has lastUsed 200 and a duplicate has 150, the value stays 200
                    // and the duplicate is deleted.
                    lastUsed = ZenUtils.maxOf(new Long[]{model.lastUsed, lastUsed});
                }
            }
            if (modelIdsToRemove.size() > 0) {
                putValue(values, "lastUsed", lastUsed);
                // The duplicates are removed with one direct DELETE on the table named in
                // getSQLTable, and the merged lastUsed is written into values first.
                getContext().getDatabase().execSQL("DELETE FROM transaction_filter WHERE id IN (" + sqlList(modelIdsToRemove) + ")", new String[0]);
            }
        }
    }

    @Override
    protected boolean shouldLogDeletion() {
        return false;
    }

    @Override
    protected void onPrepareSave() {
        lastUsed = DateHelper.nowSeconds();
        pendingInsert = true;
        pendingUpdate = false;
        saved = false;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = obj instanceof TransactionFilter;
        if (equals) {
            TransactionFilter other = (TransactionFilter) obj;
            equals = onlyCurrentUser == other.onlyCurrentUser &&
                    hasTags == other.hasTags &&
                    hasPayees == other.hasPayees &&
                    excludeMode == other.excludeMode &&
                    ZenUtils.valuesEqual(instruments, other.instruments) &&
                    ZenUtils.valuesEqual(groupPeriodClass, other.groupPeriodClass) &&
                    ZenUtils.valuesEqual(direction, other.direction) &&
                    ZenUtils.valuesEqual(filterKey, other.filterKey) &&
                    ZenUtils.valuesEqual(accountIds, other.accountIds) &&
                    ZenUtils.valuesEqual(merchants, other.merchants) &&
                    ZenUtils.valuesEqual(tags, other.tags) &&
                    ZenUtils.valuesEqual(excludeTags, other.excludeTags) &&
                    ZenUtils.valuesEqual(payees, other.payees) &&
                    ZenUtils.valuesEqual(excludedPayees, other.excludedPayees) &&
                    ZenUtils.valuesEqual(filterObject, other.filterObject) &&
                    ZenUtils.valuesEqual(includeDebt, other.includeDebt) &&
                    ZenUtils.valuesEqual(excludedMerchants, other.excludedMerchants) &&
                    ZenUtils.valuesEqual(fromDate, other.fromDate) &&
                    ZenUtils.valuesEqual(toDate, other.toDate) &&
                    ZenUtils.valuesEqual(flag, other.flag);
        } else if (obj == null) {
            equals = !onlyCurrentUser &&
                    !hasPayees &&
                    !hasTags &&
                    !excludeMode &&
                    !includeDebt &&
                    (groupPeriodClass == null || groupPeriodClass == YearMonth.class) &&
                    (direction == null || direction == MoneyObject.Direction.any) &&
                    (instruments == null || instruments.size() == 0) &&
                    (accountIds == null || accountIds.size() == 0) && filterKey == null &&
                    (merchants == null || merchants.size() == 0) &&
                    (tags == null || tags.size() == 0) &&
                    (excludeTags == null || excludeTags.size() == 0) &&
                    (payees == null || payees.size() == 0) &&
                    (excludedPayees == null || excludedPayees.size() == 0) &&
                    (excludedMerchants == null || excludedMerchants.size() == 0) &&
                    filterObject == null &&
                    fromDate == null &&
                    toDate == null &&
                    flag == null;
        }
        return equals;
    }

    @Override
    public void fromContentValues(ContentValues values) {
        Integer type = getValue(Integer.class, values, "type");
        Integer groupPeriod = getValue(Integer.class, values, "groupPeriod");
        direction = (type == null) ? MoneyObject.Direction.any : MoneyObject.Direction.values()[type];
        groupPeriodClass = (groupPeriod != null && groupPeriod != 0) ? ForecastSummary.class : YearMonth.class;
        id = getValue(String.class, values, "id");
        title = getValue(String.class, values, "title");
        source = getValue(Integer.class, values, "source");
        fromDate = getValue(Date.class, values, "fromDate");
        toDate = getValue(Date.class, values, "toDate");
        lastUsed = getValue(Long.class, values, "lastUsed");
        accountIds = parseSetFromValues(values, "accounts");
        tags = parseSetFromValues(values, "tags");
        excludeTags = parseSetFromValues(values, "excludeTags");
        payees = placeholderToNull(parseSetFromValues(values, "payees"));
        excludedPayees = placeholderToNull(parseSetFromValues(values, "excludedPayees"));
        merchants = parseSetFromValues(values, "merchants");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        Integer type = readCursorValue(Integer.class, cursor, 2);
        Integer groupPeriod = readCursorValue(Integer.class, cursor, 3);
        direction = (type == null) ? MoneyObject.Direction.any : MoneyObject.Direction.values()[type];
        groupPeriodClass = (groupPeriod != null && groupPeriod != 0) ? ForecastSummary.class : YearMonth.class;
        id = readCursorValue(String.class, cursor, 0);
        title = readCursorValue(String.class, cursor, 10);
        source = readCursorValue(Integer.class, cursor, 1);
        fromDate = readCursorValue(Date.class, cursor, 4);
        toDate = readCursorValue(Date.class, cursor, 5);
        lastUsed = readCursorValue(Long.class, cursor, 11);
        accountIds = parseSetFromCursor(cursor, 6);
        tags = parseSetFromCursor(cursor, 7);
        excludeTags = parseSetFromCursor(cursor, 8);
        merchants = parseSetFromCursor(cursor, 9);
        payees = placeholderToNull(parseSetFromCursor(cursor, 12));
        excludedPayees = placeholderToNull(parseSetFromCursor(cursor, 13));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        putValue(values, "id", id);
        putValue(values, "title", title);
        putValue(values, "source", source);
        putValue(values, "type", (direction != null ? direction : MoneyObject.Direction.any).ordinal());
        putValue(values, "groupPeriod", (groupPeriodClass == YearMonth.class) ? 0 : 1);
        putValue(values, "accounts", accountIds);
        putValue(values, "tags", tags);
        putValue(values, "excludeTags", excludeTags);
        putValue(values, "payees", nullToPlaceholder(payees));
        putValue(values, "excludedPayees", nullToPlaceholder(excludedPayees));
        putValue(values, "merchants", merchants);
        putValue(values, "lastUsed", lastUsed != null ? lastUsed : 0);
        return values;
    }

    public static String getSQLTable() {
        // The same table that onFillValues deletes duplicates from.
        return "transaction_filter";
    }
}
