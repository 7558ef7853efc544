/*
 * Starts the editors for accounts, tags, merchants and transactions, and shows the right edit
 * fragment inside a shared toolbar activity. The static factories pick an EditState subclass and a
 * target activity class, fill the state and call load() on it, but put none of it in the intent.
 * When the activity is created, initContent looks up a sticky event of the class returned by
 * getStateClass(). For that lookup to find the state, each state subclass must match the
 * getStateClass() of the activity chosen with it. The finish methods return whether the app was
 * closed while editing, and may bring MainActivity to the front.
 */
package ru.dalretra.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import activity.host.ToolbarActivity;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.AccountEditFragment;
import ru.dalretra.android.fragments.EditFragment;
import ru.dalretra.android.fragments.EditMerchantFragment;
import ru.dalretra.android.fragments.EditTransactionFragment;
import ru.dalretra.android.fragments.TagEditFragment;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;

public class EditActivity extends ToolbarActivity {
    private boolean closed = false;

    /**
     * The mainActivityStarted flag is set when the caller is MainActivity, or is itself an
     * activity started with that flag, so it passes down a chain of editors.
     */
    private static Intent createIntent(Context context, Class c) {
        Intent intent = new Intent(context, c);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof MainActivity || (activity.getIntent() != null && activity.getIntent().getBooleanExtra("ru.dalretra.android.data.mainActivityStarted", false)))
                intent.putExtra("ru.dalretra.android.data.mainActivityStarted", true);
        }
        return intent;
    }

    /**
     * The runtime type of the event picks the object class. Any event type not listed falls
     * through to the transaction editor. loaded stays false, so initContent reloads the table by
     * its id.
     */
    public static Intent createIntentForEvent(Context context, EditFragment.EditFragmentData event) {
        EditState state;
        Class activityClass;
        if (event instanceof AccountEditFragment.AccountFragmentArgs) {
            state = new EditState();
            state.objectClass = Account.class;
            activityClass = EditActivity.class;
        } else if (event instanceof TagEditFragment.TagEditState) {
            state = new EditTagActivity.EditTagState();
            state.objectClass = Tag.class;
            activityClass = EditTagActivity.class;
        } else if (event instanceof EditMerchantFragment.MerchantEditModel) {
            state = new EditState();
            state.objectClass = Merchant.class;
            activityClass = EditActivity.class;
        } else {
            state = new EditTransactionActivity.EditTransactionState();
            state.objectClass = Transaction.class;
            activityClass = EditTransactionActivity.class;
        }
        state.event = event;
        state.table = event.objectTable;
        state.load();
        return createIntent(context, activityClass);
    }

    public static Intent createIntentForTable(Context context, ObjectTable table, Class objectClass) {
        return createIntentForTableFull(context, table, objectClass, false);
    }

    public static Intent createIntentForTableFull(Context context, ObjectTable table, Class objectClass, boolean loaded) {
        EditState state;
        Class activityClass;
        // When no class is given, it is inferred from the table's runtime type. For example, a Tag
        // table with objectClass null gives Tag.class, then EditTagState and EditTagActivity. A
        // null table or any unknown type gives Transaction.
        if (objectClass == null)
            if (table instanceof Account)
                objectClass = Account.class;
            else if (table instanceof Tag)
                objectClass = Tag.class;
            else if (table instanceof Merchant)
                objectClass = Merchant.class;
            else objectClass = Transaction.class;
        if (objectClass == Account.class) {
            state = new EditState();
            activityClass = EditActivity.class;
        } else if (objectClass == Tag.class) {
            state = new EditTagActivity.EditTagState();
            activityClass = EditTagActivity.class;
        } else if (objectClass == Merchant.class) {
            state = new EditState();
            activityClass = EditActivity.class;
        } else {
            state = new EditTransactionActivity.EditTransactionState();
            activityClass = EditTransactionActivity.class;
        }
        state.loaded = loaded;
        state.table = table;
        state.objectClass = objectClass;
        state.load();
        return createIntent(context, activityClass);
    }

    public static Intent createIntentForTableFlag(Context context, ObjectTable table, boolean flags) {
        // The boolean is passed as loaded. True tells initContent to use the given table object as
        // it is, without reloading it by id.
        return createIntentForTableFull(context, table, null, flags);
    }

    private void initContent() {
        EditState state;
        state = (EditState) DalreTra.getEventBus().getStickyEvent(getStateClass());
        // With no sticky state, the screen opens as a new, empty transaction and the back button
        // is hidden.
        if (state == null) {
            state = new EditTransactionActivity.EditTransactionState();
            state.objectClass = Transaction.class;
            state.load();
            setBackEnabled(false);
        } else
            setBackEnabled(true);
        EditFragment fragment;
        // Each object class gets its own fragment. A default event is created for it when the
        // state came from createIntentForTable, which sets no event.
        if (state.objectClass == Account.class) {
            fragment = new AccountEditFragment();
            if (state.event == null)
                state.event = new AccountEditFragment.AccountFragmentArgs();
        } else if (state.objectClass == Tag.class) {
            fragment = new TagEditFragment();
            if (state.event == null)
                state.event = new TagEditFragment.TagEditState();
        } else if (state.objectClass == Merchant.class) {
            fragment = new EditMerchantFragment();
            if (state.event == null)
                state.event = new EditMerchantFragment.MerchantEditModel();
        } else {
            fragment = new EditTransactionFragment();
            if (state.event == null)
                state.event = new EditTransactionFragment.EditEvent();
        }
        state.event.objectTable = state.table;
        if (!state.loaded) {
            // reload the object by its id
            if (state.event.objectTable != null) {
                try {
                    // This rebuilds the object through its class's String-id constructor. If any
                    // exception is thrown, objectTable keeps the table object that was passed in.
                    state.event.objectTable = (ObjectTable) state.objectClass.getConstructor(String.class).newInstance(state.event.objectTable.id);
                } catch (Exception e) {
                }
            }
            state.table = state.event.objectTable;
            state.loaded = true;
        }
        // The event is loaded after objectTable has its final value, and the fragment is committed
        // only after that.
        state.event.load();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void beforeToolbarInit() {
        setContentView(R.layout.toolbar_activity);
    }

    @Override
    protected void onAfterCreate() {
        initContent();
    }

    public void finishWithResult(int resultCode) {
        // A successful save goes to MainActivity with CLEAR_TOP only when no caller is waiting for
        // a result and the editor was not launched from MainActivity's chain.
        if (resultCode == Activity.RESULT_OK && getCallingActivity() == null && (getIntent() == null || !getIntent().getBooleanExtra("ru.dalretra.android.data.mainActivityStarted", false))) {
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        }
        Intent intent = new Intent();
        // closed tells the caller whether onStop saw no current activity, meaning the app went
        // fully to the background during the edit.
        intent.putExtra("ru.dalretra.android.data.closed", closed);
        setResult(resultCode, intent);
        finish();
    }

    public void finishWithCategory(int resultCode, String userTagId) {
        // The same return-to-main rule as finishWithResult applies here. The extra new_category_id
        // carries userTagId to the caller.
        if (resultCode == Activity.RESULT_OK && getCallingActivity() == null && (getIntent() == null || !getIntent().getBooleanExtra("ru.dalretra.android.data.mainActivityStarted", false))) {
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        }
        Intent intent = new Intent();
        intent.putExtra("ru.dalretra.android.data.closed", closed);
        intent.putExtra("new_category_id", userTagId);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * This is the key used to look up the sticky state. Subclasses override it so that each one
     * reads only the state type that its factory branch created.
     */
    protected Class getStateClass() {
        return EditState.class;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finishWithResult(RESULT_CANCELED);
            return true;
        } else
            return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden on every pause so that it does not stay open over the next
        // screen.
        ZenUtils.hideSoftInput(getWindow().getDecorView().getRootView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DalreTra.getCurrentActivity() == null)
            closed = true;
    }

    protected static class EditState extends DalreTra.Subscriber {
        public ObjectTable table;
        public Class objectClass;
        public EditFragment.EditFragmentData event;
        /**
         * loaded is false unless createIntentForTableFull sets it, and initContent sets it to true
         * after the reload step.
         */
        private boolean loaded = false;
    }
}
