/*
 * Binds the transaction search screen, rooted at a CoordinatorLayout, to its app bar and toolbars,
 * a search field with a clear icon, lists for hints and transactions, a progress wheel and two
 * text views. inflate creates the tree under an optional parent and passes it to bind. bind looks
 * up ten ids in a fixed order, casts the root partway through that sequence, and throws naming the
 * first id it cannot find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.SelectionToolbar;
import ru.dalretra.android.widget.EditText;


/**
 * View binding for {@link R.layout#fragment_transaction_search fragment_transaction_search.xml}.
 */
public final class TransactionSearchBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * etSearch is the app's EditText, while tvHint and tvPlaceholder are plain android TextViews, as
   * the imports set.
   */
  public final EditText etSearch;

  public final ImageView ivClear;

  public final RecyclerView listHints;

  public final RecyclerView listTransactions;

  public final ProgressWheel progressBar;

  /**
   * The same object as rootView; the root is exposed both through getRoot and through this public
   * field.
   */
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Two toolbars are bound: the app's SelectionToolbar and an androidx Toolbar, each found by its
   * own id.
   */
  public final SelectionToolbar selectionToolbar;

  public final Toolbar toolbar;

  public final TextView tvHint;

  public final TextView tvPlaceholder;

  private TransactionSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull EditText etSearch, @NonNull ImageView ivClear,
      @NonNull RecyclerView listHints, @NonNull RecyclerView listTransactions,
      @NonNull ProgressWheel progressBar, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull SelectionToolbar selectionToolbar, @NonNull Toolbar toolbar,
      @NonNull TextView tvHint, @NonNull TextView tvPlaceholder) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.etSearch = etSearch;
    this.ivClear = ivClear;
    this.listHints = listHints;
    this.listTransactions = listTransactions;
    this.progressBar = progressBar;
    this.coordinatorLayout = coordinatorLayout;
    this.selectionToolbar = selectionToolbar;
    this.toolbar = toolbar;
    this.tvHint = tvHint;
    this.tvPlaceholder = tvPlaceholder;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing false and adding by hand means bind always receives the inflated view, never root; a
    // null root with attachToRoot true throws at addView.
    View view = inflater.inflate(R.layout.fragment_transaction_search, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static TransactionSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // id tracks the lookup in progress; with listHints absent, the message ends in id/listHints.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivClear;
      ImageView ivClear = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.listHints;
      RecyclerView listHints = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listHints == null) {
        break missingId;
      }

      id = R.id.listTransactions;
      RecyclerView listTransactions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listTransactions == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressWheel progressBar = (ProgressWheel) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root cast sits between the progressBar and selectionToolbar lookups, so a root that is
      // not a CoordinatorLayout throws ClassCastException before the last four ids are checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.selectionToolbar;
      // Any id found with the wrong class fails the cast instead of reaching the missing-view
      // error.
      SelectionToolbar selectionToolbar = (SelectionToolbar) ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvPlaceholder;
      TextView tvPlaceholder = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholder == null) {
        break missingId;
      }

      // coordinatorLayout is passed twice, filling both rootView and the public coordinatorLayout
      // field.
      return new TransactionSearchBinding(coordinatorLayout, appBarLayout, etSearch,
          ivClear, listHints, listTransactions, progressBar, coordinatorLayout, selectionToolbar,
          toolbar, tvHint, tvPlaceholder);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
