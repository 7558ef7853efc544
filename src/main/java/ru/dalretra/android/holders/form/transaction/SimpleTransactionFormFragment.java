package ru.dalretra.android.holders.form.transaction;

import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

/**
 * Form of a plain expense or income: one account on both sides, one amount on the form's side, the
 * categories (tags) picked, and optionally the amount split across those categories.
 */
public abstract class SimpleTransactionFormFragment extends PayedTransactionFormFragment {
    private TextView tagsLabel;
    private ViewGroup splitView;
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private boolean splitOpen;
    private Runnable closeCallback;

    @Override
    protected void initViews() {
        super.initViews();
        tagsLabel = rootView.findViewById(R.id.tags_label);
        tagsLabel.setOnClickListener(v -> {
            if (closeCallback != null) closeCallback.run();
        });
        splitView = rootView.findViewById(R.id.split_view);
        splitButton.setOnClickListener(v -> setSplitOpen(!splitOpen, true));
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedTagIds(List<String> ids) {
        ArrayList<BigDecimal> sums = readSplitSums();
        selectedIds.clear();
        selectedIds.addAll(new LinkedHashSet<>(ids));
        StringBuilder titles = new StringBuilder();
        for (String id : selectedIds) {
            Tag tag = SessionCache.getTagById(id);
            if (tag == null) continue;
            if (titles.length() > 0) titles.append(", ");
            titles.append(tag.title);
        }
        tagsLabel.setText(titles.length() > 0 ? titles : ZenUtils.getString2(R.string.tagPicker_noTagPicked));
        setSplitSums(sums);
    }

    /** The action of the categories line (opening the category editor). */
    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    /** Puts one amount per picked category into the split rows, in order; the split opens for more than one. */
    public void setSplitSums(List<BigDecimal> sums) {
        splitView.removeAllViews();
        for (int i = 0; i < selectedIds.size(); i++) {
            Tag tag = SessionCache.getTagById(selectedIds.get(i));
            EditText row = new EditText(context);
            row.setHint(tag == null ? null : tag.title);
            row.setText(i < sums.size() && sums.get(i) != null ? ZenUtils.formatAmount(sums.get(i), null, false) : null);
            splitView.addView(row);
        }
        if (sums.size() > 1) setSplitOpen(true, false);
    }

    public void setSplitOpen(boolean open, boolean animate) {
        splitOpen = open && selectedIds.size() > 1;
        splitView.setVisibility(splitOpen ? View.VISIBLE : View.GONE);
    }

    private ArrayList<BigDecimal> readSplitSums() {
        ArrayList<BigDecimal> sums = new ArrayList<>();
        for (int i = 0; splitView != null && i < splitView.getChildCount(); i++) {
            try {
                sums.add(ZenUtils.parseLocalizedDecimal(((EditText) splitView.getChildAt(i)).getText().toString()));
            } catch (Exception e) {
                sums.add(null);
            }
        }
        return sums;
    }

    /**
     * With the split open, one transaction per category with its amount on the form's side (the
     * editor copies the rest from the whole); null when there is no split.
     */
    public ArrayList<Transaction> buildSplitTransactions() {
        if (!splitOpen) return null;
        ArrayList<BigDecimal> sums = readSplitSums();
        ArrayList<Transaction> parts = new ArrayList<>();
        for (int i = 0; i < selectedIds.size() && i < sums.size(); i++) {
            BigDecimal sum = sums.get(i) == null ? BigDecimal.ZERO : sums.get(i);
            Transaction part = new Transaction();
            part.tags = new LinkedHashSet<>();
            part.tags.add(selectedIds.get(i));
            boolean income = getDirection() == MoneyObject.Direction.income;
            part.income = income ? sum : BigDecimal.ZERO;
            part.outcome = income ? BigDecimal.ZERO : sum;
            parts.add(part);
        }
        return parts.size() > 1 ? parts : null;
    }

    /**
     * The account on both sides, the amount on the form's side (the field's worked-out sum, else its text; zero when
     * unreadable), the categories.
     */
    @Override
    public MoneyObject buildMoneyObject() {
        BigDecimal amount;
        try {
            amount = sum != null ? sum : ZenUtils.parseLocalizedDecimal(sumInput.getText().toString());
        } catch (Exception e) {
            amount = null;
        }
        if (amount == null) amount = BigDecimal.ZERO;
        Account account = (Account) accountSpinner.getSelectedItem();
        content.incomeAccount = content.outcomeAccount = account == null ? null : account.id;
        boolean income = getDirection() == MoneyObject.Direction.income;
        content.income = income ? amount : BigDecimal.ZERO;
        content.outcome = income ? BigDecimal.ZERO : amount;
        content.tags = selectedIds.isEmpty() ? null : new LinkedHashSet<>(selectedIds);
        return super.buildMoneyObject();
    }
}
