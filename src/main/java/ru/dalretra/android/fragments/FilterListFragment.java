/*
 * Shows a pop-up list of saved transaction filters when the filter action button is held, and
 * applies the chosen filter to the owning fragment. attach wires touch and click listeners onto
 * the menu item's action view. After a 200 ms hold, open loads the most recently used filters and
 * inserts this fragment's views into the host's modal frame. It drives the fragment lifecycle by
 * hand while skipSuperCalls is set, and through the fragment manager otherwise. Later touch events
 * from the same gesture move the highlighted row, and lifting the finger on it applies that
 * filter. dismissAndApply fades the list out, tears it down and hands any picked filter to the
 * owner.
 */
package ru.dalretra.android.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import app.viewholder.BaseViewHolder2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import activity.host.BaseActivity;
import activity.host.ToolbarActivity;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ValuePredicate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;

public class FilterListFragment extends BaseZenFragment {
    /**
     * Shared by the open, close and row-removal animations so all three ease out the same way.
     */
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Builds one row per loaded filter into the custom LinearLayout. Rows are reached by child
     * index, so getItem and getItemId are never meaningfully used here.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // loadFilters returns null instead of an empty list, so null means no rows.
            return filters != null ? filters.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // The index i is captured by the listeners below, so a row keeps applying the filter
            // it was built for.
            final TransactionFilter filter = (TransactionFilter) filters.get(i);
            final FilterViewHolder viewHolder = (FilterViewHolder) BaseViewHolder2.getOrCreateHolder(FilterViewHolder.class, convertView, parent);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter is deleted at once; the animation below only updates the
                    // on-screen rows.
                    filter.deleteWithCallback(null);
                    // Deleting the last visible row leaves nothing to pick, so the whole menu is
                    // closed with no filter applied.
                    if (listView.getChildCount() == 1) {
                        dismissAndApply(-1);
                    } else {
                        final int height = viewHolder.itemView.getHeight();
                        final int index = listView.indexOfChild(viewHolder.itemView);
                        // Fades the deleted row out while pulling the rows below it up, so the gap
                        // closes in step with the fade.
                        Animation animation = new AlphaAnimation(1, 0) {
                            private float previousValue;

                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                super.applyTransformation(interpolatedTime, t);
                                // Converts the progress made since the last applied step into
                                // pixels. Example: height 60, previousValue 0.3, interpolatedTime
                                // 0.5 gives (int)(0.2 * 60) = 12 px.
                                int dY = (int) ((interpolatedTime - previousValue) * height);
                                if (dY > 0) { // shift the following items up by the part of the height faded since the last step
                                    for (int i = index + 1, n = listView.getChildCount(); i < n; i++) {
                                        View v = listView.getChildAt(i);
                                        v.layout(v.getLeft(), v.getTop() - dY, v.getRight(), v.getBottom() - dY);
                                    }

                                    // Updated only when at least one pixel was moved, so sub-pixel
                                    // progress accumulates into later steps instead of being lost
                                    // to truncation.
                                    previousValue = interpolatedTime;
                                }
                            }
                        };
                        animation.setDuration(250);
                        animation.setInterpolator(decelerateInterpolator);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE first hides the row at once; the removal itself is posted
                                // so it runs after the current animation callback returns.
                                viewHolder.itemView.setVisibility(View.GONE);
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.removeView(viewHolder.itemView);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        viewHolder.itemView.startAnimation(animation);
                    }
                }
            });
            // An explicit title wins; otherwise a summary is built from the filter's criteria,
            // each part joined by ", ".
            String title = filter.title;
            if (title == null || title.length() == 0) {
                String tags = formatTags(filter.tags);
                title = tags;
                tags = formatTags(filter.excludeTags);
                if (tags.length() > 0) {
                    // Excluded tags get a leading "-". Example: tags "Food + 1" and excluded
                    // "Taxi" give "Food + 1, -Taxi".
                    title = title + (title.length() > 0 ? ", " : "") + "-" + tags;
                }
                String payees = ZenUtils.joinNonEmpty(", ", filter.getPayeesWithEmptyLabel());
                if (payees.length() > 0) {
                    title = title + (title.length() > 0 ? ", " : "") + payees;
                }
                payees = ZenUtils.joinNonEmpty(", ", filter.excludedPayees);
                if (payees.length() > 0) {
                    title = title + (title.length() > 0 ? ", " : "") + "-" + payees;
                }
                // Accounts use the same "first + N more" shortening as tags. Example so far "Food
                // + 1, -Taxi" plus account "Card" gives "Food + 1, -Taxi, Card".
                String accounts = formatAccounts(filter.accountIds);
                if (accounts.length() > 0) {
                    title = title + (title.length() > 0 ? ", " : "") + accounts;
                }
                String type;
                MoneyObject.Direction direction = filter.direction;
                if (direction == MoneyObject.Direction.income) {
                    type = ZenUtils.getString2(R.string.filter_income);
                } else if (direction == MoneyObject.Direction.outcome) {
                    type = ZenUtils.getString2(R.string.filter_outcome);
                } else if (direction == MoneyObject.Direction.transfer) {
                    type = ZenUtils.getString2(R.string.filter_transfer);
                } else {
                    // With no direction, the "any" label is used only when no other criterion
                    // produced text, so the row is never blank.
                    type = title.length() == 0 ? ZenUtils.getString2(R.string.filter_any) : "";
                }
                if (type.length() > 0) {
                    title = title + (title.length() > 0 ? ", " : "") + type;
                }
            }

            viewHolder.titleLabel.setText(title);
            // Restores the highlight on rebuilt rows for the row the finger is currently over.
            viewHolder.titleLabel.setSelected(selectedIndex == i);

            viewHolder.titleLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndApply(i);
                }
            });

            // Posted because the row has no measured size yet. The title's hit rectangle is then
            // stretched to the row's full height, so a tap anywhere in the row's height over the
            // title column selects it.
            if (convertView == null) { // new item view -> extend the title's touch area to the full row height
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect r = new Rect();
                        View parent = (ViewGroup) viewHolder.titleLabel.getParent();
                        viewHolder.titleLabel.getHitRect(r);
                        r.top = 0;
                        r.bottom = parent.getHeight();
                        parent.setTouchDelegate(new TouchDelegate(r, viewHolder.titleLabel));
                    }
                });
            }

            return viewHolder.itemView;
        }

    };
    /**
     * Also the view the menu-item copy is laid over and the one whose coordinates the touch events
     * arrive in.
     */
    private View anchorView; // the view, on which the long click was detected
    /**
     * Set on every ACTION_DOWN while the anchor is attached, and added by offsetLocation whenever
     * a location is expressed in anchor coordinates.
     */
    private int[] anchorOffset; // the anchorView's location relative to the top-view
    /**
     * Copy of the action button shown above the dimmed list at the anchor's position. It is added
     * to the modal frame separately from contentView.
     */
    private View menuItemView;
    private LinearLayout contentView;
    /**
     * Limits loading to one source's filters, and lets loadFilters trim that source; null means
     * all sources.
     */
    private Integer sourceId;
    /**
     * menuOpen is true from the moment the menu is requested until reset. isOpening is true until
     * the fade-in finishes, and move events do not change the highlight while it is set.
     */
    private boolean menuOpen, isOpening;
    private ArrayList filters;
    private LinearLayout listView;
    private View infoLabel;
    /**
     * The scheduled long-press Runnable. It runs only if it is still this exact instance, so
     * clearing or replacing the field cancels it.
     */
    private Runnable pendingLongPress;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int selectedIndex;
    /**
     * Receives the applied filter and hosts the back-press handler; dismissAndApply casts it to
     * TransactionFilter.Filterable.
     */
    private BaseZenFragment owner;

    public FilterListFragment() {
        // skipSuperCalls true makes this class call its own lifecycle methods directly instead of
        // going through a fragment transaction.
        restoreTitleOnResume = false;
        skipSuperCalls = true;
        // Starts in the closed state with no selection and isOpening set for the first open.
        reset();
    }

    /**
     * Кнопка вызова фильтров
     *
     * @param f               родительский фрагмент
     * @param sourceId        источник фильтров
     * @param filterMenuItem  пункт меню фильтров
     */
    public static void attach(final BaseZenFragment f, final Integer sourceId, final MenuItem filterMenuItem) {
        // Without an action view there is nothing to hold, so no fragment is created and the item
        // keeps its default behaviour.
        final View anchor = filterMenuItem != null ? filterMenuItem.getActionView() : null;
        if (anchor != null) {
            final FilterListFragment fragment = new FilterListFragment(); // replace the action for long pressing on action button
            fragment.owner = f; // the owner, which will apply the filter
            fragment.host = f.getHostActivity();
            fragment.sourceId = sourceId;
            fragment.anchorView = anchor;
            anchor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the button keep its normal press and click handling;
                    // true is returned only while the open menu is consuming the gesture.
                    return fragment.onTouch2(v, event);
                }
            });
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A normal tap still goes through the owner's regular menu handling.
                    f.onOptionsItemSelected(filterMenuItem);
                }
            });
        }
    }

    /**
     * Cancels a pending long press once the finger leaves the anchor's bounds. A null event maps
     * to (-1, -1), which always counts as outside, so callers use null to cancel unconditionally.
     */
    private void cancelIfOutside(MotionEvent e) {
        if (pendingLongPress != null) {
            float x = e != null ? e.getX() : -1;
            float y = e != null ? e.getY() : -1;
            if (x < 0 || x > anchorView.getWidth() || y < 0 || y > anchorView.getHeight()) {
                DalreTra.getMainHandler().removeCallbacks(pendingLongPress);
                pendingLongPress = null;
                // Also clears menuOpen so the next ACTION_DOWN can schedule a new long press.
                menuOpen = false;
            }
        }
    }

    /**
     * Convert the given location into the coordinates of another view.
     *
     * @param location          The location array to correct.
     * @param locationView      The view for which the correction will be done.
     * @param parentLocationView The view whose coordinates the location is converted to.
     */
    private void offsetLocation(int[] location, View locationView, View parentLocationView) {
        if (locationView == anchorView) { // if the location is calculated for the anchor view, add its offset
            location[0] += anchorOffset[0];
            location[1] += anchorOffset[1];
        }
        // Then converts from top-view coordinates into parentLocationView's, so callers get a
        // point relative to that view.
        ZenUtils.getRelativeLocation(location, null, parentLocationView);
    }

    /**
     * Shows only the first account found in the cache and appends how many more were found.
     * Example: three known ids give "Card + 2", and ids missing from SessionCache are not counted.
     * Empty or null input gives "".
     */
    private String formatAccounts(Set accountIds) {
        String accounts = "";
        if (accountIds != null && accountIds.size() > 0) {
            int count = 0;
            String a = "";
            for (Object obj : accountIds) {
                String accountId = (String) obj;
                Account tag = SessionCache.getAccountById(accountId);
                if (tag != null) {
                    if (count < 1) {
                        a = a + (a.length() > 0 ? ", " : "") + tag.getDisplayTitle();
                    }
                    count++;
                }
            }
            accounts = count > 1 ? (a + " + " + (count - 1)) : a;
        }
        return accounts;
    }

    /**
     * Load all filters, sorted by last use.
     *
     * @return The list of filters.
     */
    private ArrayList loadFilters() {
        // build selection
        String selection = sourceId != null ? "source = ?" : null;
        String[] selectionArgs = sourceId != null ? new String[]{sourceId.toString()} : null;
        // Newest first, at most 7 rows; the limit is passed as a string as the query call expects.
        ArrayList ret = ObjectTable.fetchObjects(TransactionFilter.class, false, selection, selectionArgs, null, null, "lastUsed DESC", "7");
        // Only a source-specific list is trimmed. Example: a source with 9 stored filters keeps
        // the 7 just loaded, and its 2 older ones are deleted.
        if (sourceId != null && ret != null && ret.size() > 0) {
            // delete the filters of this source that weren't loaded
            String idList = "";
            final ArrayList<String> idArgs = new ArrayList<>();
            for (Iterator iterator = ret.iterator(); iterator.hasNext(); ) {
                TransactionFilter filter = (TransactionFilter) iterator.next();
                // Builds one "?" placeholder per kept id so the ids go in as bound arguments.
                idList += (idList.length() > 0 ? "," : "") + "?";
                idArgs.add(String.valueOf(filter.id));
            }
            final String idList_ = idList;
            // The delete runs off the main thread; the returned list is already complete and does
            // not wait for it.
            DalreTra.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String query = "DELETE FROM transaction_filter WHERE source = " + sourceId.toString() + " AND NOT id IN (" + idList_ + ")";
                    DatabaseManager.getDatabase().execSQL(query, idArgs.toArray(new String[0]));
                }
            });
        }
        // Empty results become null, which the adapter counts as zero rows.
        return ret != null && ret.size() > 0 ? ret : null;
    }

    /**
     * Get the view holder for the item with the given index.
     *
     * @param index The index of the item.
     * @return The view holder.
     */
    private FilterViewHolder getViewHolder(int index) {
        // Index is the child position in listView, which can differ from the filters index after
        // rows have been removed.
        return (FilterViewHolder) listView.getChildAt(index).getTag(R.string.view_holder);
    }

    /**
     * Maps a touch on the anchor to the index of the row under it, or -1 if the menu is closed or
     * the point is outside the list or outside that row's title.
     */
    private int indexAt(MotionEvent e) {
        if (menuOpen) {
            int[] location = new int[]{Math.round(e.getX()), Math.round(e.getY())};
            offsetLocation(location, anchorView, listView);
            if (location[0] >= 0 && location[0] < listView.getWidth() && location[1] >= 0 && location[1] < listView.getHeight()) {
                // Assumes rows of equal height. Example: height 300, 5 rows, y 130 gives 650 / 300
                // = 2.
                int index = (location[1] * listView.getChildCount()) / listView.getHeight(); // we got estimated index
                if (index < listView.getChildCount()) {
                    FilterViewHolder viewHolder = getViewHolder(index);
                    // Re-expresses the point relative to that row's title, so only horizontal
                    // overlap with the title is checked.
                    offsetLocation(location, listView, viewHolder.titleLabel); // calculate the accurate position

                    if (location[0] >= 0 && location[0] < viewHolder.titleLabel.getWidth()) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same "first + N more" summary as formatAccounts, with unknown tag ids skipped by continue so
     * they neither show nor count. Example: tags A, B, C all cached give "A + 2".
     */
    private String formatTags(Set tagIds) {
        String tags = "";
        if (tagIds != null && tagIds.size() > 0) {
            int count = 0;
            String t = "";
            for (Object obj : tagIds) {
                String tagId = (String) obj;

                if (tagId != null && tagId.equals("00000000-0000-0000-0000-000000000000")) { // special category
                    if (count < 1) {
                        t = t + (t.length() > 0 ? ", " : "") + ZenUtils.getString2(R.string.tag_noCategory);
                    }
                } else {
                    Tag tag = SessionCache.getTagById(tagId);
                    if (tag != null) {
                        if (count < 1) {
                            t = t + (t.length() > 0 ? ", " : "") + tag.title;
                        }
                    } else {
                        continue;
                    }
                }

                count++;
            }
            tags = count > 1 ? (t + " + " + (count - 1)) : t;
        }
        return tags;
    }

    /**
     * Closes the menu and, when index is not -1, applies that filter to the owner. reset runs
     * first so touch handling sees the menu as closed during the fade-out.
     */
    private void dismissAndApply(final int index) {
        reset();

        if (skipSuperCalls) {
            // Mirrors the manual lifecycle: pause now, stop and destroy once the fade-out ends.
            onPause();
        }

        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(250);
        animation.setInterpolator(decelerateInterpolator);
        animation.setAnimationListener(new Animation.AnimationListener() { // fade out the menu
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The parent is read before removal, since menuItemView is detached below.
                final ViewGroup parent = (ViewGroup) menuItemView.getParent();
                menuItemView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                // Removal is posted so the views are not taken out of the hierarchy from inside
                // the animation callback.
                parent.post(new Runnable() { // remove the menu from the layout
                    @Override
                    public void run() {
                        if (skipSuperCalls) {
                            onStop();
                        }
                        parent.removeView(menuItemView);
                        if (skipSuperCalls) {
                            // contentView was added to the modal frame by hand in open, so it is
                            // removed by hand too; otherwise the fragment transaction removes it.
                            parent.removeView(contentView);
                            onDestroyView();
                            onDestroy();
                        } else getParentFragmentManager().beginTransaction().remove(FilterListFragment.this).commit();
                    }
                });

                if (index != -1) {
                    // Looks up by the filters index that was captured when the row was built or
                    // found by touch.
                    TransactionFilter filter = (TransactionFilter) filters.get(index);
                    TransactionFilter.Filterable ownerFragment = (TransactionFilter.Filterable) owner;
                    // Saving stores the filter again, presumably so its lastUsed order moves it up
                    // in the next loadFilters.
                    filter.saveInBackground();
                    // The flags the filter screen forces on every filter it applies are not
                    // stored, so they are set here as there (TimelineFragment.TimelineFilterListener).
                    filter.hasTags = true;
                    filter.hasPayees = true;
                    filter.includeIncome = true;
                    if (ownerFragment != null) {
                        ownerFragment.applyFilter(filter);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }

    @Override
    public String getAnalyticsScreen() {
        return "Список фильтров";
    }

    /**
     * Reuses the inflated views across opens: the first call inflates and wires them, later calls
     * make them visible again and rebuild the rows from the newly loaded filters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = (LinearLayout) inflater.inflate(R.layout.filter_list_fragment, container, false);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the dimmed background outside the rows closes without applying.
                    dismissAndApply(-1);
                }
            });
            infoLabel = contentView.findViewById(R.id.info_label);
            listView = (LinearLayout) contentView.findViewById(R.id.list_view);
            listView.setAdapter(adapter);
        } else {
            contentView.setVisibility(View.VISIBLE);
            listView.rebuildChildren();
        }
        // With no filters the list is hidden and a centred info label is shown instead.
        if (adapter.getCount() > 0) {
            contentView.setGravity(Gravity.TOP);
            infoLabel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            contentView.setGravity(Gravity.CENTER);
            infoLabel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        int[] location = new int[2];
        // Starting from (0, 0) in anchor coordinates, this yields the anchor's top-left corner
        // inside container.
        offsetLocation(location, anchorView, container);
        // Sizes and places the menu-item copy exactly over the real action button.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
        params.topMargin = location[1];
        params.leftMargin = location[0];

        if (menuItemView == null) {
            menuItemView = inflater.inflate(R.layout.filter_menu_item, container, false);
        }
        menuItemView.setLayoutParams(params);
        menuItemView.setVisibility(View.VISIBLE);

        return contentView;
    }

    @Override
    public boolean hasMainNavigation() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the opening start adds the views and animations; other starts do nothing more.
        if (!isOpening) {
            return;
        }
        ((ViewGroup) ((ToolbarActivity) getHostActivity()).getModalFrame()).addView(menuItemView); // add separately the menu item at the right position

        // 200 ms fade-in; at its end isOpening clears, which lets move events change the
        // highlight, and the manual onResume runs.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setInterpolator(decelerateInterpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isOpening = false;
                if (skipSuperCalls) {
                    onResume();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);

        // The list slides down 16 dp in step with the fade.
        Animation translateAnimation = new TranslateAnimation(0, 0, -ZenUtils.dpToPx(16), 0);
        translateAnimation.setInterpolator(animation.getInterpolator());
        translateAnimation.setDuration(animation.getDuration());
        listView.startAnimation(translateAnimation);

        // The handler removes itself on the first back press and consumes it only if the menu is
        // still open.
        owner.setBackPressHandler(new ValuePredicate<BaseZenFragment>() {
            @Override
            public boolean test(BaseZenFragment f) {
                f.setBackPressHandler(null);
                if (menuOpen) {
                    dismissAndApply(-1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Open the menu.
     *
     * @param anchor The anchorView.
     * @return True if the menu is open or being opened.
     */
    private boolean open(final View anchor) {
        // Opens only when SessionCache.needsSync() returns true; otherwise false is returned and
        // the button stays in its plain press state.
        if (!SessionCache.needsSync()) {
            return false;
        }

        if (menuOpen) { // menu is already opening -> nothing to do
            return true;
        }

        menuOpen = true;
        isOpening = true;
        // Filters are reloaded on every open so deletions and new filters show up.
        filters = loadFilters();
        if (skipSuperCalls) {
            // Manual lifecycle in framework order: attach, create, create view, view created, add
            // to the modal frame, activity created, state restored, start.
            onAttach(getHostActivity());
            onCreate(null);
            BaseActivity activity = getHostActivity();
            if (!(activity instanceof ToolbarActivity)) {
                // The modal frame is only available from a ToolbarActivity, so any other host is
                // rejected.
                throw new RuntimeException(activity.getClass().getName() + " is not an instance of the ToolbarActivity");
            }
            ViewGroup modalFrame = (ViewGroup) ((ToolbarActivity) getHostActivity()).getModalFrame();
            View view = onCreateView(getHostActivity().getLayoutInflater(), modalFrame, null);
            onViewCreated(view, null);
            modalFrame.addView(view);
            onActivityCreated(null);
            onViewStateRestored(null);
            onStart();
        } else {
            // The transaction runs later, so onStart and the views come up asynchronously in this
            // path.
            getHostActivity().getSupportFragmentManager().beginTransaction().add(R.id.modal_frame, this).commit();
        }
        return true;
    }

    /**
     * Handle the touch on the menu item button.
     *
     * @param v     The view, the touch is on.
     * @param event The motion event.
     * @return True if the event was completely consumed.
     */
    private boolean onTouch2(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getParent() != null) { // if the view is still attached -> correct the location
                    // Recorded on each press because the button may have moved since the last
                    // gesture.
                    anchorOffset = ZenUtils.getRelativeLocation(null, v, null);
                }
                if (pendingLongPress == null && !menuOpen) { // create a long press handler for long presses, which will spawn the menu; don't spawn if the menu is already marked as open
                    pendingLongPress = new Runnable() { // schedule the menu opening
                        @Override
                        public void run() {
                            // Ignores a stale Runnable that was cancelled or replaced after it was
                            // posted.
                            if (pendingLongPress == this) {
                                pendingLongPress = null;
                                if (open(anchorView)) { // send a cancel event to the action button to turn off the long pressed effect
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    // Feeds the cancel straight into the button's own
                                    // onTouchEvent, which clears its pressed look without going
                                    // through this touch listener.
                                    v.onTouchEvent(event);
                                }
                            }
                        }
                    };
                    // A hold of 200 ms counts as a long press.
                    DalreTra.getMainHandler().postDelayed(pendingLongPress, 200);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!menuOpen) {
                    // Lifting or cancelling before the menu opens always cancels the pending long
                    // press.
                    cancelIfOutside(null);
                } else {
                    // Release applies only when the finger is lifted on the same row it last
                    // highlighted; otherwise the highlight is dropped and the menu stays open.
                    if (selectedIndex != -1) {
                        int index = indexAt(event);
                        if (selectedIndex != index) {
                            selectedIndex = -1;
                        } else {
                            dismissAndApply(index);
                        }
                    }
                    // Consumed so the lifted finger does not also fire the button's click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!menuOpen) {
                    // Moving before the menu opens cancels only when the finger leaves the anchor.
                    cancelIfOutside(event);
                } else {
                    if (!isOpening) {
                        int index = indexAt(event);
                        int prevSelectedIndex = selectedIndex;
                        // Updates the highlight only when the row under the finger changes,
                        // unmarking the old row before marking the new one.
                        if (prevSelectedIndex != index) {
                            if (prevSelectedIndex != -1) {
                                FilterViewHolder viewHolder = getViewHolder(prevSelectedIndex);
                                viewHolder.titleLabel.setSelected(false);
                            }
                            selectedIndex = index;
                            if (index != -1) {
                                FilterViewHolder viewHolder = getViewHolder(index);
                                viewHolder.titleLabel.setSelected(true);
                            }
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Reset the filter menu.
     */
    private void reset() {
        // isOpening starts true so the next open ignores moves until its fade-in ends.
        isOpening = true;
        menuOpen = false;
        pendingLongPress = null;
        selectedIndex = -1;
        if (owner != null) {
            // Drops the back handler so a later back press is not taken by a closed menu.
            owner.setBackPressHandler(null);
        }
    }

    /**
     * Show the save message, if it wasn't shown before.
     *
     * @param host     The current host.
     * @param sourceId The filter's source ID.
     */
    public static void showSaveMessage(BaseActivity host, Integer sourceId) {
        // Null maps to TYPE_ANY so all sourceless calls share one "shown" flag.
        if (sourceId == null) {
            sourceId = TransactionFilter.TYPE_ANY;
        }
        // The flag defaults to true, so the message shows on the first call per source and is
        // cleared before showing, never repeating.
        if (DalreTra.getPreferences().getBoolean("filterSaveMessageKey" + sourceId, true)) { // mark this message as shown
            DalreTra.getPreferences().edit().putBoolean("filterSaveMessageKey" + sourceId, false).apply();
            // Shown for 10000 ms with no action.
            host.showSnackbar(10000, ZenUtils.getString2(R.string.filter_saveMessage), null, null);
        }
    }

    /**
     * Holds one row's views; the delete button and title are found inside the inflated row layout.
     */
    public static class FilterViewHolder extends BaseViewHolder2 {
        public View deleteButton;
        public TextView titleLabel;

        @Override
        protected int getLayoutId() {
            return R.layout.filter_preset_list_item;
        }

        @Override
        protected void bindViews() {
            titleLabel = (TextView) itemView.findViewById(R.id.title_label);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }
}
