/*
 * Test screen for the plugin machinery. On view creation a background task fetches the available
 * plugins and builds a ZenPlugin; it enables the first button when this succeeds, and otherwise
 * prints the exception into the output text. The first button writes the string returned by
 * sberTest into the output, and that method also posts "OK" from a background task. The test
 * button opens a PluginAccountsDialogFragment whose listener only logs. The fragment also serves
 * as a JSContext exception handler that logs each JSException.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.android.zenplugin.ZenPluginHandler;

public class JsTestFragment extends ZenFragment implements JSContext.IJSExceptionHandler {
    /**
     * Assigned on the background thread before the UI-thread task that enables mButton is posted.
     */
    ZenPlugin mPlugin;

    Button mButton;
    Button mPreferencesButton;
    Button mTestButton;
    TextView mOutput;

    @Override
    protected int getLayout() {
        return R.layout.js_test_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);

        mButton = (Button)view.findViewById(R.id.button);
        // The button stays disabled until the background plugin fetch succeeds.
        mButton.setEnabled(false);

        mPreferencesButton = (Button)view.findViewById(R.id.button_preferences);

        mTestButton = (Button)view.findViewById(R.id.button_test);

        mOutput = (TextView)view.findViewById(R.id.output);

        // The plugin fetch runs off the UI thread, and the views are touched only through
        // runOnUiThread.
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ZenPluginHandler.fetchAvailablePlugins();
                    mPlugin = new ZenPlugin();

                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mButton.setEnabled(true);
                        }
                    });
                } catch (final Exception e) {
                    // On failure the exception is logged and shown in mOutput, and mButton stays
                    // disabled.
                    Log.i("JS_Test", e.toString());
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOutput.setText(e.toString());
                        }
                    });
                }
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOutput.setText(sberTest());
            }
        });

        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account finalAccount = new Account();
                finalAccount.title = "title";
                finalAccount.balance = BigDecimal.ZERO;
                finalAccount.syncID = new HashSet<>();

                FragmentManager fragmentManager = DalreTra.getCurrentActivity().getSupportFragmentManager();
                PluginAccountsDialogFragment testDialogFragment = new PluginAccountsDialogFragment();

                // Only onAddAccount logs; onLinkAccount and onSkipAccount do nothing.
                PluginAccountsDialogFragment.OnDialogResponseListener l = new PluginAccountsDialogFragment.OnDialogResponseListener() {
                    @Override
                    public void onAddAccount(Account finalAccount) {
                        Log.i("I","onAddAccount");
                    }

                    @Override
                    public void onLinkAccount(Account account) {}

                    @Override
                    public void onSkipAccount() {}
                };

                testDialogFragment.setListener(l);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The dialog replaces the whole content area of the current activity through that
                // activity's fragment manager. Because the transaction is added to the back stack,
                // Back returns to this screen.
                transaction.replace(android.R.id.content, testDialogFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

            return view;
    }

    /**
     * The string "result" is returned at once, so the output first reads "result" and changes to
     * "OK" once the posted UI task runs.
     */
    private String sberTest() {
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOutput.setText("OK");
                        }
                    });
                } catch (Exception e) {
                    Log.i("EXC", e.toString());
                }
            }
        });

        return "result";
    }

    /**
     * Fetches the plugins, shows the first one's title and installs it by manifest id. Nothing
     * happens when the list is empty. The title update is posted to the UI thread while the
     * install continues on the background thread.
     */
    private void testZenPlugin() {
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<ZenPlugin> plugins = ZenPluginHandler.fetchAvailablePlugins();

                    if (plugins.size() > 0){
                        DalreTra.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mOutput.setText(plugins.get(0).manifest.getTitle());
                            }
                        });

                        ZenPluginHandler.installPlugin(plugins.get(0).manifest.id);
                    }

                } catch (Exception e) {
                    Log.i("JS_Test", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * JSContext callback for script exceptions; each one is only logged.
     */
    @Override
    public void handle(JSException e) {
        Log.i("JS_exception", e.toString());
    }
}
