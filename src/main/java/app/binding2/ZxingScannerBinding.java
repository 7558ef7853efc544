/*
 * Wraps fragment_zxing_scanner, whose root view is itself the DecoratedBarcodeView, so bind does
 * no id lookups and exposes the same object as both the root and barcodeView.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import ru.dalretra.android.R;

public final class ZxingScannerBinding {
  @NonNull
  private final DecoratedBarcodeView rootView;

  @NonNull
  public final DecoratedBarcodeView barcodeView;

  private ZxingScannerBinding(@NonNull DecoratedBarcodeView rootView,
      @NonNull DecoratedBarcodeView barcodeView) {
    this.rootView = rootView;
    this.barcodeView = barcodeView;
  }

  @NonNull
  public DecoratedBarcodeView getRoot() {
    return rootView;
  }

  @NonNull
  public static ZxingScannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached only through addView when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_zxing_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZxingScannerBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null view fails here, and a root that is not a
    // DecoratedBarcodeView fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) rootView;

    return new ZxingScannerBinding((DecoratedBarcodeView) rootView, barcodeView);
  }
}
