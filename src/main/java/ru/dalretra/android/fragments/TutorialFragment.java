/*
 * Hosts the tutorial checklist. onCreateView builds a TutorialPresenter with the app preferences,
 * and the presenter calls back through the TutorialView methods. Through them it obtains row
 * holders, installs its RecyclerView adapter, shows FAQs and toasts, and runs step actions. Each
 * action logs an analytics event and opens MainActivity at the menu position of a target screen;
 * four of them also post a sticky UseCaseEvent for that screen to pick up. StepViewHolder renders
 * one step with a details panel. The panel's full height is measured after every bind, and the
 * panel is then animated between zero and that height.
 */
package ru.dalretra.android.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.analytic.Analytics;
import ru.dalretra.android.presenters.TutorialPresenter;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.viper.modules.smslist.SmsListView;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public class TutorialFragment extends Fragment implements TutorialView {

    /**
     * Use-case ids carried by UseCaseEvent; ADD_ACCOUNT, ADD_PLANNED, CORRECT_RESTS and ADD_IMPORT
     * are the ones the action methods below post.
     */
    public static final String USE_CASE_ADD_ACCOUNT = "USE_CASE_ADD_ACCOUNT";

    public static final String USE_CASE_ADD_PLANNED = "USE_CASE_ADD_PLANNED";

    public static final String USE_CASE_CORRECT_RESTS = "USE_CASE_CORRECT_RESTS";

    public static final String USE_CASE_ADD_IMPORT = "USE_CASE_ADD_IMPORT";

    private static final String USE_CASE_ADD_USER = "USE_CASE_ADD_USER";

    private static final String USE_CASE_TUNE_WIDGETS = "USE_CASE_TUNE_WIDGETS";

    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every fragment creation, including recreation after a configuration change.
        Analytics.logEvent("tutorial_opened", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tutorial_fragment, container, false);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TutorialPresenter presenter = new TutorialPresenter(this, DalreTra.getPreferences());
        // Called only after mRecyclerView has its layout manager, so a displayData callback made
        // during the reload can already install the adapter.
        presenter.reloadData();

        return contentView;
    }

    @Override
    public TutorialPresenter.BindableViewHolder getListItemHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        return new StepViewHolder(getActivity().getLayoutInflater().inflate(R.layout.tutorial_list_item, parent, false));
    }

    @Override
    public void displayData(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showFAQ(String faqId) {
        Helpshift.showSingleFAQ(getActivity(), faqId);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void logEvent(String eventId) {
        Analytics.logEvent(eventId, null);
    }

    @Override
    public void actionAddFromSMS() {
        logEvent("tutorial_parse_sms_clicked");
        startMainMenuItem(SmsListView.class);
    }

    @Override
    public void actionAddAccount() {
        logEvent("tutorial_add_account_clicked");
        startMainMenuItem(AccountListFragment.class);
        // Posted sticky so the bus keeps the event for a subscriber that registers later, such as
        // the account list once MainActivity shows it.
        DalreTra.getEventBus().postSticky(new UseCaseEvent(USE_CASE_ADD_ACCOUNT));
    }

    @Override
    public void actionCorrectRests() {
        logEvent("tutorial_adjust_balances_clicked");
        // The START_BALANCE_CORRECTION flag is written before the timeline is opened. apply()
        // saves it asynchronously, but the in-memory preferences see it at once.
        DalreTra.getPreferences().edit().putBoolean("START_BALANCE_CORRECTION", true).apply();
        startMainMenuItem(TimelineFragment.class);
        DalreTra.getEventBus().postSticky(new UseCaseEvent(USE_CASE_CORRECT_RESTS));
    }

    @Override
    public void actionAddImport() {
        logEvent("tutorial_add_connection_clicked");
        startMainMenuItem(AccountListFragment.class);
        DalreTra.getEventBus().postSticky(new UseCaseEvent(USE_CASE_ADD_IMPORT));
    }

    @Override
    public void actionAddPlanned() {
        logEvent("tutorial_add_sched_tran_clicked");
        startMainMenuItem(TimelineFragment.class);
        DalreTra.getEventBus().postSticky(new UseCaseEvent(USE_CASE_ADD_PLANNED));
    }

    @Override
    public void actionAddUser() {
        logEvent("tutorial_add_login_clicked");
        // This action and actionTuneWidgets only open their screen and post no UseCaseEvent.
        startMainMenuItem(SettingsFragment.class);
    }

    @Override
    public void actionTuneWidgets() {
        logEvent("tutorial_setup_widgets_clicked");
        startMainMenuItem(DashboardFragment.class);
    }

    private void startMainMenuItem(Class<? extends ZenFragment> menuItem) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // The target screen is passed as its position from MainActivity.getMenuItemPosition, and
        // canBeFinished marks this MainActivity instance as one that may be closed.
        intent.putExtra("mainActivity.menuSelectedIndex", MainActivity.getMenuItemPosition(menuItem));
        intent.putExtra("mainActivity.canBeFinished", true);
        startActivity(intent);
    }

    @Override
    public TutorialPresenter.BindableViewHolder getBlankViewHolder(ViewGroup parent) {
        // Supplies spacer rows whose bind does nothing.
        return new BlankSpaceViewHolder(getActivity().getLayoutInflater()
                .inflate(R.layout.tutorial_blank_space, parent, false));
    }

    private class BlankSpaceViewHolder extends TutorialPresenter.BindableViewHolder {

        public BlankSpaceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(TutorialPresenter.Step step, @Nullable View.OnClickListener onClick) {
            // do nothing
        }
    }

    private class StepViewHolder extends TutorialPresenter.BindableViewHolder {

        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mNumber;
        private final TextView mFooter;
        private final View mDone;
        private final LinearLayout mDetailsLayout;
        private final View mSeparator;
        private final LinearLayout mActionsContainer;

        private View mHeaderLayout;
        private View mCheckBack;
        private View mCheck;
        /**
         * The state the header toggles from; bind resets it to false, and both animation paths set
         * it to the new value.
         */
        private boolean mIsExpanded = false;
        /**
         * Full expanded height of the details panel, measured on the first layout after each bind;
         * 0 means not yet measured.
         */
        private int detailsHeight;

        StepViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.step_title);
            mNumber = (TextView) itemView.findViewById(R.id.step_number);
            mDescription = (TextView) itemView.findViewById(R.id.step_desc);
            mFooter = (TextView) itemView.findViewById(R.id.step_footer);
            mDone = itemView.findViewById(R.id.done_button);
            mDetailsLayout = (LinearLayout) itemView.findViewById(R.id.details_layout);
            mHeaderLayout = itemView.findViewById(R.id.header_layout);
            mCheckBack = itemView.findViewById(R.id.checkmark_back);
            mCheck = itemView.findViewById(R.id.checkmark);
            mActionsContainer = (LinearLayout) itemView.findViewById(R.id.actions_container);
            mSeparator = itemView.findViewById(R.id.separator);

            // Measures the details while still visible, then hides them so rows start collapsed.
            // The listener stays registered, but only a pass with height 0 does anything.
            mDetailsLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (detailsHeight == 0) {
                    detailsHeight = mDetailsLayout.getMeasuredHeight();
                    mDetailsLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void bind(TutorialPresenter.Step step, View.OnClickListener onClick) {
            mTitle.setText(step.title);
            mNumber.setText(step.number);
            mDescription.setText(step.description);
            mFooter.setText(step.footer);
            loadActions(step);

            // A completed step shows the checkmark instead of the done button and separator; the
            // else branch restores the undone look on a recycled holder.
            if (step.isDone) {
                hideDoneButton();
            } else {
                mDone.setVisibility(View.VISIBLE);
                mSeparator.setVisibility(View.VISIBLE);
                mCheckBack.setVisibility(View.GONE);
                mCheck.setVisibility(View.GONE);
            }

            // The stored full height is lowered by ZenUtils.applyDimension(72), so later
            // expansions stop that much shorter. Then the presenter's handler runs and the panel
            // collapses.
            mDone.setOnClickListener(v -> {
                hideDoneButton();
                detailsHeight -= ZenUtils.applyDimension(72);
                onClick.onClick(v);
                showDetails(false);
            });

            mHeaderLayout.setOnClickListener(v -> showDetails(!mIsExpanded));

            // Shows the details at full height so the next layout pass measures them again.
            mIsExpanded = false;
            detailsHeight = 0;
            // WRAP_CONTENT undoes any fixed height a previous animation left on this recycled
            // view, so the new measurement reflects the current step's content.
            final ViewGroup.LayoutParams lp = mDetailsLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mDetailsLayout.setLayoutParams(lp);
            mDetailsLayout.setVisibility(View.VISIBLE);
        }

        private void hideDoneButton() {
            mDone.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
            mCheckBack.setVisibility(View.VISIBLE);
            mCheck.setVisibility(View.VISIBLE);
        }

        private void loadActions(TutorialPresenter.Step step) {
            // Removes the actions of the step this holder showed before.
            mActionsContainer.removeAllViews();
            String learnMore = ZenUtils.getString(R.string.tutorial_learn_more);
            for (int i = 0; i < step.actions.size(); i++) {
                TutorialPresenter.Action action = step.actions.get(i);
                View.inflate(mActionsContainer.getContext(), R.layout.tutorial_list_item_action,
                        mActionsContainer);

                // View.inflate with a root attaches the new row and returns the container, not the
                // row, so the row is fetched by index; index i matches because the container was
                // emptied first.
                View actionView = mActionsContainer.getChildAt(i);

                TextView title = (TextView) actionView.findViewById(R.id.title);
                if (action.title != null) {
                    title.setText(action.title);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }

                TextView description = (TextView) actionView.findViewById(R.id.description);
                String rawDesc = action.description;
                if (rawDesc != null) {
                    Spannable desc;
                    if (action.learnMoreListener != null) {
                        // The learn-more text is appended after a space, and only that tail is
                        // coloured red. For example, with rawDesc "Abc" and learnMore "More" the
                        // text has length 8, and the span covers 4 to 8.
                        desc = new SpannableString(rawDesc + " " + learnMore);
                        desc.setSpan(new ForegroundColorSpan(Color.RED), desc.length() - learnMore.length(), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        desc = new SpannableString(rawDesc);
                    }
                    description.setText(desc);
                    // Passing a null learnMoreListener leaves the description without a click
                    // action.
                    description.setOnClickListener(action.learnMoreListener);
                } else {
                    description.setVisibility(View.GONE);
                }

                Button actionButton = (Button) actionView.findViewById(R.id.action_button);
                if (action.actionListener != null) {
                    actionButton.setText(action.buttonText);
                    // Tints the button background red with MULTIPLY, so the drawable's shading is
                    // kept.
                    actionButton.getBackground().setColorFilter(ZenUtils.getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                    actionButton.setOnClickListener(action.actionListener);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }
        }

        private void showDetails(boolean show) {
            // Takes the height animation from HONEYCOMB on; older versions get the slide-and-fade
            // animation instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                showDetailsHoneycomb(show);
            } else {
                showDetailsOldApi(show);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        void showDetailsHoneycomb(boolean show) {
            mIsExpanded = show;
            // The panel is made visible before growing from height 0. On collapse it ends at
            // height 0 but stays VISIBLE.
            mDetailsLayout.setVisibility(View.VISIBLE);
            // The animation runs from 0 to detailsHeight when showing and in reverse when hiding.
            // It relies on detailsHeight having been measured after bind.
            ValueAnimator animator = ValueAnimator.ofInt(show ? 0 : detailsHeight, show ? detailsHeight : 0);
            animator.addUpdateListener(valueAnimator -> {
                final ViewGroup.LayoutParams lp = mDetailsLayout.getLayoutParams();
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mDetailsLayout.setLayoutParams(lp);
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }

        void showDetailsOldApi(boolean show) {
            mIsExpanded = show;

            // Slides the panel 100 px vertically with a fade and leaves its height unchanged;
            // visibility is settled only when the animation ends.
            Animation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, show ? -100 : 0,
                    Animation.ABSOLUTE, show ? 0 : -100
            );

            Animation alphaAnimation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);

            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.setDuration(300);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On collapse the panel is hidden only after the animation, so the fade-out
                    // can still be drawn.
                    mDetailsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Made visible first so the animation is drawn even when the panel starts out GONE.
            mDetailsLayout.setVisibility(View.VISIBLE);
            mDetailsLayout.startAnimation(animationSet);
        }
    }

    /**
     * Sticky bus payload naming the use case the opened screen should start; the id is marked
     * non-null.
     */
    class UseCaseEvent {
        final String useCaseId;

        UseCaseEvent(@NonNull String id) {
            useCaseId = id;
        }
    }
}
