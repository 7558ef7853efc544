/*
 * Binds the add-email form. bind finds the add button, the email input and its layout under a root
 * that must be a LinearLayout, and throws a NullPointerException naming the first ID not found.
 * There is no inflate here, so callers supply an already built tree.
 */
package app.binding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;

public final class AddEmailBinding {
  private final LinearLayout rootView;

  public final Button btnAdd;

  public final TextInputEditText etEmail;

  public final TextInputLayout tilEmail;

  /**
   * The same object as the private rootView; it exposes the root publicly, since there is no
   * getRoot.
   */
  public final LinearLayout rootLayout;

  private AddEmailBinding(LinearLayout rootView, Button addButton, TextInputEditText emailEdit,
      TextInputLayout emailLayout, LinearLayout rootLayout) {
    this.rootView = rootView;
    this.btnAdd = addButton;
    this.etEmail = emailEdit;
    this.tilEmail = emailLayout;
    this.rootLayout = rootLayout;
  }

  public static AddEmailBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnAdd;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      // A second cast of the same root; it throws ClassCastException if the root is not a
      // LinearLayout, before the binding is built.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new AddEmailBinding((LinearLayout) rootView, addButton, emailEdit, emailLayout,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
