/*
 * Holds direct references to the views of the account details screen layout, so callers can use
 * them without repeated lookups. inflate builds the layout under an optional parent and hands the
 * new root to bind. bind looks up each required child by ID in a fixed order and stops at the
 * first one that is absent. It builds the binding only once all twenty-one are found, so a binding
 * that exists has every public field non-null. A missing view ends in a NullPointerException
 * naming its ID.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import ru.dalretra.android.widget.FloatingActionsMenu;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.SelectionToolbar;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class AccountDetailsBinding {
  /**
   * The layout's top-level view, which bind casts to CoordinatorLayout; it is kept private and
   * exposed only through getRoot.
   */
  private final CoordinatorLayout rootView;

  /**
   * Looked up under R.id.actionBar, an ID that does not match the field name.
   */
  public final AppBarLayout appBar;

  public final FloatingActionButton actionDebt;

  public final FloatingActionButton actionIncome;

  public final FloatingActionButton actionOutcome;

  public final FloatingActionButton actionTransfer;

  public final FloatingActionsMenu plusMenu;

  public final ImageView icon;

  public final ImageView iconToolbar;

  public final FrameLayout listContainer;

  public final SelectionToolbar selectionToolbar;

  public final Toolbar toolbar;

  public final CollapsingToolbarLayout toolbarCollapsing;

  public final ConstraintLayout toolbarContent;

  public final LinearLayout toolbarExtended;

  public final TextView accountNameText;

  public final TextView accountNameToolbarText;

  public final TextView balanceText;

  /**
   * Typed as the platform android.widget.TextView, unlike the other text fields here, so the cast
   * in bind checks against that platform class.
   */
  public final android.widget.TextView balanceLabelText;

  public final TextView balanceToolbarText;

  /**
   * Also a platform TextView, as with balanceLabelText.
   */
  public final android.widget.TextView gracePeriodParamsLabel;

  public final LinearLayout viewBlur;

  /**
   * Private so that instances come only from bind, which passes views already checked non-null; it
   * just stores the arguments.
   */
  private AccountDetailsBinding(CoordinatorLayout rootView, AppBarLayout appBar,
      FloatingActionButton actionDebt, FloatingActionButton actionIncome,
      FloatingActionButton actionOutcome, FloatingActionButton actionTransfer,
      FloatingActionsMenu plusMenu, ImageView icon, ImageView iconToolbar, FrameLayout listContainer,
      SelectionToolbar selectionToolbar, Toolbar toolbar, CollapsingToolbarLayout toolbarCollapsing,
      ConstraintLayout toolbarContent, LinearLayout toolbarExtended, TextView accountNameText,
      TextView accountNameToolbarText, TextView balanceText, android.widget.TextView balanceLabelText,
      TextView balanceToolbarText, android.widget.TextView gracePeriodParamsLabel,
      LinearLayout viewBlur) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.actionDebt = actionDebt;
    this.actionIncome = actionIncome;
    this.actionOutcome = actionOutcome;
    this.actionTransfer = actionTransfer;
    this.plusMenu = plusMenu;
    this.icon = icon;
    this.iconToolbar = iconToolbar;
    this.listContainer = listContainer;
    this.selectionToolbar = selectionToolbar;
    this.toolbar = toolbar;
    this.toolbarCollapsing = toolbarCollapsing;
    this.toolbarContent = toolbarContent;
    this.toolbarExtended = toolbarExtended;
    this.accountNameText = accountNameText;
    this.accountNameToolbarText = accountNameToolbarText;
    this.balanceText = balanceText;
    this.balanceLabelText = balanceLabelText;
    this.balanceToolbarText = balanceToolbarText;
    this.gracePeriodParamsLabel = gracePeriodParamsLabel;
    this.viewBlur = viewBlur;
  }

  /**
   * Returns the root passed to bind, already cast to CoordinatorLayout.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_account_details and binds it. The inflater gets parent with attachToRoot
   * false, so the root receives layout params suited to parent without being added. addView adds
   * it only when attachToParent is true, and then parent must not be null.
   */
  public static AccountDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_account_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws only after the root is already in
    // parent.
    return bind(root);
  }

  public static AccountDetailsBinding bind(View rootView) {
    int id;
    // The labeled block lets each failed lookup break out to one shared error path instead of
    // repeating the throw; the block ends in a return, so control falls out of it only through a
    // break.
    missingId: {
      // id is set before each lookup so that, when a break happens, it still holds the ID just
      // missed. Checks run in this order and only the first absent view is reported, even if later
      // ones are absent too.
      id = R.id.actionBar;
      // findChildViewById is generic, so its result is cast to the local's declared type; a view
      // of another class under this ID throws ClassCastException here rather than the missing-view
      // error.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.actionDebt;
      FloatingActionButton actionDebt = ViewBindings.findChildViewById(rootView, id);
      if (actionDebt == null) {
        break missingId;
      }

      id = R.id.actionIncome;
      FloatingActionButton actionIncome = ViewBindings.findChildViewById(rootView, id);
      if (actionIncome == null) {
        break missingId;
      }

      id = R.id.actionOutcome;
      FloatingActionButton actionOutcome = ViewBindings.findChildViewById(rootView, id);
      if (actionOutcome == null) {
        break missingId;
      }

      id = R.id.actionTransfer;
      FloatingActionButton actionTransfer = ViewBindings.findChildViewById(rootView, id);
      if (actionTransfer == null) {
        break missingId;
      }

      id = R.id.btnPlus;
      FloatingActionsMenu plusMenu = ViewBindings.findChildViewById(rootView, id);
      if (plusMenu == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ivIconToolbar;
      ImageView iconToolbar = ViewBindings.findChildViewById(rootView, id);
      if (iconToolbar == null) {
        break missingId;
      }

      id = R.id.listContainer;
      FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.selectionToolbar;
      SelectionToolbar selectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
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

      id = R.id.toolbarContent;
      ConstraintLayout toolbarContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContent == null) {
        break missingId;
      }

      id = R.id.toolbarExtended;
      LinearLayout toolbarExtended = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtended == null) {
        break missingId;
      }

      id = R.id.tvAccountName;
      TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameText == null) {
        break missingId;
      }

      id = R.id.tvAccountNameToolbar;
      TextView accountNameToolbarText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameToolbarText == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.tvBalanceLabel;
      android.widget.TextView balanceLabelText = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabelText == null) {
        break missingId;
      }

      id = R.id.tvBalanceToolbar;
      TextView balanceToolbarText = ViewBindings.findChildViewById(rootView, id);
      if (balanceToolbarText == null) {
        break missingId;
      }

      id = R.id.tvGracePeriodParamsLabel;
      android.widget.TextView gracePeriodParamsLabel = ViewBindings.findChildViewById(rootView, id);
      if (gracePeriodParamsLabel == null) {
        break missingId;
      }

      id = R.id.viewBlur;
      LinearLayout viewBlur = ViewBindings.findChildViewById(rootView, id);
      if (viewBlur == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds. The root cast comes last, so a root that is not a
      // CoordinatorLayout fails with ClassCastException only after all IDs are found.
      return new AccountDetailsBinding((CoordinatorLayout) rootView, appBar, actionDebt,
          actionIncome, actionOutcome, actionTransfer, plusMenu, icon, iconToolbar, listContainer,
          selectionToolbar, toolbar, toolbarCollapsing, toolbarContent, toolbarExtended,
          accountNameText, accountNameToolbarText, balanceText, balanceLabelText, balanceToolbarText,
          gracePeriodParamsLabel, viewBlur);
    }
    // Reached only by a break, so id is always the last ID tried, which is the missing one. The
    // resource name makes the message readable, for example "Missing required view with ID:
    // ru.dalretra.android:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
