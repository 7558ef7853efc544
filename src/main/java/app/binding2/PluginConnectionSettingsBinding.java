/*
 * Collects the views of the fragment_plugin_connection_settings layout into one holder with a
 * typed final field per view, so callers read them directly instead of looking each one up.
 * inflate builds the layout unattached, optionally adds it to the given parent, then passes the
 * new root to bind. bind looks up each required child by id in a fixed order and either builds the
 * holder or throws on the first id it cannot find. The root must be a CoordinatorLayout, because
 * bind casts it to that type before storing it.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.pluginconnection.PluginSubscriptionExplanationView;
import ru.dalretra.android.presentation.view.pluginconnection.PluginSubscriptionView;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;


/**
 * Button, ImageView, LinearLayout and TextView here are the app's own widget classes imported from
 * its widget package, not the android.widget classes of the same names, while FrameLayout and
 * Space do come from android.widget.
 */
public final class PluginConnectionSettingsBinding {
  /**
   * The view bind was given, stored with the root's layout type; getRoot is the only way it leaves
   * the class.
   */
  private final CoordinatorLayout rootView;

  /**
   * Filled from R.id.actionBar, so the id in the layout does not match this field's name.
   */
  public final AppBarLayout appBarLayout;

  /**
   * Typed as plain View, so any view type carrying R.id.bottom_space satisfies the lookup.
   */
  public final View bottomSpace;

  public final Button btnConnect;

  public final Button btnSubscribe;

  public final ImageView ivBankSecurity;

  public final ImageView ivInstructionsAlert;

  /**
   * Also a plain View, so the lookup for R.id.ivInstructionsGradient accepts any view type despite
   * the iv prefix.
   */
  public final View ivInstructionsGradient;

  public final ImageView ivInstructionsIcon;

  public final ImageView ivPluginLogo;

  public final RecyclerView listPreferences;

  public final FrameLayout progressView;

  /**
   * Filled from R.id.shield_animation, whose spelling differs from this field's name.
   */
  public final LottieAnimationView shieldAnimation;

  public final Space spaceTitle;

  public final Toolbar toolbar;

  public final CollapsingToolbarLayout toolbarCollapsing;

  public final TextView tvDataTitle;

  public final TextView tvInstructionsText;

  public final TextView tvLoader;

  public final TextView tvPluginDescription;

  public final TextView tvPluginName;

  public final TextView tvWarningHasTransactions;

  public final LinearLayout viewContent;

  public final CardView viewInstructions;

  public final PluginSubscriptionView viewPluginSubscription;

  public final PluginSubscriptionExplanationView viewSubscriptionExplanation;

