/*
 * Gives the account share dialog's views as one object with eight public final fields and a
 * private root. inflate builds the tree from R.layout.dialog_account_share and passes its root to
 * bind. bind looks up each child by id and either returns a binding with every field filled or
 * throws, so a caller never gets a binding holding a null view. Each inflate or bind call creates
 * a new binding object.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

/**
 * Binds the account share dialog layout. Two different LinearLayout types appear here: the root
 * and btnCopy use the platform class, while zalmeRiaView uses the app's own widget class.
 */
public final class AccountShareBinding {
  /**
   * Private and reached only through getRoot; typed as the platform LinearLayout because bind
   * casts the root view to that class.
   */
  private final LinearLayout rootView;

  public final ru.dalretra.android.widget.LinearLayout zalmeRiaView;

  public final LinearLayout btnCopy;

  public final Button btnShare;

  public final ProgressWheel progressView;

  public final ProgressWheel smallProgressView;

  public final SwitchCompat switcher;

  public final TextView tvZalmeRiaLink;

  public final TextView tvError;

  /**
   * Private, so bind is the only way to build an instance, and bind reaches this call only after
   * every lookup returned a view.
   */
  private AccountShareBinding(@NonNull LinearLayout rootView,
      @NonNull ru.dalretra.android.widget.LinearLayout zalmeRiaView,
      @NonNull LinearLayout btnCopy, @NonNull Button btnShare, @NonNull ProgressWheel progressView,
      @NonNull ProgressWheel smallProgressView, @NonNull SwitchCompat switcher,
      @NonNull TextView tvZalmeRiaLink, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.zalmeRiaView = zalmeRiaView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.progressView = progressView;
    this.smallProgressView = smallProgressView;
    this.switcher = switcher;
    this.tvZalmeRiaLink = tvZalmeRiaLink;
    this.tvError = tvError;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false even when the caller wants attaching: with
    // true, LayoutInflater returns parent rather than the layout root, and bind would then search
    // from the wrong view. parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.dialog_account_share, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountShareBinding bind(@NonNull View rootView) {
    // A lookup that finds no view leaves the block with that view's id.
    int id;
    missingId: {
      id = R.id.zalmeRiaView;
      // findChildViewById is generic, so a view that has this id but another class fails here with
      // ClassCastException rather than yielding null.
      ru.dalretra.android.widget.LinearLayout zalmeRiaView = ViewBindings.findChildViewById(rootView, id);
      if (zalmeRiaView == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      LinearLayout btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressWheel progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.smallProgressView;
      ProgressWheel smallProgressView = ViewBindings.findChildViewById(rootView, id);
      if (smallProgressView == null) {
        break missingId;
      }

      id = R.id.switcher;
      SwitchCompat switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = R.id.tvZalmeRiaLink;
      TextView tvZalmeRiaLink = ViewBindings.findChildViewById(rootView, id);
      if (tvZalmeRiaLink == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // The root is cast, not looked up; a layout whose top view is not a platform LinearLayout
      // fails here with ClassCastException.
      return new AccountShareBinding((LinearLayout) rootView, zalmeRiaView, btnCopy, btnShare,
          progressView, smallProgressView, switcher, tvZalmeRiaLink, tvError);
    }
    // Reached only through a break, with id still holding the first id that was not found: if
    // btnShare and tvError were both missing, the message names btnShare. getResourceName turns
    // the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
