/*
 * Holds a direct reference to every view of the fragment_more layout: an app bar with toolbar,
 * sync and subscription controls and text fields, a scrolling content area with many navigation
 * items, and a frame for nested content. inflate always creates the layout detached, optionally
 * adds it to a parent by hand, and passes the inflated root to bind. bind walks a fixed list of
 * ids and stops at the first missing one, throwing with its resource name. Otherwise it casts the
 * root to CoordinatorLayout and hands every found view to the private constructor.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.more.MoreNavigationItem;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

/**
 * Instances come only from bind, since the constructor is private, and every field is final and
 * set to a found view, so users of a binding never need null checks for these views.
 */
public final class MoreFragmentBinding {
  /**
   * Filled from the view with id actionBar, not an id named appBar, so searching the layout by
   * this field's name will not find its entry.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageButton btnSync;

  @NonNull
  public final FrameLayout fragmentContentFrame;

  /**
   * This is the project's own ImageView widget while ivSyncIndicator below is the platform
   * android.widget.ImageView; the declared type decides which class the layout view must be for
   * bind to succeed.
   */
  @NonNull
  public final ImageView ivSubscriptionIcon;

  @NonNull
  public final android.widget.ImageView ivSyncIndicator;

  /**
   * Unlike the other views the root is private and reached through getRoot, and it is typed as
   * CoordinatorLayout because bind casts the inflated root to that type.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final ProgressBar progressSync;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarContent;

  @NonNull
  public final CollapsingToolbarLayout toolbarExtended;

  @NonNull
  public final TextView tvFamilyMembersCount;

  @NonNull
  public final TextView tvHelpHint;

  @NonNull
  public final TextView tvNewMessagesBadge;

  @NonNull
  public final TextView tvSubscriptionHint;

  @NonNull
  public final TextView tvSubscriptionTitle;

  @NonNull
  public final TextView tvSyncDate;

  @NonNull
  public final TextView tvUserMail;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserNameCollapsed;

  @NonNull
  public final TextView tvVersion;

  /**
   * Every MoreNavigationItem field is required like the rest; removing any of them from the layout
   * makes bind throw rather than leave the field empty.
   */
  @NonNull
  public final MoreNavigationItem viewCategories;

  @NonNull
  public final ConstraintLayout viewChat;

  @NonNull
  public final NestedScrollView viewContent;

  @NonNull
  public final MoreNavigationItem viewFacebook;

  @NonNull
  public final ConstraintLayout viewFamilyAccess;

  @NonNull
  public final MoreNavigationItem viewGooglePlay;

  @NonNull
  public final MoreNavigationItem viewHelp;

  @NonNull
  public final MoreNavigationItem viewLogout;

  @NonNull
  public final MoreNavigationItem viewMerchants;

  @NonNull
  public final MoreNavigationItem viewNotifications;

  @NonNull
  public final MoreNavigationItem viewReferralLink;

  @NonNull
  public final MoreNavigationItem viewSettings;

  @NonNull
  public final MoreNavigationItem viewSms;

  @NonNull
  public final ConstraintLayout viewSubscription;

  @NonNull
  public final MoreNavigationItem viewTelegram;

  @NonNull
  public final MoreNavigationItem viewTelegramBot;

  @NonNull
  public final MoreNavigationItem viewVkontakte;

