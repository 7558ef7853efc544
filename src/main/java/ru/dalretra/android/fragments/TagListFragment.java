/*
 * Shows the tags in SessionCache.tags as a list, optionally narrowed by tagFilter and ordered by
 * Tag.compareHierarchy so child rows can be indented and grouped. TagAdapter owns the sorted
 * snapshot; onCreate builds it, and an event bus Subscriber event with priority 10001 rebuilds it.
 * Tapping a row either hands the Tag to tagListener or opens EditActivity for that tag. The
 * toolbar plus item opens EditActivity with no tag, and both paths use request code 7500. The plus
 * item is visible only while paid functions are enabled, a flag that the SubscribeLockFragment
 * callbacks started in onResume set.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.holders.ListItemViewHolder;
import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;

/**
 * Screen listing all tags from SessionCache.tags, sorted by Tag.compareTo; tapping a row or the plus
 * item opens EditActivity with request code 7500.
 */
public class TagListFragment extends ZenFragment {

    protected TagAdapter mAdapter;
    protected ListView mList;
    protected MenuItem mPlusItem;
    /** When set, only the tags it accepts are listed. */
    public kotlin.jvm.functions.Function1<Tag, Boolean> tagFilter;
    /** When set, a tapped tag goes to it instead of opening the tag editor. */
    public kotlin.jvm.functions.Function1<Tag, kotlin.Unit> tagListener;

