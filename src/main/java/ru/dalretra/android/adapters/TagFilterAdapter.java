/*
 * Supplies the tag rows of a filter list. updateTags keeps cached tags whose income or outcome
 * flags match direction, appends a "no category" entry and sorts checked tags first, then by
 * hierarchy. While changed is false and there are more than four entries, only four rows show, the
 * last being a "show all" row that calls markChanged. Tapping a tag toggles it and its descendants
 * in the inherited selectedItems set and updates visible checkboxes in place where it can.
 * direction must be set before reload.
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import app.viewholder.BaseViewHolder2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.FilterFragment;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;

public class TagFilterAdapter extends FilterFragment.SelectionAdapter {
    /**
     * Raw list of Tag rebuilt by updateTags; it stays null until the first reload, and getCount
     * then returns 0.
     */
    private ArrayList tags;
    public MoneyObject.Direction direction;

    /**
     * Adds a tag once if it is shown for income and income is wanted, or else shown for outcome
     * and outcome is wanted; null flags count as false, so filterTags(false, true) drops a tag
     * with only showIncome set.
     */
    public static ArrayList filterTags(final boolean income, final boolean outcome) {
        final ArrayList tags = new ArrayList<Tag>();
        for (final Tag tag : (Collection<Tag>) SessionCache.tags.values()) {
            if (tag.showIncome != null && tag.showIncome && income) {
                /* Добавляем выборочно */
                tags.add(tag);
            } else if (tag.showOutcome != null && tag.showOutcome && outcome) {
                /* Добавляем выборочно */
                tags.add(tag);
            }
        }
        return tags;
    }

    @Override
    public void reload() {
        updateTags();
    }

    public void updateTags() {
        // Transfer uses the same tags as any.
        if (direction.equals(MoneyObject.Direction.any)) {
            tags = filterTags(true, true);
        } else if (direction.equals(MoneyObject.Direction.outcome)) {
            tags = filterTags(false, true);
        } else if (direction.equals(MoneyObject.Direction.income)) {
            tags = filterTags(true, false);
        } else if (direction.equals(MoneyObject.Direction.transfer)) {
            tags = filterTags(true, true);
        }
        /* Добавляем "без категории" с нулевым UUID */
        Tag noCategory = new Tag();
        noCategory.id = "00000000-0000-0000-0000-000000000000";
        noCategory.title = ZenUtils.getString2(R.string.tag_noCategory);
        tags.add(noCategory);

        // Lists of four entries or fewer count as expanded at once, so they get no "show all" row;
        // once true, changed stays true here.
        if (!changed) {
            changed = tags.size() <= 4;
        }
        // Checked tags sort first so they land among the visible rows of the collapsed list;
        // otherwise compareHierarchy decides, and an exception from it makes the pair equal.
        Collections.sort(tags, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                boolean lchecked = selectedItems.contains(((Tag) lhs).id);
                boolean rchecked = selectedItems.contains(((Tag) rhs).id);
                if (lchecked != rchecked) {
                    return lchecked ? -1 : +1;
                }
                try {
                    return ((Tag) lhs).compareHierarchy((Tag) rhs);
                } catch (Exception ignored) {
                }
                return 0;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (tags == null) {
            return 0;
        }
        // Collapsed lists show three tags plus the "show all" row, so ten tags give 4 rows.
        return !changed && tags.size() > 4 ? 4 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        FilterFragment.FilterViewHolder holder;
        // In a collapsed list position 3 is the "show all" row; setItem is not called for it, and
        // the click handler treats a null item as "show all".
        if (!changed && tags.size() > 4 && position >= 3) {
            holder = (FilterFragment.FilterViewHolder) BaseViewHolder2.getOrCreateHolder(FilterFragment.FilterShowAllViewHolder.class, convertView, parent);
        } else {
            Tag item = (Tag) getItem(position);

            holder = (FilterFragment.FilterViewHolder) BaseViewHolder2.getOrCreateHolder(FilterFragment.FilterViewHolder.class, convertView, parent);
            holder.setItem(item);

            holder.titleView.setText(item.getFullTitle());
            holder.titleView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
            holder.checkBox.setSelected(selectedItems.contains(item.id));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.invalidate();
            holder.iconView.setVisibility(View.GONE);
        }
        final FilterFragment.FilterViewHolder finalHolder = holder;
        // The listener is set again on every bind so it captures this position and holder.
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.item != null) {
                    /* Пользователь нажал на конкретный тэг.
                     * Включаем или выключаем этот тэг и его детей.
                     * В зависимости от текущего состояния (включен/выключен).
                     */
                    Tag item = (Tag) finalHolder.item;
                    boolean lastState = selectedItems.contains(item.id);
                    /* Включаем/выключаем этот тэг */
                    HashSet<String> childes = item.getChildIds();
                    childes.add(item.id);
                    // Every member takes the opposite of the tapped tag's old state, so a partly
                    // checked subtree becomes uniform.
                    if (lastState) {
                        selectedItems.removeAll(childes);
                    } else {
                        selectedItems.addAll(childes);
                    }
                    /* Включаем/выключаем представления детей */
                    for (int i = position; i < position + childes.size(); i++) {
                        View v = i < parent.getChildCount() ? parent.getChildAt(i) : null;
                        FilterFragment.FilterViewHolder holder = v != null ? (FilterFragment.FilterViewHolder) v.getTag(R.string.view_holder) : null;
                        Tag childItem = holder != null ? (Tag) holder.item : null;
                        if (childItem != null && (item.id.equals(childItem.id) || item.id.equals(childItem.parent))) {
                            holder.checkBox.setSelected(!lastState);
                            holder.checkBox.invalidate();
                        } else {
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    /* Пользователь нажал на "Показать все" */
                    markChanged();
                }
            }
        });
        return holder.getView();
    }
}
