/*
 * Binds a money operation to a timeline row whose layout depends on the direction given at
 * construction. The constructor decides which label fields exist. Transfers get separate income
 * and outcome labels. Other directions share one sum label and one account label, assigned to
 * either the income or the outcome side, so the fields for the other side stay null.
 * setMoneyOperation fills the title, the section header, the sums, the accounts, the payee and the
 * comment using SessionCache lookups, and it calls setTagIcon to draw the round tag badge. Any
 * exception while binding switches the row to an "invalid transaction" display. setAccountBalance
 * is called separately to fill the optional balance label.
 */
package ru.dalretra.android.holders;

import android.view.View;

import java.math.BigDecimal;

import ru.dalretra.android.R;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyObject.Direction;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

public class MoneyOperationViewHolder extends ListItemWithHeaderViewHolder {
    private PieView mTagPieView;
    private ImageView mIcon;
    private TextView mIconText;

    /**
     * Fixed for the holder's life; setMoneyOperation and setTagIcon branch on it and expect the
     * label fields the constructor chose for it.
     */
    public MoneyObject.Direction type;
    public TextView income;
    public TextView incomeAccount;
    public TextView outcome;
    public TextView outcomeAccount;
    public TextView accountBalance;
    public View payeeContainer;
    public TextView payee;
    public View commentContainer;
    public TextView comment;
    public TextView title;

    public MoneyOperationViewHolder(View itemView, MoneyObject.Direction type) {
        super(itemView);
        this.type = type;

        commentContainer = itemView.findViewById(R.id.comment_container);
        comment = (TextView) itemView.findViewById(R.id.comment_label);
        title = (TextView) itemView.findViewById(R.id.text_label);
        mIcon = (ImageView) itemView.findViewById(R.id.image_view);
        mIconText = (TextView) itemView.findViewById(R.id.icon_text_label);
        accountBalance = (TextView) itemView.findViewById(R.id.account_balance_label);
        mTagPieView = (PieView)itemView.findViewById(R.id.pie_view);
        // A start angle of 0 and an end angle of 2π make the pie a full circle, so it acts as the
        // round background behind the icon.
        mTagPieView.setStartAngle(0.0);
        mTagPieView.setEndAngle(2 * Math.PI);

        if (type == Direction.transfer) {
            income = (TextView) itemView.findViewById(R.id.income_label);
            incomeAccount = (TextView) itemView.findViewById(R.id.income_account_label);
            outcome = (TextView) itemView.findViewById(R.id.outcome_label);
            outcomeAccount = (TextView) itemView.findViewById(R.id.outcome_account_label);
        } else {
            // Any non-null direction other than outcome, lend and any (for example income and
            // debt) treats the shared sum label as the income side and colours it green. Null,
            // outcome, lend and any use it as the outcome side.
            if (type != null && type != MoneyObject.Direction.outcome && type != Direction.lend && type != Direction.any) {
                income = (TextView) itemView.findViewById(R.id.sum_label);
                income.setTextColor(ZenUtils.getColor(R.color.green));
                incomeAccount = (TextView) itemView.findViewById(R.id.account_label);
            } else {
                outcome = (TextView) itemView.findViewById(R.id.sum_label);
                outcomeAccount = (TextView) itemView.findViewById(R.id.account_label);
            }
            // Only non-transfer layouts get payee views, so payee and payeeContainer are null for
            // transfers.
            payeeContainer = itemView.findViewById(R.id.payee_container);
            payee = (TextView) itemView.findViewById(R.id.payee_label);
        }
    }

