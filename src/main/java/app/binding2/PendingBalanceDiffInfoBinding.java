/*
 * Holds typed references to the eleven required views of the dialog_pending_balance_diff_info
 * layout under a NestedScrollView root: two buttons, an expand icon, two RecyclerViews, two text
 * views and four layout containers. inflate creates the view tree and hands it to bind. bind looks
 * up each child by id in a fixed order and builds the binding only when all of them are present.
 * The id variable always holds the id of the latest lookup, so the thrown NullPointerException
 * names the first missing view.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;


public final class PendingBalanceDiffInfoBinding {
    private final NestedScrollView root;

    public final Button saveSettingsButton;

    public final Button sendLogButton;

    public final ImageView expandIcon;

    public final RecyclerView balanceOptionsList;

    public final RecyclerView reasonsList;

    public final TextView optionsTitle;

    public final TextView saveSettingsHint;

    public final LinearLayout logLayout;

    public final LinearLayout reasonsLayout;

    public final ConstraintLayout reasonsTitleLayout;

    public final ConstraintLayout saveSettingsLayout;

    /**
     * Only bind calls this, and only after every argument has been checked for null, so none of
     * the fields is ever null.
     */
    private PendingBalanceDiffInfoBinding(NestedScrollView root, Button saveSettingsButton,
            Button sendLogButton, ImageView expandIcon, RecyclerView balanceOptionsList,
            RecyclerView reasonsList, TextView optionsTitle, TextView saveSettingsHint,
            LinearLayout logLayout, LinearLayout reasonsLayout,
            ConstraintLayout reasonsTitleLayout, ConstraintLayout saveSettingsLayout) {
        this.root = root;
        this.saveSettingsButton = saveSettingsButton;
        this.sendLogButton = sendLogButton;
        this.expandIcon = expandIcon;
        this.balanceOptionsList = balanceOptionsList;
        this.reasonsList = reasonsList;
        this.optionsTitle = optionsTitle;
        this.saveSettingsHint = saveSettingsHint;
        this.logLayout = logLayout;
        this.reasonsLayout = reasonsLayout;
        this.reasonsTitleLayout = reasonsTitleLayout;
        this.saveSettingsLayout = saveSettingsLayout;
    }

    /**
     * Each lookup is nested inside the success branch of the one before, so a null result skips
     * every later lookup and falls through to the shared error path below. The NestedScrollView
     * cast is applied only on success.
     */
    public static PendingBalanceDiffInfoBinding bind(View rootView) {
        int id;
        // id is reassigned just before each lookup, and this order decides which name the error
        // reports when several views are missing; for example, with both btnSendLog and viewLog
        // absent, the message names btnSendLog.
        id = R.id.btnSaveSettings;
        Button saveSettingsButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (saveSettingsButton != null) {
            id = R.id.btnSendLog;
            Button sendLogButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (sendLogButton != null) {
                id = R.id.ivExpand;
                ImageView expandIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (expandIcon != null) {
                    id = R.id.listBalanceCorrectionOptions;
                    RecyclerView balanceOptionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (balanceOptionsList != null) {
                        id = R.id.listReasons;
                        RecyclerView reasonsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                        if (reasonsList != null) {
                            id = R.id.tvOptionsTitle;
                            TextView optionsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (optionsTitle != null) {
                                id = R.id.tvSaveSettingsHint;
                                TextView saveSettingsHint = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (saveSettingsHint != null) {
                                    id = R.id.viewLog;
                                    LinearLayout logLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (logLayout != null) {
                                        id = R.id.viewReasons;
                                        LinearLayout reasonsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (reasonsLayout != null) {
                                            id = R.id.viewReasonsTitle;
                                            ConstraintLayout reasonsTitleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (reasonsTitleLayout != null) {
                                                id = R.id.viewSaveSettings;
                                                ConstraintLayout saveSettingsLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (saveSettingsLayout != null) {
                                                    return new PendingBalanceDiffInfoBinding((NestedScrollView) rootView, saveSettingsButton, sendLogButton, expandIcon, balanceOptionsList, reasonsList, optionsTitle, saveSettingsHint, logLayout, reasonsLayout, reasonsTitleLayout, saveSettingsLayout);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the eleven lookups returned null, with id still set to that
        // view's id; getResourceName turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout parameters, then adds
     * the view to parent itself when attachToParent is true. In that case parent must be non-null
     * or addView throws. The new tree is then checked and wrapped by bind.
     */
    public static PendingBalanceDiffInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_pending_balance_diff_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same NestedScrollView that bind received.
     */
    public NestedScrollView getRoot() {
        return root;
    }
}
