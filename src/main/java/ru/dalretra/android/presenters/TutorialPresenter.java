/*
 * Drives a five-step onboarding checklist in which each step's done flag is a boolean in
 * SharedPreferences keyed by the step id. reloadData combines those flags with localized texts
 * into Step and Action objects, wraps them in an Adapter and hands it to the TutorialView. The
 * view supplies the row holders and handles every button through its action and showFAQ methods.
 * When a row is marked done, its flag is saved, and once all five flags are true the tutorial
 * notification row is deleted in the background.
 */
package ru.dalretra.android.presenters;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.fragments.TutorialView;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Notification;

public class TutorialPresenter {
    /**
     * These strings serve both as step ids and as preference keys, so renaming one loses the saved
     * progress for that step.
     */
    private static final String STEP_ADD_ACCOUNTS = "STEP_ADD_ACCOUNTS";
    private static final String STEP_REST_CORRECTION = "STEP_REST_CORRECTION";
    private static final String STEP_ADD_PLANNED = "STEP_ADD_PLANNED";
    private static final String STEP_TUNE_WIDGETS = "STEP_TUNE_WIDGETS";
    private static final String STEP_ADD_USER = "STEP_ADD_USER";

    /**
     * Completion is checked against this array, so a step added to loadSteps but not listed here
     * would not block completion.
     */
    private static final String[] STEPS = {STEP_ADD_ACCOUNTS, STEP_REST_CORRECTION, STEP_ADD_PLANNED,
            STEP_TUNE_WIDGETS, STEP_ADD_USER};

    private final TutorialView mView;
    private final SharedPreferences mSettings;

    /**
     * Runs on a background thread. It looks up notifications of type 30 and deletes only the first
     * row found, through a Notification subclass instance that carries just its id. Any failure is
     * swallowed, and the cursor is closed in every case.
     */
    private void removeTutorialNotification() {
        DalreTra.runInBackground(() -> {
            Cursor cr = null;
            try {
                cr = WorkWithDataBase.getDb().rawQuery("SELECT id FROM `notification` WHERE type = 30", null);
                if (cr.moveToFirst()) {
                    Notification notification = new Notification() {
                    };
                    notification.id = cr.getString(0);
                    notification.delete();
                }
            } catch (Exception ignored) {
            } finally {
                if (cr != null) cr.close();
            }
        });
    }

    /**
     * Reads the saved flags, not the Step objects, and stops at the first step not yet marked; a
     * missing key counts as not done.
     */
    private boolean isTutorialCompleted() {
        boolean isTutorialCompleted = true;
        for (String step : STEPS) {
            if (!mSettings.getBoolean(step, false)) {
                isTutorialCompleted = false;
                break;
            }
        }
        return isTutorialCompleted;
    }

    /**
     * One checklist entry. The constructor takes the title before the number, unlike the field
     * order, and a null action list becomes an empty one so holders can iterate it directly.
     */
    static public class Step {
        public final String id;
        public final String number;
        public final String title;
        @Nullable
        public final String description;
        @Nullable
        public final String footer;
        public final List<Action> actions;

        /**
         * The only mutable field, set by Adapter.markStepAsDone together with the saved
         * preference.
         */
        public boolean isDone = false;

        Step(String id, String title, String number, @Nullable String description, @Nullable String footer,
             boolean isDone, @Nullable List<Action> actions) {
            this.id = id;
            this.number = number;
            this.title = title;
            this.description = description;
            this.footer = footer;
            this.isDone = isDone;
            this.actions = actions == null ? new ArrayList<>() : actions;
        }
    }

    /**
     * A row of text and buttons inside a step. Any part may be null, as in the first widgets
     * action, which has only a description and a learn-more listener.
     */
    static public class Action {
        @Nullable
        public final String title;
        @Nullable
        public final String description;
        @Nullable
        public final String buttonText;
        @Nullable
        public final View.OnClickListener learnMoreListener;
        @Nullable
        public final View.OnClickListener actionListener;

        public Action(@Nullable String title, @Nullable String description, @Nullable String buttonText,
                      @Nullable View.OnClickListener learnMoreListener,
                      @Nullable View.OnClickListener actionListener) {
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
            this.learnMoreListener = learnMoreListener;
            this.actionListener = actionListener;
        }
    }

    public TutorialPresenter(TutorialView view, SharedPreferences settings) {
        this.mView = view;
        this.mSettings = settings;
    }


    /**
     * Rebuilds every step from preferences and resources and gives the view a new adapter each
     * time, so the flags are read afresh on each call.
     */
    public void reloadData() {
        Adapter adapter = new Adapter(loadSteps());
        mView.displayData(adapter);
    }

    /**
     * The numbers are fixed strings "1" to "5" in list order. Steps 4 and 5 pass no description
     * here because their text comes from their actions.
     */
    private List<Step> loadSteps() {
        List<Step> steps = new ArrayList<>();
        steps.add(new Step(STEP_ADD_ACCOUNTS,
                ZenUtils.getString(R.string.tutorial_step_addAccounts_title), "1",
                ZenUtils.getString(R.string.tutorial_step_addAccounts_description),
                ZenUtils.getString(R.string.tutorial_step_addAccounts_footer),
                getStepState(STEP_ADD_ACCOUNTS), stepActionsAddAccounts()));

        steps.add(new Step(STEP_REST_CORRECTION,
                ZenUtils.getString(R.string.tutorial_step_restCorrection_title), "2",
                ZenUtils.getString(R.string.tutorial_step_restCorrection_description), null,
                getStepState(STEP_REST_CORRECTION), stepRestCorrectionAccounts()));

        steps.add(new Step(STEP_ADD_PLANNED,
                ZenUtils.getString(R.string.tutorial_step_addPlanned_title), "3",
                ZenUtils.getString(R.string.tutorial_step_addPlanned_description), null,
                getStepState(STEP_ADD_PLANNED), stepAddPlanned()));

        steps.add(new Step(STEP_TUNE_WIDGETS,
                ZenUtils.getString(R.string.tutorial_step_tuneWidgets_title), "4",
                null, null, getStepState(STEP_TUNE_WIDGETS), stepTuneWidgets()));

        steps.add(new Step(STEP_ADD_USER,
                ZenUtils.getString(R.string.tutorial_step_addUser_title), "5",
                null, null, getStepState(STEP_ADD_USER), stepAddUser()));
        return steps;
    }

