/*
 * Shows the wizard step where the user picks a main goal from a fixed list in a RecyclerView whose
 * first row is a header. Tapping a goal row logs an analytics event and calls done with that row's
 * id. done posts the id as mainGoal for the current role to the user endpoint in the background,
 * then continues through ZenFragment.done. A list index and its adapter position are the same
 * number because the header takes slot 0 of the data list.
 */
package ru.dalretra.android.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import ru.dalretra.android.R;
import ru.dalretra.android.activities.WizardActivity;
import ru.dalretra.android.analytic.Analytics;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

public class WizardChallengeFragment extends ZenFragment implements WizardActivity.WizardFragment {
    /**
     * View type constants returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than TYPE_ITEM gets the header layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * When set and still running at onCreateView, view creation waits for it to finish.
     */
    protected FutureTask<Boolean> mTask;
    private boolean mSmsReadingPermitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    @Override
    public FutureTask<Boolean> shouldStartInActivity(WizardActivity activity) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.wizard_challenge_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ArrayList<Challenge> challenges = new ArrayList<>();
        // Placeholder at index 0 so that data indices match adapter positions; position 0 is
        // always rendered as the header, so its -1 title is never passed to setText.
        challenges.add(new Challenge("fake", -1));
        challenges.add(new Challenge("goal", R.string.wizard_challenge_goal));
        challenges.add(new Challenge("emergency_fund", R.string.wizard_challenge_emergency_fund));
        challenges.add(new Challenge("debt", R.string.wizard_challenge_debt));
        challenges.add(new Challenge("control", R.string.wizard_challenge_control));
        challenges.add(new Challenge("effective", R.string.wizard_challenge_effective));
        challenges.add(new Challenge("where", R.string.wizard_challenge_where));
        challenges.add(new Challenge("company", R.string.wizard_challenge_company));
        challenges.add(new Challenge("other", R.string.wizard_challenge_other));
        recyclerView.setAdapter(new Adapter(challenges));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        // wait for the pending task to finish
        if (mTask != null && !mTask.isDone() && !mTask.isCancelled()) {
            try {
                mTask.get();
            } catch (Exception e) {
            }
        }
        return view;
    }

    @Override
    public void done(Object... arguments) {
        // The first argument must be a String challenge id, as passed by the item click; a missing
        // or non-String argument throws here before anything is sent.
        final String id = (String) arguments[0];
        // The body is built by the supplier and the request runs on the io scheduler with an
        // observer whose results are not used here, so super.done below runs without waiting for
        // the server.
        DalreTraAPI.json("/v8/user/", () -> {
            JSONObject json = new JSONObject();
            json.put("id", Profile.getRoleId());
            json.put("mainGoal", id);
            return json;
        })
                .subscribeOn(Schedulers.io())
                .subscribe(DalreTraAPI.EMPTY_SINGLE_OBSERVER);

        super.done(arguments);
    }

    @Override
    public String getScreenName() {
        return "Визард выбор цели";
    }

    class Challenge {
        public String id;
        public int titleId;

        public Challenge(String id, int titleId) {
            this.id = id;
            this.titleId = titleId;
        }
    }

    class Adapter extends RecyclerView.Adapter {
        private ArrayList<Challenge> mData;

        Adapter(ArrayList<Challenge> data) {
            mData = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_ITEM ?
                    new ItemViewHolder(ZenUtils.inflateLayout(R.layout.wizard_challenge_item, parent)) :
                    new HeaderViewHolder(ZenUtils.inflateLayout(R.layout.wizard_challenge_header, parent));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header holders need no binding; their text comes from the layout, and only the title
            // font is set when the holder is created.
            if (holder instanceof ItemViewHolder) {
                ((TextView) holder.itemView).setText(mData.get(position).titleId);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with the nine entries built in onCreateView, position 0 is the header and
            // positions 1 to 8 are goal rows.
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.logEvent("wizard_mgoal_selected", null);
                        // getAdapterPosition gives the row's current position, which indexes mData
                        // directly, so a tap on position 1 passes "goal".
                        done(mData.get(getAdapterPosition()).id);
                    }
                });
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView subtitle;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // Loads the font from assets each time a header holder is created; getActivity()
                // must be non-null, so the fragment has to be attached when the list builds its
                // holders.
                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf");
                title = (TextView) itemView.findViewById(R.id.title);
                subtitle = (TextView) itemView.findViewById(R.id.subtitle);
                title.setTypeface(typeFace);
            }
        }
    }
}