    /**
     * Hides the label when either the value or the instrument is missing. A negative value is
     * drawn as the minus string followed by the unsigned formatted amount; for example -150
     * becomes minus plus the formatted 150.
     */
    public void setAccountBalance(BigDecimal balanceValue, Instrument instrument) {
        if (accountBalance != null) {
            if (balanceValue == null || instrument == null) {
                accountBalance.setVisibility(View.GONE);
            } else {
                accountBalance.setText(String.format("%s%s", balanceValue.compareTo(BigDecimal.ZERO) < 0 ? ZenUtils.getString(R.string.minus) : "",
                        ZenUtils.getFormattedSumUnsigned(balanceValue, null, instrument)));
                accountBalance.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * header is the section title shown above this row; null or empty hides the header and shows
     * the top separator instead.
     */
    public void setMoneyOperation(MoneyOperation operation, String header) {
        boolean error = false;
        Tag lastTag = null;
        try {
            // For income and outcome, the title is the full titles of all resolvable tags joined
            // by ", ". Tags missing from the cache or without a title are skipped, and "no
            // category" is used if none remain.
            if (type == MoneyObject.Direction.income || type == MoneyObject.Direction.outcome) {
                String tagTitle = null;
                if (operation.tags != null) {
                    // The loop leaves lastTag holding the first tag, in iteration order, that
                    // resolves from the cache; that tag decides the icon.
                    for (String tagId : (java.util.Set<String>) operation.tags) {
                        Tag tag = tagId == null ? null : SessionCache.getTagById(tagId);
                        if (lastTag == null)
                            lastTag = tag;
                        if (tag != null) {
                            String tagTitleNew = tag.getFullTitle();
                            if (tagTitleNew != null)
                                if (tagTitle == null)
                                    tagTitle = tagTitleNew;
                                else
                                    tagTitle = tagTitle + ", " + tagTitleNew;
                        }
                    }
                }
                if (tagTitle == null)
                    tagTitle = ZenUtils.getString(R.string.tag_noCategory);
                title.setText(tagTitle);
            } else if (type == MoneyObject.Direction.transfer)
                title.setText(R.string.transfer);
            else if (type == Direction.lend)
                title.setText(R.string.transaction_lend);
            else if (type == Direction.debt)
                title.setText(R.string.transaction_debt);
            // Called for every direction; lend, debt and transfer ignore the tag. An operation
            // that is a ReminderMarker gets the dimmed variants.
            setTagIcon(lastTag, operation instanceof ReminderMarker);

            // A null or "any" direction has no defined layout, so it goes straight to the error
            // display below.
            if (type == null || type == Direction.any) {
                error = true;
            } else {
                // Showing the header hides the top separator, and hiding the header shows it, so
                // exactly one of them marks the row boundary when both exist. A layout without a
                // header view throws here and ends in the error display.
                if (header != null && header.length() > 0) {
                    headerLabel.setText(header);
                    this.header.setVisibility(View.VISIBLE);
                    if (topSeparator != null)
                        topSeparator.setVisibility(View.GONE);
                } else {
                    this.header.setVisibility(View.GONE);
                    if (topSeparator != null)
                        topSeparator.setVisibility(View.VISIBLE);
                }

                // Both accounts are looked up, but each branch below reads only the account its
                // direction uses. A missing account throws and ends in the error display.
                Account incomeAccountObject = SessionCache.getAccountById(operation.incomeAccount);
                Account outcomeAccountObject = SessionCache.getAccountById(operation.outcomeAccount);
                if (type == Direction.transfer) {
                    outcomeAccount.setText(outcomeAccountObject.title);
                    incomeAccount.setText(incomeAccountObject.title);
                    String sum = "";
                    // The income line is shown only when the two amounts differ or the two
                    // accounts use different instruments, and then the outcome line gets a minus
                    // sign. Moving 100 to 100 in the same currency shows just "100"; moving 100 to
                    // 9000 in another currency shows "−100" and "+9000", each followed by its
                    // symbol.
                    if (operation.income.compareTo(operation.outcome) != 0 ||
                            !operation.getIncomeAccount().instrument.equals(operation.getOutcomeAccount().instrument)) {
                        income.setVisibility(View.VISIBLE);
                        sum += ZenUtils.MINUS_SYMBOL;
                    } else income.setVisibility(View.GONE);
                    sum += ZenUtils.getFormattedSum(operation.outcome, null, true) + ZenUtils.NBSP +
                            outcomeAccountObject.getInstrument().getSymbol();
                    outcome.setText(sum);
                    income.setText("+" + ZenUtils.getFormattedSum(operation.income, null, true) + ZenUtils.NBSP +
                            incomeAccountObject.getInstrument().getSymbol());
                }
                // Outgoing rows get a minus sign, the formatted amount, a non-breaking space and
                // the account's currency symbol, so the symbol never wraps onto its own line.
                if (type == MoneyObject.Direction.outcome || type == Direction.lend) {
                    outcomeAccount.setText(outcomeAccountObject.title);
                    outcome.setText(ZenUtils.MINUS_SYMBOL + ZenUtils.getFormattedSum(operation.outcome, null, true) + ZenUtils.NBSP +
                            outcomeAccountObject.getInstrument().getSymbol());
                }
                // Incoming rows mirror the outgoing format with a plus sign.
                if (type == MoneyObject.Direction.income || type == Direction.debt) {
                    incomeAccount.setText(incomeAccountObject.title);
                    income.setText("+" + ZenUtils.getFormattedSum(operation.income, null, true) + ZenUtils.NBSP +
                            incomeAccountObject.getInstrument().getSymbol());
                    income.setVisibility(View.VISIBLE);
                }
                if (type != MoneyObject.Direction.transfer) {
                    if (operation.payee != null && operation.payee.length() > 0) {
                        payee.setText(operation.payee);
                        payeeContainer.setVisibility(View.VISIBLE);
                    } else
                        payeeContainer.setVisibility(View.GONE);
                }
                // The comment views are optional in the layout, so the null check avoids touching
                // them when absent.
                if (comment != null) {
                    if (operation.comment != null && operation.comment.length() > 0) {
                        comment.setText(operation.comment);
                        commentContainer.setVisibility(View.VISIBLE);
                    } else
                        commentContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure during binding, such as a missing cached account or a null amount, is
            // caught here so the row still renders.
            error = true;
        }
        // The error display replaces the title, clears the sum and puts the operation id (or "---"
        // without an operation) in the account label. It uses the same side that the constructor
        // assigned for this direction.
        if (error) {
            title.setText(R.string.timeline_invalidTransaction);
            if (type == null || type == MoneyObject.Direction.outcome || type == Direction.lend || type == Direction.any) {
                outcome.setText(null);
                outcomeAccount.setText(operation == null ? "---" : operation.id);
            }
            if (type == MoneyObject.Direction.income || type == Direction.debt) {
                income.setText(null);
                incomeAccount.setText(operation == null ? "---" : operation.id);
            }
            // Non-transfer rows also hide payee and comment; transfer rows leave those containers
            // as they were.
            if (type != MoneyObject.Direction.transfer) {
                payeeContainer.setVisibility(View.GONE);
                commentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lend, debt and transfer rows get a thin grey ring with a fixed direction drawable, using the
     * "dis" drawables for reminders, and this branch returns without the cache clear and redraw at
     * the end. Income and outcome rows draw from the tag instead.
     */
    private void setTagIcon(Tag tag, boolean isReminder) {
        if (Direction.lend.equals(type) || Direction.debt.equals(type) || Direction.transfer.equals(type)) {
            mTagPieView.setColor(ZenUtils.getColor(R.color.separator));
            mTagPieView.setInnerRadius(ZenUtils.applyDimension(1), true, true);
            mIcon.clearColorFilter();
            mIcon.setVisibility(View.VISIBLE);
            mIconText.setVisibility(View.GONE);
            if (Direction.lend.equals(type))
                mIcon.setImageResource(isReminder ? R.drawable.outcome_dis_timeline : R.drawable.outcome_timeline);
            else if (Direction.debt.equals(type))
                mIcon.setImageResource(isReminder ? R.drawable.income_dis_timeline : R.drawable.income_timeline);
            else
                mIcon.setImageResource(isReminder ? R.drawable.transfer_dis_timeline : R.drawable.transfer_timeline);
        } else {
            if (tag != null) {
                // resourceId is null when the tag's icon name has no matching drawable, and the
                // parent tag's icon is resolved the same way as a fallback.
                Integer resourceId = Tag.getIconResourceId(tag.icon);
                Integer resourceIdParent = null;
                if (tag.getParent() != null && tag.getParent().icon != null)
                    resourceIdParent = Tag.getIconResourceId(tag.getParent().icon);
                // Reminders and tags without a colour get a thin grey ring with a shadow-tinted
                // icon. Coloured tags get a disc filled with the tag colour and a white icon.
                if (isReminder || tag.color == null) {
                    mTagPieView.setColor(ZenUtils.getColor(R.color.separator));
                    mTagPieView.setInnerRadius(ZenUtils.applyDimension(1), true, true);
                    mIcon.setColorFilter(ZenUtils.getColor(R.color.icon_shadow));
                } else {
                    mTagPieView.setColor(ZenUtils.getColorFromInteger(tag.color));
                    mTagPieView.setInnerRadius(0f, false, false);
                    mIcon.setColorFilter(ZenUtils.getColor(R.color.white));
                }
                // Icon fallback order: the tag's own icon, then the parent tag's icon, then the
                // first two letters of the title, capitalized. For example, a tag titled "Food"
                // with no usable icons shows "Fo".
                if (tag.icon == null || resourceId == null) {
                    if (resourceIdParent != null) {
                        mIcon.setImageResource(resourceIdParent);
                        mIcon.setVisibility(View.VISIBLE);
                        mIcon.setVisibility(View.VISIBLE);
                        mIconText.setVisibility(View.GONE);
                    } else {
                        mIconText.setText(ZenUtils.capitalize(tag.title.length() > 2 ? tag.title.substring(0, 2) : tag.title));
                        mIconText.setTextColor(ZenUtils.getColor(R.color.black));
                        // Overrides the colour set on the previous line: black text on the grey
                        // ring, white text on a coloured disc.
                        mIconText.setTextColor(ZenUtils.getColor(tag.color == null ? R.color.black : R.color.white));
                        mIcon.setVisibility(View.GONE);
                        mIconText.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIcon.setImageResource(resourceId);
                    mIcon.setVisibility(View.VISIBLE);
                    mIconText.setVisibility(View.GONE);
                }

            } else {
                // With no tag at all, the badge is a grey ring containing a black "?".
                mTagPieView.setColor(ZenUtils.getColor(R.color.separator));
                mTagPieView.setInnerRadius(ZenUtils.applyDimension(1), true, true);
                mIcon.setVisibility(View.GONE);
                mIconText.setVisibility(View.VISIBLE);
                mIconText.setTextColor(ZenUtils.getColor(R.color.black));
                mIconText.setText("?");
            }
            // Reminders are greyed last, so this tint wins over the colours chosen above in every
            // tag branch.
            if (isReminder) {
                mIcon.setColorFilter(ZenUtils.getColor(R.color.gray_cc));
                mIconText.setTextColor(ZenUtils.getColor(R.color.gray_cc));
            }
            // invalidate asks the pie view to redraw after clearCache, so the new colour and
            // radius become visible.
            mTagPieView.clearCache();
            mTagPieView.invalidate();
        }
    }
}