  /**
   * Parameters follow the order bind passes them, and many share a type (TextView,
   * MoreNavigationItem, ConstraintLayout), so swapping two still compiles but wires the wrong view
   * to a field.
   */
  private MoreFragmentBinding(@NonNull CoordinatorLayout root, @NonNull AppBarLayout appBar,
      @NonNull ImageButton btnSync, @NonNull FrameLayout fragmentContentFrame,
      @NonNull ImageView ivSubscriptionIcon, @NonNull android.widget.ImageView ivSyncIndicator,
      @NonNull ProgressBar progressSync, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout toolbarContent, @NonNull CollapsingToolbarLayout toolbarExtended,
      @NonNull TextView tvFamilyMembersCount, @NonNull TextView tvHelpHint,
      @NonNull TextView tvNewMessagesBadge, @NonNull TextView tvSubscriptionHint,
      @NonNull TextView tvSubscriptionTitle, @NonNull TextView tvSyncDate,
      @NonNull TextView tvUserMail, @NonNull TextView tvUserName,
      @NonNull TextView tvUserNameCollapsed, @NonNull TextView tvVersion,
      @NonNull MoreNavigationItem viewCategories, @NonNull ConstraintLayout viewChat,
      @NonNull NestedScrollView viewContent, @NonNull MoreNavigationItem viewFacebook,
      @NonNull ConstraintLayout viewFamilyAccess, @NonNull MoreNavigationItem viewGooglePlay,
      @NonNull MoreNavigationItem viewHelp, @NonNull MoreNavigationItem viewLogout,
      @NonNull MoreNavigationItem viewMerchants, @NonNull MoreNavigationItem viewNotifications,
      @NonNull MoreNavigationItem viewReferralLink, @NonNull MoreNavigationItem viewSettings,
      @NonNull MoreNavigationItem viewSms, @NonNull ConstraintLayout viewSubscription,
      @NonNull MoreNavigationItem viewTelegram, @NonNull MoreNavigationItem viewTelegramBot,
      @NonNull MoreNavigationItem viewVkontakte) {
    this.root = root;
    this.appBar = appBar;
    this.btnSync = btnSync;
    this.fragmentContentFrame = fragmentContentFrame;
    this.ivSubscriptionIcon = ivSubscriptionIcon;
    this.ivSyncIndicator = ivSyncIndicator;
    this.progressSync = progressSync;
    this.toolbar = toolbar;
    this.toolbarContent = toolbarContent;
    this.toolbarExtended = toolbarExtended;
    this.tvFamilyMembersCount = tvFamilyMembersCount;
    this.tvHelpHint = tvHelpHint;
    this.tvNewMessagesBadge = tvNewMessagesBadge;
    this.tvSubscriptionHint = tvSubscriptionHint;
    this.tvSubscriptionTitle = tvSubscriptionTitle;
    this.tvSyncDate = tvSyncDate;
    this.tvUserMail = tvUserMail;
    this.tvUserName = tvUserName;
    this.tvUserNameCollapsed = tvUserNameCollapsed;
    this.tvVersion = tvVersion;
    this.viewCategories = viewCategories;
    this.viewChat = viewChat;
    this.viewContent = viewContent;
    this.viewFacebook = viewFacebook;
    this.viewFamilyAccess = viewFamilyAccess;
    this.viewGooglePlay = viewGooglePlay;
    this.viewHelp = viewHelp;
    this.viewLogout = viewLogout;
    this.viewMerchants = viewMerchants;
    this.viewNotifications = viewNotifications;
    this.viewReferralLink = viewReferralLink;
    this.viewSettings = viewSettings;
    this.viewSms = viewSms;
    this.viewSubscription = viewSubscription;
    this.viewTelegram = viewTelegram;
    this.viewTelegramBot = viewTelegramBot;
    this.viewVkontakte = viewVkontakte;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static MoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root rather than parent,
    // which bind requires; parent is still passed so the root gets layout parameters suited to
    // that container.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    // Adding by hand keeps root pointing at the layout root; parent must be non-null whenever
    // attachToParent is true, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout root itself, not a container holding it, because it is cast to
   * CoordinatorLayout once all ids are found beneath it.
   */
  @NonNull
  public static MoreFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Each lookup stores its id in the variable declared above before searching, so when a break
    // leaves the block that last id is the only state in scope for building the error.
    missingId: {
      id = R.id.actionBar;
      // findChildViewById takes its result type from the variable being assigned, so a view of
      // another class with this id fails with ClassCastException at this assignment instead of the
      // missing-id error.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnSync;
      ImageButton btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      // The layout id here is fragment_content_frame while the field is fragmentContentFrame, so
      // the two names differ in form.
      id = R.id.fragment_content_frame;
      FrameLayout fragmentContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContentFrame == null) {
        break missingId;
      }

      id = R.id.ivSubscriptionIcon;
      ImageView ivSubscriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSubscriptionIcon == null) {
        break missingId;
      }

