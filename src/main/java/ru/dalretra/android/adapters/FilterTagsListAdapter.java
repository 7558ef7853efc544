/*
 * Builds the filter screen's tag list: it gathers tags for a money direction, appends a
 * no-category row, puts selected tags first and shows the list either whole or collapsed behind a
 * show-all row. The inherited selected set of tag ids drives the sort, the checkboxes and the
 * clicks, and each click toggles a tag together with its child ids.
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.FilterFragment;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;

public class FilterTagsListAdapter extends FilterFragment.FilterAdapter {
	public MoneyObject.Direction type;
	private ArrayList<Tag> mTags;

	/**
	 * Keeps a tag when it is shown for incomes and incomes are requested, or shown for outcomes
	 * and outcomes are requested; a null flag counts as false.
	 */
	public static ArrayList<Tag> fetchTags(boolean income, boolean outcome) {
		ArrayList<Tag> tags = new ArrayList<>();

		for (Tag tag : Profile.tags.values())
			if ((tag.showIncome != null && tag.showIncome && income) ||
					(tag.showOutcome != null && tag.showOutcome && outcome)) {
				tags.add(tag);
			}

		return tags;
	}

	@Override
	public void reloadData() {
		// Both any and transfer request income and outcome tags.
		if (type.equals(MoneyObject.Direction.any))
			mTags = fetchTags(true, true);
		else if (type.equals(MoneyObject.Direction.outcome))
			mTags = fetchTags(false, true);
		else if (type.equals(MoneyObject.Direction.income))
			mTags = fetchTags(true, false);
		else if (type.equals(MoneyObject.Direction.transfer))
			mTags = fetchTags(true, true);

		// The placeholder row has a fixed id and the localized no-category title, and it counts
		// toward the size check and the sort below.
		Tag noTag = new Tag();
		noTag.id = "00000000-0000-0000-0000-000000000000";
		noTag.title = ZenUtils.getString(R.string.tag_noCategory);
		mTags.add(noTag);
		// Once expanded the list stays expanded; otherwise up to four rows, for example three tags
		// plus the placeholder, are shown whole.
		if (!expanded)
			expanded = mTags.size() <= 4;
		Collections.sort(mTags, new Comparator<Tag>() {
			@Override
			public int compare(Tag t1, Tag t2) {
				boolean isSelected1 = selected.contains(t1.id);
				boolean isSelected2 = selected.contains(t2.id);

				// selected tags go first
				if (isSelected1 != isSelected2)
					return isSelected1 ? -1 : 1;

				// Tags with the same selection state fall back to Tag ordering; if compareTo
				// throws, the pair counts as equal.
				int i = 0;
				try {
					i = t1.compareTo(t2);
				} catch (Exception ex) {

				}

				return i;
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A collapsed list reports four rows, with positions 0 to 2 holding tags and position 3
		// holding the show-all row. Before the first reloadData the count is zero.
		int i = 0;
		if (mTags != null)
			if (!expanded && mTags.size() > 4)
				i = 4;
			else
				i = mTags.size();

		return i;
	}

	@Override
	public Object getItem(int position) {
		return mTags.get(position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final FilterFragment.FilterViewHolder holder = ViewHolder.getViewHolder(FilterFragment.FilterViewHolder.class, convertView, parent);

		// The show-all row carries a null object, which is how the click handler tells it apart
		// from tag rows.
		if (!expanded && position >= 3) {
			holder.setObject(null);
			holder.titleLabel.setText(R.string.filter_show_all);
			holder.titleLabel.setTextColor(ZenUtils.getColor(R.color.gray));
			holder.checkBox.setVisibility(View.GONE);
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			final Tag tag = (Tag) getItem(position);
			holder.setObject(tag);
			holder.titleLabel.setText(tag.getChain());
			holder.titleLabel.setTextColor(ZenUtils.getColor(R.color.black));
			holder.checkBox.setSelected(selected.contains(tag.id));
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.invalidate();
			holder.separator.setVisibility(View.GONE);
		}
		holder.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (holder.object != null) {
					Tag tag = (Tag) holder.object;
					boolean isSelected = selected.contains(tag.id);

					// The tag's own id joins its child ids, so one click selects or clears the
					// whole branch.
					HashSet<String> selectedChildren = tag.getChildTagId();
					selectedChildren.add(tag.id);

					if (isSelected) {
						selected.removeAll(selectedChildren);
					} else {
						selected.addAll(selectedChildren);
					}

					// Walks the visible rows starting at the clicked one, for as many rows as the
					// branch has ids, and ticks each row that holds the tag or a direct child. At
					// the first other row it redraws the whole list and stops.
					for (int i = position; i < position + selectedChildren.size(); i++) {
						View view;
						if (i < parent.getChildCount())
							view = parent.getChildAt(i);
						else
							view = null;
						FilterFragment.FilterViewHolder childHolder;
						if (view != null)
							childHolder = (FilterFragment.FilterViewHolder) view.getTag(R.string.view_holder);
						else
							childHolder = null;

						Tag childTag;
						if (childHolder != null)
							childTag = (Tag) childHolder.object;
						else
							childTag = null;

						if (childTag != null && (tag.id.equals(childTag.id) || tag.id.equals(childTag.parent))) {
							childHolder.checkBox.setSelected(!isSelected);
							childHolder.checkBox.invalidate();
						} else {
							notifyDataSetChanged();
							break;
						}
					}
				} else {
					expand();
				}
			}
		});
		return holder.getView();
	}
}