  /**
   * Only bind calls this, and only after all twenty-five lookups returned non-null, so every field
   * of a built holder is set and none is null.
   */
  private PluginConnectionSettingsBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
      View bottomSpace, Button btnConnect, Button btnSubscribe, ImageView ivBankSecurity,
      ImageView ivInstructionsAlert, View ivInstructionsGradient, ImageView ivInstructionsIcon,
      ImageView ivPluginLogo, RecyclerView listPreferences, FrameLayout progressView,
      LottieAnimationView shieldAnimation, Space spaceTitle, Toolbar toolbar,
      CollapsingToolbarLayout toolbarCollapsing, TextView tvDataTitle, TextView tvInstructionsText,
      TextView tvLoader, TextView tvPluginDescription, TextView tvPluginName,
      TextView tvWarningHasTransactions, LinearLayout viewContent, CardView viewInstructions,
      PluginSubscriptionView viewPluginSubscription,
      PluginSubscriptionExplanationView viewSubscriptionExplanation) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomSpace = bottomSpace;
    this.btnConnect = btnConnect;
    this.btnSubscribe = btnSubscribe;
    this.ivBankSecurity = ivBankSecurity;
    this.ivInstructionsAlert = ivInstructionsAlert;
    this.ivInstructionsGradient = ivInstructionsGradient;
    this.ivInstructionsIcon = ivInstructionsIcon;
    this.ivPluginLogo = ivPluginLogo;
    this.listPreferences = listPreferences;
    this.progressView = progressView;
    this.shieldAnimation = shieldAnimation;
    this.spaceTitle = spaceTitle;
    this.toolbar = toolbar;
    this.toolbarCollapsing = toolbarCollapsing;
    this.tvDataTitle = tvDataTitle;
    this.tvInstructionsText = tvInstructionsText;
    this.tvLoader = tvLoader;
    this.tvPluginDescription = tvPluginDescription;
    this.tvPluginName = tvPluginName;
    this.tvWarningHasTransactions = tvWarningHasTransactions;
    this.viewContent = viewContent;
    this.viewInstructions = viewInstructions;
    this.viewPluginSubscription = viewPluginSubscription;
    this.viewSubscriptionExplanation = viewSubscriptionExplanation;
  }

  /**
   * Returns the same object bind received, typed as CoordinatorLayout.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it; with
   * false, a null parent is allowed.
   */
  public static PluginConnectionSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which is the
    // view bind casts; a non-null parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_plugin_connection_settings, parent, false);
    if (attachToParent) {
      // Adding before binding does not change the result, because bind searches only beneath root.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from any source as long as it holds every required id and is a
   * CoordinatorLayout; otherwise it throws rather than returning a partly filled holder.
   */
  public static PluginConnectionSettingsBinding bind(View rootView) {
    // Set just before each lookup, so after a failed one it still names the view that was not
    // found; it is the only value the code after the block reads.
    int id;
    // Any missing view leaves the block with its id still in "id".
    missingId: {
      // Lookups run in field order and stop at the first miss, so if both toolbar and tvLoader are
      // absent the error names R.id.toolbar, which is checked first.
      id = R.id.actionBar;
      // findChildViewById searches below rootView rather than rootView itself and returns null on
      // no match, which the check below turns into an exit from the block.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_space;
      View bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.ivBankSecurity;
      ImageView ivBankSecurity = ViewBindings.findChildViewById(rootView, id);
      if (ivBankSecurity == null) {
        break missingId;
      }

      id = R.id.ivInstructionsAlert;
      ImageView ivInstructionsAlert = ViewBindings.findChildViewById(rootView, id);
      if (ivInstructionsAlert == null) {
        break missingId;
      }

      id = R.id.ivInstructionsGradient;
      View ivInstructionsGradient = ViewBindings.findChildViewById(rootView, id);
      if (ivInstructionsGradient == null) {
        break missingId;
      }

      id = R.id.ivInstructionsIcon;
      ImageView ivInstructionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInstructionsIcon == null) {
        break missingId;
      }

      id = R.id.ivPluginLogo;
      ImageView ivPluginLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivPluginLogo == null) {
        break missingId;
      }

      id = R.id.listPreferences;
      RecyclerView listPreferences = ViewBindings.findChildViewById(rootView, id);
      if (listPreferences == null) {
        break missingId;
      }

      id = R.id.progressView;
      FrameLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.shield_animation;
      LottieAnimationView shieldAnimation = ViewBindings.findChildViewById(rootView, id);
      if (shieldAnimation == null) {
        break missingId;
      }

      id = R.id.spaceTitle;
      Space spaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (spaceTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarCollapsing;
      CollapsingToolbarLayout toolbarCollapsing = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCollapsing == null) {
        break missingId;
      }

      id = R.id.tvDataTitle;
      TextView tvDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDataTitle == null) {
        break missingId;
      }

      id = R.id.tvInstructionsText;
      TextView tvInstructionsText = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionsText == null) {
        break missingId;
      }

      id = R.id.tvLoader;
      TextView tvLoader = ViewBindings.findChildViewById(rootView, id);
      if (tvLoader == null) {
        break missingId;
      }

      id = R.id.tvPluginDescription;
      TextView tvPluginDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginDescription == null) {
        break missingId;
      }

      id = R.id.tvPluginName;
      TextView tvPluginName = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginName == null) {
        break missingId;
      }

      id = R.id.tvWarningHasTransactions;
      TextView tvWarningHasTransactions = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningHasTransactions == null) {
        break missingId;
      }

      id = R.id.viewContent;
      LinearLayout viewContent = ViewBindings.findChildViewById(rootView, id);
      if (viewContent == null) {
        break missingId;
      }

      id = R.id.viewInstructions;
      CardView viewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (viewInstructions == null) {
        break missingId;
      }

      id = R.id.viewPluginSubscription;
      PluginSubscriptionView viewPluginSubscription = ViewBindings.findChildViewById(rootView, id);
      if (viewPluginSubscription == null) {
        break missingId;
      }

      id = R.id.viewSubscriptionExplanation;
      PluginSubscriptionExplanationView viewSubscriptionExplanation = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscriptionExplanation == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a CoordinatorLayout, even though every child was found.
      return new PluginConnectionSettingsBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomSpace, btnConnect, btnSubscribe, ivBankSecurity, ivInstructionsAlert,
          ivInstructionsGradient, ivInstructionsIcon, ivPluginLogo, listPreferences, progressView,
          shieldAnimation, spaceTitle, toolbar, toolbarCollapsing, tvDataTitle, tvInstructionsText,
          tvLoader, tvPluginDescription, tvPluginName, tvWarningHasTransactions, viewContent,
          viewInstructions, viewPluginSubscription, viewSubscriptionExplanation);
    }
    // getResourceName turns the numeric id into its full resource name, so a missing subscribe
    // button gives a message ending in <package>:id/btnSubscribe.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate need not declare it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
