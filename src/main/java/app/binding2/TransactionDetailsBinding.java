/*
 * Binds the transaction details screen to 26 child views: action buttons, a bar chart with its
 * labels, a receipt list with progress and placeholder, a QR section, a Compose host and the
 * scroll content around them. inflate creates the tree under an optional parent and hands it to
 * bind. bind looks up each id in a fixed order and throws on the first missing one, so a binding
 * is never half filled. The root, viewContentContainer and viewQr are the app's own LinearLayout
 * class, imported in place of the android one.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.charts.BarChartWithSlider;
import ru.dalretra.android.presentation.view.transaction.ActionButton;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;


/**
 * View binding for {@link R.layout#fragment_transaction_details fragment_transaction_details.xml}.
 */
public final class TransactionDetailsBinding {
  /**
   * Typed as the app's LinearLayout because of the import, so bind fails with ClassCastException
   * if the layout root is a plain android LinearLayout.
   */
  private final LinearLayout rootView;

  public final BarChartWithSlider barChart;

  /**
   * btnCopy, btnDelete, btnEdit, btnReturn and btnSplit share the ActionButton type, while
   * btnDeleteReceipt and btnScanQr are the app's Button.
   */
  public final ActionButton btnCopy;

  public final ActionButton btnDelete;

  public final Button btnDeleteReceipt;

  public final ActionButton btnEdit;

  public final ActionButton btnReturn;

  public final Button btnScanQr;

  public final ActionButton btnSplit;

  /**
   * A ComposeView shows nothing until content is set on it, which this binding does not do.
   */
  public final ComposeView composable;

  /**
   * A ConstraintLayout Guideline is an invisible helper that other views are constrained to; it is
   * bound like any other view.
   */
  public final Guideline guideline;

  /**
   * Needs a layout manager and an adapter from the caller before it shows any rows.
   */
  public final RecyclerView listReceipt;

  public final ProgressWheel progressReceipt;

  public final TextView tvBudgetResidue;

  public final TextView tvBudgeted;

  public final TextView tvChartBarLabel;

  public final TextView tvChartBarSum;

  public final TextView tvChartTitle;

  public final TextView tvReceiptLabel;

  public final TextView tvReceiptPlaceholder;

  public final ConstraintLayout viewChart;

  public final NestedScrollView viewContent;

  public final LinearLayout viewContentContainer;

  /**
   * viewDetails and viewHeader are android FrameLayouts, unlike the LinearLayout fields, which use
   * the app's class.
   */
  public final FrameLayout viewDetails;

  public final FrameLayout viewHeader;

  public final LinearLayout viewQr;