      id = R.id.ivSyncIndicator;
      android.widget.ImageView ivSyncIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncIndicator == null) {
        break missingId;
      }

      id = R.id.progressSync;
      ProgressBar progressSync = ViewBindings.findChildViewById(rootView, id);
      if (progressSync == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarContent;
      ConstraintLayout toolbarContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContent == null) {
        break missingId;
      }

      id = R.id.toolbarExtended;
      CollapsingToolbarLayout toolbarExtended = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtended == null) {
        break missingId;
      }

      id = R.id.tvFamilyMembersCount;
      TextView tvFamilyMembersCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFamilyMembersCount == null) {
        break missingId;
      }

      id = R.id.tvHelpHint;
      TextView tvHelpHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpHint == null) {
        break missingId;
      }

      id = R.id.tvNewMessagesBadge;
      TextView tvNewMessagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNewMessagesBadge == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionHint;
      TextView tvSubscriptionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionHint == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionTitle;
      TextView tvSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionTitle == null) {
        break missingId;
      }

      // Example: if the layout lacks tvSyncDate but has every earlier id, control breaks here with
      // id set to R.id.tvSyncDate, the message becomes the prefix followed by a name of the form
      // package:id/tvSyncDate, and later ids are never checked.
      id = R.id.tvSyncDate;
      TextView tvSyncDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncDate == null) {
        break missingId;
      }

      id = R.id.tvUserMail;
      TextView tvUserMail = ViewBindings.findChildViewById(rootView, id);
      if (tvUserMail == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserNameCollapsed;
      TextView tvUserNameCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (tvUserNameCollapsed == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // From here most lookups expect MoreNavigationItem, but viewChat, viewFamilyAccess and
      // viewSubscription are ConstraintLayout and viewContent a NestedScrollView, so changing one
      // of those in the layout needs the matching type change here and in the field.
      id = R.id.viewCategories;
      MoreNavigationItem viewCategories = ViewBindings.findChildViewById(rootView, id);
      if (viewCategories == null) {
        break missingId;
      }

      id = R.id.viewChat;
      ConstraintLayout viewChat = ViewBindings.findChildViewById(rootView, id);
      if (viewChat == null) {
        break missingId;
      }

      id = R.id.viewContent;
      NestedScrollView viewContent = ViewBindings.findChildViewById(rootView, id);
      if (viewContent == null) {
        break missingId;
      }

      id = R.id.viewFacebook;
      MoreNavigationItem viewFacebook = ViewBindings.findChildViewById(rootView, id);
      if (viewFacebook == null) {
        break missingId;
      }

      id = R.id.viewFamilyAccess;
      ConstraintLayout viewFamilyAccess = ViewBindings.findChildViewById(rootView, id);
      if (viewFamilyAccess == null) {
        break missingId;
      }

      id = R.id.viewGooglePlay;
      MoreNavigationItem viewGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (viewGooglePlay == null) {
        break missingId;
      }

      id = R.id.viewHelp;
      MoreNavigationItem viewHelp = ViewBindings.findChildViewById(rootView, id);
      if (viewHelp == null) {
        break missingId;
      }

      id = R.id.viewLogout;
      MoreNavigationItem viewLogout = ViewBindings.findChildViewById(rootView, id);
      if (viewLogout == null) {
        break missingId;
      }

      id = R.id.viewMerchants;
      MoreNavigationItem viewMerchants = ViewBindings.findChildViewById(rootView, id);
      if (viewMerchants == null) {
        break missingId;
      }

      id = R.id.viewNotifications;
      MoreNavigationItem viewNotifications = ViewBindings.findChildViewById(rootView, id);
      if (viewNotifications == null) {
        break missingId;
      }

      id = R.id.viewReferralLink;
      MoreNavigationItem viewReferralLink = ViewBindings.findChildViewById(rootView, id);
      if (viewReferralLink == null) {
        break missingId;
      }

      id = R.id.viewSettings;
      MoreNavigationItem viewSettings = ViewBindings.findChildViewById(rootView, id);
      if (viewSettings == null) {
        break missingId;
      }

      id = R.id.viewSms;
      MoreNavigationItem viewSms = ViewBindings.findChildViewById(rootView, id);
      if (viewSms == null) {
        break missingId;
      }

      id = R.id.viewSubscription;
      ConstraintLayout viewSubscription = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscription == null) {
        break missingId;
      }

      id = R.id.viewTelegram;
      MoreNavigationItem viewTelegram = ViewBindings.findChildViewById(rootView, id);
      if (viewTelegram == null) {
        break missingId;
      }

      id = R.id.viewTelegramBot;
      MoreNavigationItem viewTelegramBot = ViewBindings.findChildViewById(rootView, id);
      if (viewTelegramBot == null) {
        break missingId;
      }

      id = R.id.viewVkontakte;
      MoreNavigationItem viewVkontakte = ViewBindings.findChildViewById(rootView, id);
      if (viewVkontakte == null) {
        break missingId;
      }

      // This cast is checked only at runtime: a layout whose root is not a CoordinatorLayout
      // passes every lookup and then throws ClassCastException here.
      return new MoreFragmentBinding((CoordinatorLayout) rootView, appBar, btnSync,
          fragmentContentFrame, ivSubscriptionIcon, ivSyncIndicator, progressSync, toolbar,
          toolbarContent, toolbarExtended, tvFamilyMembersCount, tvHelpHint, tvNewMessagesBadge,
          tvSubscriptionHint, tvSubscriptionTitle, tvSyncDate, tvUserMail, tvUserName,
          tvUserNameCollapsed, tvVersion, viewCategories, viewChat, viewContent, viewFacebook,
          viewFamilyAccess, viewGooglePlay, viewHelp, viewLogout, viewMerchants, viewNotifications,
          viewReferralLink, viewSettings, viewSms, viewSubscription, viewTelegram, viewTelegramBot,
          viewVkontakte);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