    /**
     * Bus callback for Subscriber events; only priority 10001 triggers a reload, and the null
     * check covers events that arrive before onCreate has built the adapter.
     */
    public void onEventMainThread(DalreTra.Subscriber event) {
        if (event.priority == 10001)
        {
            if (mAdapter != null) {
                mAdapter.reloadData();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.screen_tagList));

        // An EventBusException from register is swallowed, so onCreate still goes on to build and
        // load the adapter.
        try {
            DalreTra.getEventBus().register(this);
        } catch (EventBusException ex) {
        }

        mAdapter = new TagAdapter();
        // The filter is copied once here, so tagFilter must be assigned before onCreate; a later
        // assignment does not reach the adapter.
        mAdapter.filter = tagFilter;
        mAdapter.reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DalreTra.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A getLayout() of 0 means no custom layout, and list_fragment is used instead.
        View v = inflater.inflate(getLayout() != 0 ? getLayout() : R.layout.list_fragment, container, false);
        mList = (ListView) v.findViewById(R.id.list_view);

        mList.setDividerHeight(0);
        mList.setDivider(null);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = (Tag) parent.getAdapter().getItem(position);
                // A tagListener takes precedence, and in that case the editor is not opened at
                // all.
                if (tagListener != null) {
                    tagListener.invoke(tag);
                    return;
                }
                getLastActivity().startActivityForResult(EditActivity.createIntentForTable(getLastActivity(), tag, Tag.class), 7500);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter outlives the view, so the click listener and the ListView reference are
        // dropped here to avoid holding the destroyed view.
        mList.setOnItemClickListener(null);
        mList = null;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu toolbarMenu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(toolbarMenu, inflater);

        // The plus menu is inflated only into an empty menu, so repeated calls do not add a second
        // copy.
        if (toolbarMenu.size() == 0) {
            inflater.inflate(R.menu.plus, toolbarMenu);
        }

        mPlusItem = toolbarMenu.findItem(R.id.plus_item);
        // Applies whatever flag setPaidFunctionsEnabled stored, even if it ran before the menu
        // existed.
        mPlusItem.setVisible(mPaidFunctionsEnabled);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        mPlusItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.plus_item) {
            // A null tag asks EditActivity to create a new Tag rather than edit one.
            getLastActivity().startActivityForResult(EditActivity.createIntentForTable(getLastActivity(), null, Tag.class), 7500);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String getScreenName() {
        return "Категории";
    }

    @Override
    public void onResume() {
        super.onResume();

        app.subscribelock.SubscribeLockFragment.showWithListener(this, false, false, new app.subscribelock.SubscribeLockFragment.Listener() {
            @Override
            public void onResult(boolean isNecessary) {
                // isNecessary true means the lock applies, so paid functions and the plus item are
                // turned off.
                setPaidFunctionsEnabled(!isNecessary, false);
            }

            @Override
            public void onPaid(Long premiumDate) {
                setPaidFunctionsEnabled(true, true);
            }
        });
    }

    @Override
    public void setPaidFunctionsEnabled(boolean enabled, boolean tryEnable) {
        // The flag is stored so a menu created later picks it up; mPlusItem is null whenever no
        // menu exists.
        mPaidFunctionsEnabled = enabled;

        if (mPlusItem != null) {
            mPlusItem.setVisible(mPaidFunctionsEnabled);
        }
    }

    private static class TagAdapter extends BaseAdapter {
        /**
         * Stays null until reloadData runs, which is why getCount returns 0 in that case.
         */
        private ArrayList<Tag> mTags;
        kotlin.jvm.functions.Function1<Tag, Boolean> filter;

        public int getCount() {
            return mTags == null ? 0 : mTags.size();
        }

        public Object getItem(int position) {
            return mTags.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two view types, one for rows without a parent and one for rows with one. This keeps
         * recycled views apart, because getView sets the indented margins on child rows but never
         * resets them.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            return mTags.get(position).parent == null ? 0 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemViewHolder holder = BaseViewHolder2.getViewHolder(ListItemViewHolder.class, convertView, parent);
            Tag tag = mTags.get(position);

            if (Tag.getIconResourceId(tag.icon) == null) {
                holder.iconView.setImageResource(android.R.color.transparent);
            } else {
                holder.iconView.setImageResource(Tag.getIconResourceId(tag.icon));
                // A null tag.color falls back to the shared icon colour.
                holder.iconView.setColorFilter(tag.color != null ? ZenUtils.getColorFromInteger(tag.color.intValue()) : ZenUtils.getColor(R.color.icon));
            }


            if (tag.getParent() != null) {
                // child tags are indented
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(holder.labelView.getLayoutParams());
                // Indents child labels by ZenUtils.applyDimension(80) on the left and
                // applyDimension(16) on the right.
                params.setMargins(ZenUtils.applyDimension(80), 0, ZenUtils.applyDimension(16), 0);
                holder.labelView.setLayoutParams(new RelativeLayout.LayoutParams(params));
            }

            // display separator
            if (position < mTags.size() - 1
                    && tag.parent != null
                    && !tag.parent.equals(mTags.get(position + 1).parent)
                    ||
                    position < mTags.size() - 2
                            && tag.parent == null
                            && mTags.get(position + 1).parent == null
                            && mTags.get(position + 2).parent != null) {
                // Shown in two cases: a child row whose next row has another parent, or a
                // top-level row followed by a top-level row that has a child right after it. For
                // order A, B, B1, B2, C, row A qualifies (B then B1), and B2 qualifies because its
                // parent B differs from C's null parent. The size checks keep the lookahead in
                // range, so the last row never shows one.
                holder.separatorView.setVisibility(View.VISIBLE);
            } else {
                holder.separatorView.setVisibility(View.GONE);
            }

            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setText(tag.title);
            return holder.getView();
        }

        public void reloadData() {
            ArrayList<Tag> data = new ArrayList<>();
            Iterator<Tag> iter = SessionCache.tags.values().iterator();
            while (iter.hasNext()) {
                Tag tag = iter.next();
                // A null filter keeps every tag; otherwise only tags the filter accepts are kept.
                if (filter == null || filter.invoke(tag)) data.add(tag);
            }

            // The separator rule in getView compares neighbouring rows, so it depends on this
            // compareHierarchy order.
            Collections.sort(data, new Comparator<Object>() {
                public int compare(Object obj1, Object obj2) {
                    Tag tag1 = (Tag) obj1;
                    Tag tag2 = (Tag) obj2;

                    return tag1.compareHierarchy(tag2);
                }
            });
            // The new list is swapped in whole before notifyDataSetChanged, so the ListView never
            // sees a partly built list.
            mTags = data;
            notifyDataSetChanged();
        }
    }
}
