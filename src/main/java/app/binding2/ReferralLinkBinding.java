/*
 * Binds the referral-link dialog layout to its copy and share controls, a progress wheel, an error
 * text and the link text. The one-argument inflate builds a detached view, and the three-argument
 * one can attach it to a parent. Both end in bind, which checks six child ids in order and throws
 * naming the first one absent.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;


/**
 * View binding for {@link R.layout#dialog_referral_link dialog_referral_link.xml}.
 */
public final class ReferralLinkBinding {
  private final LinearLayout rootView;

  public final LinearLayout btnCopy;

  public final Button btnShare;

  public final ProgressWheel progressView;

  /**
   * btnCopy is a plain android LinearLayout, while referralLinkView uses the app's own
   * LinearLayout; the fully qualified name keeps the two apart since android.widget.LinearLayout
   * is imported.
   */
  public final ru.dalretra.android.widget.LinearLayout referralLinkView;

  public final TextView tvError;

  public final TextView tvReferralLink;

  private ReferralLinkBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnCopy,
      @NonNull Button btnShare, @NonNull ProgressWheel progressView,
      @NonNull ru.dalretra.android.widget.LinearLayout referralLinkView, @NonNull TextView tvError,
      @NonNull TextView tvReferralLink) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.progressView = progressView;
    this.referralLinkView = referralLinkView;
    this.tvError = tvError;
    this.tvReferralLink = tvReferralLink;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferralLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes are not resolved through a parent's
    // layout params until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReferralLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.dialog_referral_link, root, false);
    // root is dereferenced only here, so a null root is fine when attachToRoot is false.
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ReferralLinkBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // id records the lookup in progress; with btnShare absent, the message ends in id/btnShare.
    missingId: {
      id = R.id.btnCopy;
      LinearLayout btnCopy = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressWheel progressView = (ProgressWheel) ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.referralLinkView;
      ru.dalretra.android.widget.LinearLayout referralLinkView =
          (ru.dalretra.android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (referralLinkView == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvReferralLink;
      TextView tvReferralLink = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvReferralLink == null) {
        break missingId;
      }

      // The root cast requires the layout root to be an android LinearLayout; the lookups above
      // run first, so a missing child is reported before a wrong root type.
      return new ReferralLinkBinding((LinearLayout) rootView, btnCopy, btnShare, progressView,
          referralLinkView, tvError, tvReferralLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
