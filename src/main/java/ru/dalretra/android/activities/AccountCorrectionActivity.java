/*
 * Hosts the account correction screen in an activity with a white toolbar: it sets the layout,
 * shows AccountCorrectionFragment in the content frame and gives the toolbar a back icon that
 * cancels. An AlertDialog is created in onCreate and dismissed in every onPause.
 */
package ru.dalretra.android.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import activity.host.BaseActivity;
import activity.host.ToolbarActivity;
import app.screens.AccountCorrectionFragment;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;

public class AccountCorrectionActivity extends ToolbarActivity {
    private AlertDialog dialog;

    @Override
    protected void beforeToolbarInit() {
        setContentView(R.layout.empty_white_toolbar_activity);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_correction_title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar back arrow ends the screen with RESULT_CANCELED and no data intent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AccountCorrectionFragment fragment = new AccountCorrectionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        BaseActivity activity = DalreTra.getCurrentActivity();
        // The dialog is built on whatever activity DalreTra reports as current, which need not be
        // this one.
        dialog = new AlertDialog.Builder(activity).create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog was created in onCreate, so it is never null by the time the activity pauses.
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