    /**
     * Offers up to three ways to add accounts: from SMS, by import and by manual entry. The manual
     * action has no learn-more listener.
     */
    private List<Action> stepActionsAddAccounts() {
        List<Action> addAccountsActions = new ArrayList<>();
        addAccountsActions.add(new Action(
                ZenUtils.getString(R.string.tutorial_step_addAccounts_fromSMS_title),
                ZenUtils.getString(R.string.tutorial_step_addAccounts_fromSMS_description),
                ZenUtils.getString(R.string.tutorial_step_addAccounts_fromSMS_buttonText),
                v -> mView.showFAQ("34"),
                v -> mView.actionAddFromSMS()
        ));

        // The import action is offered only on API level 11 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAccountsActions.add(new Action(
                    ZenUtils.getString(R.string.tutorial_step_addAccounts_import_title),
                    ZenUtils.getString(R.string.tutorial_step_addAccounts_import_description),
                    ZenUtils.getString(R.string.tutorial_step_addAccounts_import_buttonText),
                    v -> mView.showFAQ("18"),
                    v -> mView.actionAddImport()
            ));
        }

        addAccountsActions.add(new Action(
                ZenUtils.getString(R.string.tutorial_step_addAccounts_manual_title),
                ZenUtils.getString(R.string.tutorial_step_addAccounts_manual_description),
                ZenUtils.getString(R.string.tutorial_step_addAccounts_manual_buttonText),
                null,
                v -> mView.actionAddAccount()
        ));
        return addAccountsActions;
    }

    /**
     * A single button-only action, with title, description and learn-more left null;
     * stepAddPlanned follows the same shape.
     */
    private List<Action> stepRestCorrectionAccounts() {
        List<Action> actions = new ArrayList<>();
        actions.add(
                new Action(null, null,
                        ZenUtils.getString(R.string.tutorial_step_restCorrection_action_buttonText),
                        null, v -> mView.actionCorrectRests()));
        return actions;
    }

    private List<Action> stepAddPlanned() {
        List<Action> actions = new ArrayList<>();
        actions.add(
                new Action(null, null,
                        ZenUtils.getString(R.string.tutorial_step_addPlanned_action_buttonText),
                        null, v -> mView.actionAddPlanned()));
        return actions;
    }

    private List<Action> stepTuneWidgets() {
        List<Action> actions = new ArrayList<>();
        actions.add(
                new Action(null, ZenUtils.getString(R.string.tutorial_step_tuneWidgets_description),
                        null, v -> mView.showFAQ("16"), null));
        actions.add(
                new Action(null, ZenUtils.getString(R.string.tutorial_step_tuneWidgets_action_description),
                        ZenUtils.getString(R.string.tutorial_step_tuneWidgets_action_buttonText), v -> mView.showFAQ("17"), v -> mView.actionTuneWidgets()));
        return actions;
    }

    private List<Action> stepAddUser() {
        List<Action> actions = new ArrayList<>();
        actions.add(
                new Action(
                        null,
                        ZenUtils.getString(R.string.tutorial_step_addUser_description),
                        ZenUtils.getString(R.string.tutorial_step_addUser_action_buttonText),
                        v -> mView.showFAQ("9"),
                        v -> mView.actionAddUser()));
        return actions;
    }

    private boolean getStepState(String stepId) {
        return mSettings.getBoolean(stepId, false);
    }

    /**
     * Shows one row per step followed by one blank row. For five steps getItemCount is 6, and
     * position 5 gets TYPE_BLANK_SPACE, which is never bound.
     */
    public class Adapter extends RecyclerView.Adapter<BindableViewHolder> {

        private final int TYPE_HOLDER = 0;
        private final int TYPE_BLANK_SPACE = 1;
        private final List<Step> mData;

        Adapter(List<Step> data) {
            this.mData = data;
        }

        @Override
        public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_HOLDER ?
                    mView.getListItemHolder(parent) :
                    mView.getBlankViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(BindableViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_HOLDER) {
                // The done listener looks up the step by the position captured when the row was
                // bound.
                holder.bind(mData.get(position), v -> markStepAsDone(mData.get(position)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == mData.size() ? TYPE_BLANK_SPACE : TYPE_HOLDER;
        }

        /**
         * Updates the in-memory step and redraws first, then saves the flag.
         * SharedPreferences.apply updates the in-memory values at once, so isTutorialCompleted
         * already sees this step's flag.
         */
        void markStepAsDone(Step step) {
            step.isDone = true;
            notifyDataSetChanged();
            mSettings.edit().putBoolean(step.id, true).apply();
            if (isTutorialCompleted()) {
                removeTutorialNotification();
            }
        }

        @Override
        public int getItemCount() {
            return mData.size() + 1;
        }
    }

    /**
     * Base for both row kinds that the view supplies; the adapter never calls bind on the blank
     * holder.
     */
    static public abstract class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Step step, @Nullable View.OnClickListener markAsDoneListener);
    }
}
