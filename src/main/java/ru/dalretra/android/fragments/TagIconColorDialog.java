/*
 * Shows a bottom sheet where the user picks a tag icon from one grid and a colour from another.
 * Before the sheet is shown, the caller sets the icon, colour and listener. The two adapters write
 * each selection into selectedIcon and selectedColor, and a colour pick also recolours the icon
 * grid. Done sends the icon name and colour to the listener and closes the sheet. On show, the
 * sheet is stretched to full height and opened expanded.
 */
package ru.dalretra.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.dalretra.android.presentation.view.tagpicker.ColorAdapter;
import ru.dalretra.android.presentation.view.tagpicker.GridSpacingItemDecoration;
import ru.dalretra.android.presentation.view.tagpicker.IconAdapter;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.Button;

public class TagIconColorDialog extends BottomSheetDialogFragment {
  /**
   * Icon resource id, or -1 when no known icon is selected; onDoneClick turns it back into a name
   * with Tag.getIconName.
   */
  private int selectedIcon;
  private Long selectedColor;
  private IconColorListener listener;
  /**
   * The adapters are created with the instance, so setIcon and setColor can push a selection into
   * them before onCreateView runs.
   */
  private IconAdapter iconAdapter = new IconAdapter(new IconAdapter.IconListener() {
    @Override
    public void onIconSelected(int icon) {
      selectedIcon = icon;
    }
  });
  private ColorAdapter colorAdapter = new ColorAdapter(new ColorAdapter.ColorListener() {
    @Override
    public void onColorSelected(Long color) {
      selectedColor = color;
      iconAdapter.setColor(color);
    }
  });

  public interface IconColorListener {
    void onPicked(String icon, Long color);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), ru.dalretra.android.R.style.CustomBottomSheetDialogTheme) {
      @Override
      public void onBackPressed() {
        // On back, a child fragment in content_frame may handle it first; if not, the child back
        // stack is popped, and the sheet is dismissed only when that stack is empty.
        BaseZenFragment frag = (BaseZenFragment) TagIconColorDialog.this.getChildFragmentManager().findFragmentById(ru.dalretra.android.R.id.content_frame);

        if (frag != null && frag.isBackHandled()) return;
        if (TagIconColorDialog.this.getChildFragmentManager().getBackStackEntryCount() > 0) {
          TagIconColorDialog.this.getChildFragmentManager().popBackStack();
        } else {
          dismiss();
        }
      }
    };

    dialog.setOnShowListener((dialogInterface) -> {
      // The sheet's view can be found and resized only once the dialog is shown, so expanding is
      // done here.
      expandBottomSheet(dialogInterface);
    });

    return dialog;
  }

  private void expandBottomSheet(DialogInterface dialogInterface) {
    BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
    View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
    setFullHeight(bottomSheet);
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    // With collapsing skipped, dragging down from expanded hides the sheet instead of stopping at
    // the peek height.
    behavior.setSkipCollapsed(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, ru.dalretra.android.R.style.CustomBottomSheetDialogTheme);
  }

  public void setListener(IconColorListener listener) {
    this.listener = listener;
  }

  public void setColor(Long color) {
    selectedColor = color;
    iconAdapter.setColor(color);
    colorAdapter.setSelectedColor(color);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(ru.dalretra.android.R.layout.icons_fragment, container, false);

    Button btnDone = (Button) root.findViewById(ru.dalretra.android.R.id.btnDone);
    RecyclerView iconList = (RecyclerView) root.findViewById(ru.dalretra.android.R.id.icon_list);
    RecyclerView colorList = (RecyclerView) root.findViewById(ru.dalretra.android.R.id.color_list);

    btnDone.setOnClickListener(this::onDoneClick);

    // Both lists use a six-column grid; they differ only in their spacing decoration.
    iconList.setLayoutManager(new GridLayoutManager(requireContext(), 6));
    iconList.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));
    iconList.setAdapter(iconAdapter);

    colorList.setLayoutManager(new GridLayoutManager(requireContext(), 6));
    colorList.addItemDecoration(new GridSpacingItemDecoration(20, 0, false));
    colorList.setAdapter(colorAdapter);

    return root;
  }

  private void onDoneClick(View v) {
    // The listener is not kept across recreation, so it may be unset; the selected id, which may
    // be -1, is turned back into a name for the caller.
    if (listener != null) {
      listener.onPicked(Tag.getIconName(selectedIcon), selectedColor);
    }
    dismiss();
  }

  public void setIcon(String icon) {
    Integer resId = Tag.getIconResId(icon);
    // An unknown or null icon name is stored as -1, which is the id that onDoneClick converts
    // back.
    if (resId == null)
      selectedIcon = -1;
    else
      selectedIcon = resId;
    iconAdapter.setSelectedIcon(selectedIcon);
  }

  private void setFullHeight(View bottomSheet) {
    ViewGroup.LayoutParams layout = bottomSheet.getLayoutParams();
    // MATCH_PARENT makes the expanded sheet fill the full height of its parent instead of wrapping
    // its content.
    layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
    bottomSheet.setLayoutParams(layout);
  }
}
