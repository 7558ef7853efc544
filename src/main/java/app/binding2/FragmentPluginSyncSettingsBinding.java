package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ru.dalretra.android.R;

/**
 * Holds the views of the fragment_plugin_sync_settings layout (the sync settings of a bank connection). The root is a
 * FrameLayout.
 */
public final class FragmentPluginSyncSettingsBinding {
  private final FrameLayout rootView;

  public final Toolbar toolbar;
  public final ImageView ivPluginLogo;
  public final TextView tvPluginTitle;
  public final Toolbar viewConnectionTitle;
  public final TextView tvLastSyncDate;
  public final ImageView ivSync;
  public final ProgressBar progressSync;
  public final Button btnSecurity;
  public final Button btnSubscribe;
  public final TextView viewSubscriptionExplanation;
  public final LinearLayout layoutSettings;
  public final LinearLayout viewAutoImport;
  public final TextView tvAutoImport;
  public final LinearLayout viewConnectionSettings;
  public final RecyclerView rvAccounts;
  public final LinearLayout viewSendLog;
  public final ImageView ivSendLog;
  public final ProgressBar progressSendLog;
  public final LinearLayout viewDeleteConnection;
  public final TextView tvVersion;

  private FragmentPluginSyncSettingsBinding(FrameLayout rootView, Toolbar toolbar, ImageView ivPluginLogo, TextView tvPluginTitle, Toolbar viewConnectionTitle, TextView tvLastSyncDate, ImageView ivSync, ProgressBar progressSync, Button btnSecurity, Button btnSubscribe, TextView viewSubscriptionExplanation, LinearLayout layoutSettings, LinearLayout viewAutoImport, TextView tvAutoImport, LinearLayout viewConnectionSettings, RecyclerView rvAccounts, LinearLayout viewSendLog, ImageView ivSendLog, ProgressBar progressSendLog, LinearLayout viewDeleteConnection, TextView tvVersion) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.ivPluginLogo = ivPluginLogo;
    this.tvPluginTitle = tvPluginTitle;
    this.viewConnectionTitle = viewConnectionTitle;
    this.tvLastSyncDate = tvLastSyncDate;
    this.ivSync = ivSync;
    this.progressSync = progressSync;
    this.btnSecurity = btnSecurity;
    this.btnSubscribe = btnSubscribe;
    this.viewSubscriptionExplanation = viewSubscriptionExplanation;
    this.layoutSettings = layoutSettings;
    this.viewAutoImport = viewAutoImport;
    this.tvAutoImport = tvAutoImport;
    this.viewConnectionSettings = viewConnectionSettings;
    this.rvAccounts = rvAccounts;
    this.viewSendLog = viewSendLog;
    this.ivSendLog = ivSendLog;
    this.progressSendLog = progressSendLog;
    this.viewDeleteConnection = viewDeleteConnection;
    this.tvVersion = tvVersion;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentPluginSyncSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_plugin_sync_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPluginSyncSettingsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.ivPluginLogo;
      ImageView ivPluginLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivPluginLogo == null) {
        break missingId;
      }

      id = R.id.tvPluginTitle;
      TextView tvPluginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginTitle == null) {
        break missingId;
      }

      id = R.id.viewConnectionTitle;
      Toolbar viewConnectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectionTitle == null) {
        break missingId;
      }

      id = R.id.tvLastSyncDate;
      TextView tvLastSyncDate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSyncDate == null) {
        break missingId;
      }

      id = R.id.ivSync;
      ImageView ivSync = ViewBindings.findChildViewById(rootView, id);
      if (ivSync == null) {
        break missingId;
      }

      id = R.id.progressSync;
      ProgressBar progressSync = ViewBindings.findChildViewById(rootView, id);
      if (progressSync == null) {
        break missingId;
      }

      id = R.id.btnSecurity;
      Button btnSecurity = ViewBindings.findChildViewById(rootView, id);
      if (btnSecurity == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.viewSubscriptionExplanation;
      TextView viewSubscriptionExplanation = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscriptionExplanation == null) {
        break missingId;
      }

      id = R.id.layoutSettings;
      LinearLayout layoutSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings == null) {
        break missingId;
      }

      id = R.id.viewAutoImport;
      LinearLayout viewAutoImport = ViewBindings.findChildViewById(rootView, id);
      if (viewAutoImport == null) {
        break missingId;
      }

      id = R.id.tvAutoImport;
      TextView tvAutoImport = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoImport == null) {
        break missingId;
      }

      id = R.id.viewConnectionSettings;
      LinearLayout viewConnectionSettings = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectionSettings == null) {
        break missingId;
      }

      id = R.id.rvAccounts;
      RecyclerView rvAccounts = ViewBindings.findChildViewById(rootView, id);
      if (rvAccounts == null) {
        break missingId;
      }

      id = R.id.viewSendLog;
      LinearLayout viewSendLog = ViewBindings.findChildViewById(rootView, id);
      if (viewSendLog == null) {
        break missingId;
      }

      id = R.id.ivSendLog;
      ImageView ivSendLog = ViewBindings.findChildViewById(rootView, id);
      if (ivSendLog == null) {
        break missingId;
      }

      id = R.id.progressSendLog;
      ProgressBar progressSendLog = ViewBindings.findChildViewById(rootView, id);
      if (progressSendLog == null) {
        break missingId;
      }

      id = R.id.viewDeleteConnection;
      LinearLayout viewDeleteConnection = ViewBindings.findChildViewById(rootView, id);
      if (viewDeleteConnection == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new FragmentPluginSyncSettingsBinding((FrameLayout) rootView, toolbar, ivPluginLogo, tvPluginTitle, viewConnectionTitle, tvLastSyncDate, ivSync, progressSync, btnSecurity, btnSubscribe, viewSubscriptionExplanation, layoutSettings, viewAutoImport, tvAutoImport, viewConnectionSettings, rvAccounts, viewSendLog, ivSendLog, progressSendLog, viewDeleteConnection, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
