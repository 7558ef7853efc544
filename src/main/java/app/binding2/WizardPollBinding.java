/*
 * Binds the five views of fragment_wizard_poll: two Buttons, a RecyclerView and two TextViews.
 * inflate creates a detached root, adds it to parent only when asked, and passes it to bind. bind
 * either returns the binding or throws, naming the first id it did not find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class WizardPollBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button skipButton;

  /**
   * The list is only located here; filling it is left to the code that uses the binding.
   */
  @NonNull
  public final RecyclerView optionsList;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView title;

  private WizardPollBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
      @NonNull Button skipButton, @NonNull RecyclerView optionsList, @NonNull TextView errorText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.optionsList = optionsList;
    this.errorText = errorText;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPollBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; parent, when given, only shapes the layout params until the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_wizard_poll, parent, false);
    // A true flag needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPollBinding bind(@NonNull View rootView) {
    int id;
    // Ids are tried in field order; e.g. when tvError and tvTitle are both missing, the message
    // names tvError.
    missingId: {
      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.listOptions;
      RecyclerView optionsList = ViewBindings.findChildViewById(rootView, id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all five lookups succeed.
      return new WizardPollBinding((ConstraintLayout) rootView, nextButton, skipButton, optionsList,
          errorText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
