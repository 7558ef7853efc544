/*
 * Reuses the timeline screen to list transactions matching a TransactionFilter under a titled
 * toolbar with a back arrow. The guide view and plus button are removed, the list is hidden and
 * its scroll listeners cleared, and the toolbar menu is left empty. The filter and title reach the
 * screen in a sticky Event posted by the constructor, and setEvent keeps the first event received.
 */
package ru.dalretra.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.tableobjects.TransactionFilter;

public class TagHistoryFragment extends TimelineFragment {
    public TagHistoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public TagHistoryFragment(TransactionFilter filter, String title) {
        Event event = new Event();
        event.filter = filter;
        event.title = title;
        DalreTra.getEventBus().postSticky(event);
    }

    @Override
    public void setEvent(Event event) {
        // Once mEvent is set, a different incoming event is replaced by mEvent, so the first
        // filter and title stay in force.
        super.setEvent(event != mEvent && mEvent != null ? mEvent : event);
    }

    @Override
    protected int getLayout() {
        return R.layout.tag_history_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ViewGroup)mGuideView.getParent()).removeView(mGuideView);
        ((ViewGroup)mPlusButton.getParent()).removeView(mPlusButton);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.clearOnScrollListeners();
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        mToolbar.setTitle(mTitle);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow pops this screen off the back stack.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public String getScreenName() {
        return "Операции по категории";
    }

    @Override
    public boolean shouldDisableMenu() {
        // The menu is always disabled on this screen.
        return true;
    }
}