  public final ConstraintLayout viewReceipt;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private TransactionDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull BarChartWithSlider barChart, @NonNull ActionButton btnCopy,
      @NonNull ActionButton btnDelete, @NonNull Button btnDeleteReceipt,
      @NonNull ActionButton btnEdit, @NonNull ActionButton btnReturn, @NonNull Button btnScanQr,
      @NonNull ActionButton btnSplit, @NonNull ComposeView composable, @NonNull Guideline guideline,
      @NonNull RecyclerView listReceipt, @NonNull ProgressWheel progressReceipt,
      @NonNull TextView tvBudgetResidue, @NonNull TextView tvBudgeted,
      @NonNull TextView tvChartBarLabel, @NonNull TextView tvChartBarSum,
      @NonNull TextView tvChartTitle, @NonNull TextView tvReceiptLabel,
      @NonNull TextView tvReceiptPlaceholder, @NonNull ConstraintLayout viewChart,
      @NonNull NestedScrollView viewContent, @NonNull LinearLayout viewContentContainer,
      @NonNull FrameLayout viewDetails, @NonNull FrameLayout viewHeader,
      @NonNull LinearLayout viewQr, @NonNull ConstraintLayout viewReceipt) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.btnDeleteReceipt = btnDeleteReceipt;
    this.btnEdit = btnEdit;
    this.btnReturn = btnReturn;
    this.btnScanQr = btnScanQr;
    this.btnSplit = btnSplit;
    this.composable = composable;
    this.guideline = guideline;
    this.listReceipt = listReceipt;
    this.progressReceipt = progressReceipt;
    this.tvBudgetResidue = tvBudgetResidue;
    this.tvBudgeted = tvBudgeted;
    this.tvChartBarLabel = tvChartBarLabel;
    this.tvChartBarSum = tvChartBarSum;
    this.tvChartTitle = tvChartTitle;
    this.tvReceiptLabel = tvReceiptLabel;
    this.tvReceiptPlaceholder = tvReceiptPlaceholder;
    this.viewChart = viewChart;
    this.viewContent = viewContent;
    this.viewContentContainer = viewContentContainer;
    this.viewDetails = viewDetails;
    this.viewHeader = viewHeader;
    this.viewQr = viewQr;
    this.viewReceipt = viewReceipt;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot is false here so the inflated view itself is returned rather than root; adding
    // it below gives the same tree while bind still gets the inflated view.
    View view = inflater.inflate(R.layout.fragment_transaction_details, root, false);
    if (attachToRoot) {
      // A null root with attachToRoot true throws NullPointerException here.
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static TransactionDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // id always holds the lookup in progress, so when one breaks out the error below names that
    // id; e.g. with barChart present but btnCopy absent, the message ends in id/btnCopy.
    missingId: {
      id = R.id.barChart;
      // findChildViewById searches rootView's descendants, not rootView itself; a view found with
      // the wrong class fails the cast with ClassCastException rather than reaching the
      // missing-view error.
      BarChartWithSlider barChart = (BarChartWithSlider) ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      ActionButton btnCopy = (ActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ActionButton btnDelete = (ActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnDeleteReceipt;
      // btnDeleteReceipt is the app's Button, not an ActionButton, so the two kinds of button
      // can't be swapped between ids.
      Button btnDeleteReceipt = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteReceipt == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      ActionButton btnEdit = (ActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnReturn;
      ActionButton btnReturn = (ActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      Button btnScanQr = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.btnSplit;
      ActionButton btnSplit = (ActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSplit == null) {
        break missingId;
      }

      id = R.id.composable;
      // If the layout holds two views with the same id, the first one findViewById reaches is the
      // one bound.
      ComposeView composable = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (composable == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.listReceipt;
      RecyclerView listReceipt = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listReceipt == null) {
        break missingId;
      }

      id = R.id.progressReceipt;
      // progressReceipt and tvReceiptPlaceholder are looked up alongside the receipt list but are
      // separate fields; the binding sets none of their visibility.
      ProgressWheel progressReceipt = (ProgressWheel) ViewBindings.findChildViewById(rootView, id);
      if (progressReceipt == null) {
        break missingId;
      }

      id = R.id.tvBudgetResidue;
      // tvBudgetResidue and tvBudgeted, like the other text fields, use the app's TextView, so an
      // android TextView with these ids fails the cast.
      TextView tvBudgetResidue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBudgetResidue == null) {
        break missingId;
      }

      id = R.id.tvBudgeted;
      TextView tvBudgeted = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBudgeted == null) {
        break missingId;
      }

      id = R.id.tvChartBarLabel;
      TextView tvChartBarLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvChartBarLabel == null) {
        break missingId;
      }

      id = R.id.tvChartBarSum;
      TextView tvChartBarSum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvChartBarSum == null) {
        break missingId;
      }

      id = R.id.tvChartTitle;
      TextView tvChartTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvChartTitle == null) {
        break missingId;
      }

      id = R.id.tvReceiptLabel;
      TextView tvReceiptLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptLabel == null) {
        break missingId;
      }

      id = R.id.tvReceiptPlaceholder;
      TextView tvReceiptPlaceholder = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptPlaceholder == null) {
        break missingId;
      }

      id = R.id.viewChart;
      ConstraintLayout viewChart = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewChart == null) {
        break missingId;
      }

      id = R.id.viewContent;
      // NestedScrollView is the androidx scroll view that supports nested scrolling children such
      // as RecyclerView.
      NestedScrollView viewContent = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (viewContent == null) {
        break missingId;
      }

      id = R.id.viewContentContainer;
      // Cast to the app's LinearLayout, as the import sets, so an android LinearLayout with this
      // id fails the cast.
      LinearLayout viewContentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewContentContainer == null) {
        break missingId;
      }

      id = R.id.viewDetails;
      FrameLayout viewDetails = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewDetails == null) {
        break missingId;
      }

      id = R.id.viewHeader;
      FrameLayout viewHeader = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      id = R.id.viewQr;
      LinearLayout viewQr = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewQr == null) {
        break missingId;
      }

      id = R.id.viewReceipt;
      ConstraintLayout viewReceipt = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewReceipt == null) {
        break missingId;
      }

      // The root cast runs only after all 26 lookups, so a missing child is reported before a
      // wrong root type.
      return new TransactionDetailsBinding((LinearLayout) rootView, barChart, btnCopy, btnDelete,
          btnDeleteReceipt, btnEdit, btnReturn, btnScanQr, btnSplit, composable, guideline,
          listReceipt, progressReceipt, tvBudgetResidue, tvBudgeted, tvChartBarLabel, tvChartBarSum,
          tvChartTitle, tvReceiptLabel, tvReceiptPlaceholder, viewChart, viewContent,
          viewContentContainer, viewDetails, viewHeader, viewQr, viewReceipt);
    }
    // getResourceName gives the package:type/entry name for the failing id, which makes the
    // message readable instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
