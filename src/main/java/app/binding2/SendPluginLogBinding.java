/*
 * Wraps the send-plugin-log screen, rooted in a ConstraintLayout, and exposes its mail and message
 * inputs, send button, log text and a nested privacy section. inflate builds the tree from
 * R.layout.fragment_sendpluginlog, attaches it to the parent only on request, and passes the root
 * to bind. bind looks up eight ids in a fixed order, turns the privacy view into a PrivacyBinding
 * and constructs the binding. Any absent id ends in a NullPointerException that carries that id's
 * resource name.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import ru.dalretra.android.R;

public final class SendPluginLogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout bottomViewsContainer;

    @NonNull
    public final Button btnSend;

    @NonNull
    public final EditText etMail;

    @NonNull
    public final EditText etMessage;

    @NonNull
    public final TextInputLayout tilMail;

    @NonNull
    public final TextInputLayout tilMessage;

    @NonNull
    public final TextView tvLog;

    /**
     * Typed as a binding rather than a view, because bind wraps the found view with
     * PrivacyBinding.bind.
     */
    @NonNull
    public final PrivacyBinding viewPrivacy;

    private SendPluginLogBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout bottomViewsContainer, @NonNull Button btnSend,
            @NonNull EditText etMail, @NonNull EditText etMessage, @NonNull TextInputLayout tilMail,
            @NonNull TextInputLayout tilMessage, @NonNull TextView tvLog,
            @NonNull PrivacyBinding viewPrivacy) {
        this.rootView = rootView;
        this.bottomViewsContainer = bottomViewsContainer;
        this.btnSend = btnSend;
        this.etMail = etMail;
        this.etMessage = etMessage;
        this.tilMail = tilMail;
        this.tilMessage = tilMessage;
        this.tvLog = tvLog;
        this.viewPrivacy = viewPrivacy;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SendPluginLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the new root instead of parent, while a non-null
        // parent still supplies layout params. If attachToParent is true, parent must be non-null
        // for the addView call below.
        View root = inflater.inflate(R.layout.fragment_sendpluginlog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SendPluginLogBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so a break leaves the failing id in id.
        missingId: {
            id = R.id.bottomViewsContainer;
            LinearLayout bottomViewsContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomViewsContainer == null) {
                break missingId;
            }

            id = R.id.btnSend;
            Button btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.etMail;
            EditText etMail = ViewBindings.findChildViewById(rootView, id);
            if (etMail == null) {
                break missingId;
            }

            id = R.id.etMessage;
            EditText etMessage = ViewBindings.findChildViewById(rootView, id);
            if (etMessage == null) {
                break missingId;
            }

            id = R.id.tilMail;
            TextInputLayout tilMail = ViewBindings.findChildViewById(rootView, id);
            if (tilMail == null) {
                break missingId;
            }

            id = R.id.tilMessage;
            TextInputLayout tilMessage = ViewBindings.findChildViewById(rootView, id);
            if (tilMessage == null) {
                break missingId;
            }

            id = R.id.tvLog;
            TextView tvLog = ViewBindings.findChildViewById(rootView, id);
            if (tvLog == null) {
                break missingId;
            }

            id = R.id.viewPrivacy;
            // Fetched as a plain View because the stored field is built from it by
            // PrivacyBinding.bind.
            View viewPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (viewPrivacy == null) {
                break missingId;
            }
            // Runs only after all eight lookups succeed, so a missing top-level id is reported
            // before the privacy section is examined.
            PrivacyBinding binding_viewPrivacy = PrivacyBinding.bind(viewPrivacy);

            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException.
            return new SendPluginLogBinding((ConstraintLayout) rootView, bottomViewsContainer,
                    btnSend, etMail, etMessage, tilMail, tilMessage, tvLog, binding_viewPrivacy);
        }
        // For example, if etMessage is absent, the block breaks with id equal to R.id.etMessage,
        // and the exception names that resource even if later ids are also absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
