/*
 * Editing screen that hosts an editor fragment for a table object and shares state with it through
 * the app-wide object store. setupContent finds or creates an EditSession there, prepares its edit
 * model and working object once per session, publishes the edit model for the fragment and swaps
 * the fragment into the content frame. The screen closes through finishWithResult, which returns
 * the closed flag set in onStop and may reopen the main screen first. newIntent passes on a flag
 * saying the main screen is already below this one.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.tableobjects.Account;
import ru.dalretra.android.infrastructure.db.tableobjects.ObjectTable;
import ru.dalretra.android.presentation.view.mainscreen.MainActivity;

import unnamed.AccountEditFragment;
import unnamed.AccountEditModel;
import unnamed.EditModel;
import unnamed.EditSession;
import unnamed.FragmentStack;
import unnamed.FragmentTransactionRecord;
import unnamed.KeyboardHelper;
import unnamed.ToolbarActivity;

public class EditActivity extends ToolbarActivity {
    /**
     * Result used for the home arrow, so leaving that way counts as cancelled.
     */
    public static final int DEFAULT_RESULT = android.app.Activity.RESULT_CANCELED;
    /**
     * Set in onStop when DalreTra.currentActivity is null, then returned to the caller as the
     * closed extra.
     */
    public boolean closed = false;

    @Override
    public final void setupContent() {
        EditSession loader = (EditSession) DalreTra.getObjectStore().get(EditSession.class);
        // With no stored session, a new one for Account is created and stored and the up arrow is
        // hidden; an existing session shows the arrow.
        if (loader == null) {
            loader = new EditSession();
            loader.objectClass = Account.class;
            DalreTra.getObjectStore().put(loader);
            if (getToolbarActionBar() != null) getToolbarActionBar().setDisplayHomeAsUpEnabled(false);
        } else if (getToolbarActionBar() != null) getToolbarActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);
        final View toolbarShadow = findViewById(R.id.toolbar_shadow);
        if (toolbarShadow != null) toolbarShadow.setVisibility(View.GONE);
        final EditFragment fragment;
        try {
            // Built by reflection from getFragmentClass, so a subclass picks its editor just by
            // overriding that method.
            fragment = (EditFragment) getFragmentClass().newInstance();
        } catch (Exception e) {
            // fragments keep a public no-argument constructor, which the system needs to recreate them
            throw new RuntimeException(e);
        }
        if (loader.editModel == null) {
            loader.editModel = new AccountEditModel();
        }
        EditModel editModel = loader.editModel;
        editModel.object = loader.object;
        // Runs only on a session's first setup; later calls reuse the stored object as it is.
        if (!loader.initialized) {
            if (loader.object != null) {
                try {
                    // Builds a new instance of objectClass through its String constructor from the
                    // object's id, e.g. an Account with id "a1" becomes new Account("a1").
                    editModel.object = (ObjectTable) loader.objectClass.getConstructor(String.class).newInstance(loader.editModel.object.id);
                } catch (Exception e) {
                    // the original object is kept if it cannot be copied
                }
            }
            loader.object = loader.editModel.object;
            loader.initialized = true;
        }
        AccountEditModel editModel2 = loader.editModel;
        editModel2.getClass();
        // Publishes the edit model under its class, where EditFragment.onCreated looks for it
        // before creating one of its own.
        DalreTra.getObjectStore().put(editModel2);
        final FragmentStack manager = getFragmentStack();
        final FragmentTransactionRecord transaction = new FragmentTransactionRecord(manager);
        transaction.replace(R.id.content_frame, fragment, null);
        transaction.commit();
    }

    /**
     * The fragment shown in the content frame; subclasses name their own editor.
     */
    public Class getFragmentClass() {
        return AccountEditFragment.class;
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.toolbar_activity);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen with RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult(DEFAULT_RESULT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the soft keyboard so it is not left open once the screen pauses.
        KeyboardHelper.hideKeyboard(getWindow().getDecorView().getRootView());
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (DalreTra.currentActivity == null) {
            closed = true;
        }
    }

    public final void finishWithResult(int result) {
        // A successful finish with no caller waiting for a result and no main screen known below
        // opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the flow returns to the main screen.
        if (result == Activity.RESULT_OK && getCallingActivity() == null
                && (getIntent() == null || !getIntent().getBooleanExtra("ru.dalretra.android.data.mainActivityStarted", false))) {
            Intent intent = new Intent(EditActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        Intent intent = new Intent();
        // The closed flag goes back with every result, cancelled or not.
        intent.putExtra("ru.dalretra.android.data.closed", closed);
        setResult(result, intent);
        finish();
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        // Only an Activity context can pass the flag on. Example: opened from MainActivity, the
        // flag is true, so a later finishWithResult(RESULT_OK) skips starting MainActivity again.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof MainActivity || (activity.getIntent() != null && activity.getIntent().getBooleanExtra("ru.dalretra.android.data.mainActivityStarted", false)))
                intent.putExtra("ru.dalretra.android.data.mainActivityStarted", true);
        }
        return intent;
    }
}
