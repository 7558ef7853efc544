/*
 * Binds the views of the account list screen layout, like the other bindings here. inflate builds
 * fragment_account_list and passes its root to bind, which looks up sixteen required children by
 * ID in order. bind throws on the first child that is absent, naming it. Only a fully resolved
 * tree produces an instance, so each public field is non-null and stays fixed for the binding's
 * life.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.mainscreen.BalanceToolbar;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;

public final class AccountListBinding {
  private final CoordinatorLayout rootView;

  /**
   * LinearLayout here is the app's own ru.dalretra.android.widget.LinearLayout, not the platform
   * class, as are Button, ImageView and TextView; the casts in bind check against these app
   * classes.
   */
  public final LinearLayout addAccountItem;

  public final LinearLayout addConnectionItem;

  public final Button syncAllButton;

  /**
   * Typed as plain View, so any view class under this ID is accepted.
   */
  public final View connectionsDivider;

  public final ImageView expandConnectionsIcon;

  public final RecyclerView accountsList;

  public final RecyclerView connectionsList;

  public final LinearLayout menuPopup;

  public final NestedScrollView scrollView;

  /**
   * The app's BalanceToolbar; the R.id.toolbar lookup fails with ClassCastException if that ID
   * holds a different class.
   */
  public final BalanceToolbar toolbar;

  public final TextView banksLabel;

  public final TextView promptsBadge;

  public final TextView warningsCount;

  public final LinearLayout connectionsView;

  public final ConstraintLayout connectionsHeader;

  public final LinearLayout warningsBadge;

  /**
   * Private; only bind calls it, after every argument has been checked non-null.
   */
  private AccountListBinding(CoordinatorLayout rootView, LinearLayout addAccountItem,
      LinearLayout addConnectionItem, Button syncAllButton, View connectionsDivider,
      ImageView expandConnectionsIcon, RecyclerView accountsList, RecyclerView connectionsList,
      LinearLayout menuPopup, NestedScrollView scrollView, BalanceToolbar toolbar,
      TextView banksLabel, TextView promptsBadge, TextView warningsCount, LinearLayout connectionsView,
      ConstraintLayout connectionsHeader, LinearLayout warningsBadge) {
    this.rootView = rootView;
    this.addAccountItem = addAccountItem;
    this.addConnectionItem = addConnectionItem;
    this.syncAllButton = syncAllButton;
    this.connectionsDivider = connectionsDivider;
    this.expandConnectionsIcon = expandConnectionsIcon;
    this.accountsList = accountsList;
    this.connectionsList = connectionsList;
    this.menuPopup = menuPopup;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.banksLabel = banksLabel;
    this.promptsBadge = promptsBadge;
    this.warningsCount = warningsCount;
    this.connectionsView = connectionsView;
    this.connectionsHeader = connectionsHeader;
    this.warningsBadge = warningsBadge;
  }

  /**
   * Returns the CoordinatorLayout root cast in bind.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to the inflater without attaching, so the root gets layout params for parent,
   * and addView attaches it only on request. With attachToParent true, parent must be non-null.
   */
  public static AccountListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_account_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any View can be passed, but it must be a CoordinatorLayout; that cast is done only after all
   * sixteen lookups succeed.
   */
  public static AccountListBinding bind(View rootView) {
    int id;
    missingId: {
      // Each lookup stores its ID first, so the error path after the block can name the view that
      // broke out; a null result skips every later lookup.
      id = R.id.add_account_item;
      LinearLayout addAccountItem = ViewBindings.findChildViewById(rootView, id);
      if (addAccountItem == null) {
        break missingId;
      }

      id = R.id.add_connection_item;
      LinearLayout addConnectionItem = ViewBindings.findChildViewById(rootView, id);
      if (addConnectionItem == null) {
        break missingId;
      }

      id = R.id.btnSyncAll;
      Button syncAllButton = ViewBindings.findChildViewById(rootView, id);
      if (syncAllButton == null) {
        break missingId;
      }

      id = R.id.dividerConnections;
      View connectionsDivider = ViewBindings.findChildViewById(rootView, id);
      if (connectionsDivider == null) {
        break missingId;
      }

      id = R.id.ivExpandConnections;
      ImageView expandConnectionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandConnectionsIcon == null) {
        break missingId;
      }

      id = R.id.listAccounts;
      // Both RecyclerViews are only looked up here; the binding sets no adapter or layout manager
      // on them.
      RecyclerView accountsList = ViewBindings.findChildViewById(rootView, id);
      if (accountsList == null) {
        break missingId;
      }

      id = R.id.listConnections;
      RecyclerView connectionsList = ViewBindings.findChildViewById(rootView, id);
      if (connectionsList == null) {
        break missingId;
      }

      id = R.id.menu_popup;
      LinearLayout menuPopup = ViewBindings.findChildViewById(rootView, id);
      if (menuPopup == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      BalanceToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBanksLabel;
      TextView banksLabel = ViewBindings.findChildViewById(rootView, id);
      if (banksLabel == null) {
        break missingId;
      }

      id = R.id.tvPromptsBadge;
      TextView promptsBadge = ViewBindings.findChildViewById(rootView, id);
      if (promptsBadge == null) {
        break missingId;
      }

      id = R.id.tvWarningsCount;
      TextView warningsCount = ViewBindings.findChildViewById(rootView, id);
      if (warningsCount == null) {
        break missingId;
      }

      id = R.id.viewConnections;
      LinearLayout connectionsView = ViewBindings.findChildViewById(rootView, id);
      if (connectionsView == null) {
        break missingId;
      }

      id = R.id.viewConnectionsHeader;
      ConstraintLayout connectionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (connectionsHeader == null) {
        break missingId;
      }

      id = R.id.warningsBadge;
      LinearLayout warningsBadge = ViewBindings.findChildViewById(rootView, id);
      if (warningsBadge == null) {
        break missingId;
      }

      return new AccountListBinding((CoordinatorLayout) rootView, addAccountItem, addConnectionItem,
          syncAllButton, connectionsDivider, expandConnectionsIcon, accountsList, connectionsList,
          menuPopup, scrollView, toolbar, banksLabel, promptsBadge, warningsCount, connectionsView,
          connectionsHeader, warningsBadge);
    }
    // Reached only through a break. getResourceName resolves the numeric ID to its full resource
    // name, and throws Resources.NotFoundException if the root's resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first missing view in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
