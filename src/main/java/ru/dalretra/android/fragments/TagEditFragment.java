/*
 * Edits a tag: setObject fills the form from a tag and keeps a copy of it, the user changes title,
 * flags, icon, colour and parent, and trySave copies the form back, saves the tag, then saves
 * related tags before finishing. Icon and colour come from a TagIconColorDialog, and the parent
 * comes from a ParentTagPickerDialog through setParent. parentId and pendingParentId are shared
 * between setObject, setParent, validate and the picker, with an empty string meaning no parent. A
 * sticky TagEditState can preset the parent id before the object is loaded. After a save, saveTag
 * turns income/outcome flags off on children when they were switched off here, and on for the
 * parent when needed.
 */
package ru.dalretra.android.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.widget.ImageViewCompat;

import kotlin.Unit;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.presentation.view.parenttagpicker.ParentTagPickerDialog;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ChildTag;
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem;

public class TagEditFragment extends EditFragment<Tag, TagEditFragment.TagEditState, Object> {
  public static class TagEditState extends EditFragmentData {
    public String contentState;
  }

  /**
   * Snapshot taken in setObject; saveTag compares it with objectTable after validate has
   * overwritten the edited fields.
   */
  protected Tag originalTag;
  protected Tag parentTag;
  protected TagPickerItem.TagGroup pickedParent;

  protected EditText titleInput;

  protected CheckBox incomeCheckBox;
  protected CheckBox outcomeCheckBox;

  protected RadioButton requiredRadio;
  protected RadioButton unrequiredRadio;

  protected ImageView iconView;
  protected ImageView clearIconButton;

  protected EditText parentTagInput;
  protected RelativeLayout parentTagLayout;
  protected View parentTagClickable;
  protected ImageView clearParentButton;
  /**
   * Parent id carried over from the sticky state or the last pick; unlike parentId it is not
   * emptied when the parent is cleared.
   */
  private String pendingParentId = "";
  private String tagId = "";
  /**
   * Parent id written to objectTable.parent by validate; an empty string becomes null.
   */
  private String parentId = "";
  /**
   * Set false while the icon/colour sheet is opening and reset 1000 ms later, so a double tap
   * opens only one sheet.
   */
  private Boolean canOpenPicker = true;

  @Override
  protected void initFragmentData() {
    // contentState carries a parent id to preselect; it is read before super.initFragmentData() so
    // both ids are already set by then.
    TagEditState state = DalreTra.getEventBus().getStickyEvent(TagEditState.class);
    if (state != null && state.contentState != null) {
      pendingParentId = state.contentState;
      parentId = state.contentState;
    }
    super.initFragmentData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.edit_tag_fragment, container, false);
  }

  @Override
  public String getAnalyticsScreen() {
    return "Редактирование категории";
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleInput = (EditText) view.findViewById(R.id.text_label);

    incomeCheckBox = (CheckBox) view.findViewById(R.id.showIncome);
    outcomeCheckBox = (CheckBox) view.findViewById(R.id.showOutcome);

    requiredRadio = (RadioButton) view.findViewById(R.id.is_required);
    unrequiredRadio = (RadioButton) view.findViewById(R.id.is_unrequired);

    iconView = view.findViewById(R.id.icon);

    clearIconButton = view.findViewById(R.id.clear_button);
    clearIconButton.setOnClickListener(this::onClearIconClick);

    parentTagClickable = view.findViewById(R.id.parent_tag_clickable);

    parentTagLayout = view.findViewById(R.id.parent_tag_layout);

    parentTagInput = view.findViewById(R.id.parent_tag);

    clearParentButton = view.findViewById(R.id.tag_clear_button);
    clearParentButton.setOnClickListener(this::onClearParentClick);

    // Posted with a 200 ms delay, so the synthetic touch reaches the title field after
    // onViewCreated has returned.
    new Handler().postDelayed(this::focusTitleInput, 200);

    view.findViewById(R.id.icon_layout).setOnClickListener(v -> openIconColorPicker(view, v));
    parentTagClickable.setOnClickListener(v -> openParentPicker(view, v));
  }

  private void onClearIconClick(View v) {
    applyIcon(null);
  }

  private void onClearParentClick(View v) {
    setParent(null);
  }

  private void focusTitleInput() {
    // ставим фокус через touchEvent
    titleInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
    // The UP event completes the tap started by the DOWN event at the same point (0, 0); a DOWN
    // alone would leave the gesture unfinished.
    titleInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));
  }

  @Override
  public void setObject(Tag tag) {
    super.setObject(tag);
    // A separate Tag is filled by copyFrom, so later edits to objectTable do not change this
    // snapshot.
    originalTag = new Tag();
    originalTag.copyFrom(tag);
    tagId = tag.id;
    parentTag = tag.getParent();

    titleInput.setText(tag.title);

    incomeCheckBox.setChecked(tag.showIncome);
    outcomeCheckBox.setChecked(tag.showOutcome);

    // A null required counts as required: null checks requiredRadio only, true checks
    // requiredRadio only, false checks unrequiredRadio only.
    requiredRadio.setChecked(tag.required != null ? tag.required : true);
    unrequiredRadio.setChecked(tag.required != null && !tag.required);

    // A tag with children gets no parent row; parentId keeps whatever initFragmentData set.
    if (tag.hasChildren()) {
      parentTagLayout.setVisibility(View.GONE);
    } else if (parentTag == null) {
      // With no parent on the tag but a pending id, the parent is looked up in SessionCache.tags;
      // if no tag matches, parentId is still set but the input and clear button are left
      // unchanged.
      if (!pendingParentId.isEmpty()) {
        parentId = pendingParentId;

        // ищем родителя по id в кэше
        for (Tag tge : (java.util.Collection<Tag>) SessionCache.tags.values())
          if (pendingParentId.equals(tge.id)) {
            parentTag = tge;
            parentTagInput.setText(tge.title);
            clearParentButton.setVisibility(View.VISIBLE);
            break;
          }
      } else {
        parentTagInput.setText(null);
      }
    } else {
      parentId = parentTag.id;
      parentTagInput.setText(parentTag.title);
      clearParentButton.setVisibility(View.VISIBLE);
    }

    // Runs after the fields are filled; applyIcon tints with objectTable.color, or gray when it is
    // null.
    applyIcon(this.objectTable.icon);
  }

  @Override
  protected void trySave() {
    // validate both checks the form and copies it into objectTable; on failure a warning is shown
    // and nothing is saved.
    try {
      validate();
    } catch (ValidationException e) {
      ZenUtils.showWarningToast(e.getMessage());

      if (e.view != null)
        ZenUtils.showKeyboardOnFocus(e.view);

      return;
    }

    sendSave(new QueuedCallback() {
      @Override
      public void onResult(Object... args) {
        ZenUtils.showToast(getSuccessMessageRes());
        if (fragmentData != null && fragmentData.callback != null)
          fragmentData.callback.onSaved(objectTable);

        // Related tags are saved only after the tag itself is saved, and the fragment finishes
        // with its id only after that second save reports a result.
        saveTag(new QueuedCallback() {
          @Override
          public void onResult(Object... args) {
            finishWithResult(objectTable.id);
          }
        });
      }

      @Override
      public void onError(Throwable t) {
        DalreTra.reportError(t);
        ZenUtils.showWarningRes(R.string.error_common);
      }
    });
  }

  @Override
  protected void validate() throws ValidationException {
    super.validate();

    objectTable.title = String.valueOf(titleInput.getText());

    // An empty parentId, as left by clearing the parent, is stored as null.
    objectTable.parent = parentId.equals("") ? null : parentId;

    objectTable.showIncome = incomeCheckBox.isChecked();
    objectTable.showOutcome = outcomeCheckBox.isChecked();

    // Only requiredRadio is read; if it is not checked, required is stored as false.
    objectTable.required = requiredRadio.isChecked();

    // The fields above are already copied into objectTable when this check throws, so a failed
    // validation still leaves the edited values there.
    if (objectTable.title == null || objectTable.title.length() == 0) {
      ValidationException ex = new ValidationException();
      ex.message = requireContext().getString(R.string.tag_noTitle);
      ex.view = titleInput;
      throw ex;
    }

  }

  /**
   * Gathers the changes to children and parent in one ObjectTable.Context and saves it in a single
   * saveAllAsync. Example: income was on and is now off on a tag with children, so every child
   * gets setShowIncome(false). If outcome is on now and the parent changed, the parent gets
   * setShowOutcome(true).
   */
  private void saveTag(QueuedCallback callback) {
    boolean parentChanged = !ZenUtils.valuesEqual(originalTag.parent, objectTable.parent);

    // With the same parent and the same income/outcome flags, no related tag needs changes, so the
    // callback is called at once.
    if (!parentChanged && objectTable.showIncome == originalTag.showIncome && objectTable.showOutcome == originalTag.showOutcome) {
      callback.onResult();
      return;
    }

    ObjectTable.Context context = new ObjectTable.Context();

    boolean incomeTurnedOff = !objectTable.showIncome && originalTag.showIncome;
    boolean outcomeTurnedOff = !objectTable.showOutcome && originalTag.showOutcome;

    if ((incomeTurnedOff || outcomeTurnedOff) && objectTable.hasChildren()) { // выключаем у дочерних тегов
      for (Tag ch : (java.util.List<Tag>) objectTable.getChildren()) {
        if (incomeTurnedOff) ch.setShowIncome(false);
        if (outcomeTurnedOff) ch.setShowOutcome(false);

        // Only children that report a pending update are attached, so unchanged children are not
        // saved again.
        if (ch.isPendingUpdate()) ch.attachContext(context);
      }
    }

    // включаем парент, если включен ребенок
    Tag parentTag = objectTable.getParent();
    if (parentTag != null) {
      // The parent is switched on if this tag shows income and either has just moved under it or
      // had income off before.
      if (objectTable.showIncome && (parentChanged || !originalTag.showIncome))
        parentTag.setShowIncome(true);
      if (objectTable.showOutcome && (parentChanged || !originalTag.showOutcome))
        parentTag.setShowOutcome(true);

      // Budget flags are passed to the parent only when the tag has moved to a new parent.
      if (objectTable.budgetIncome != null && objectTable.budgetIncome && parentChanged)
        parentTag.setBudgetIncome(true);
      if (objectTable.budgetOutcome != null && objectTable.budgetOutcome && parentChanged)
        parentTag.setBudgetOutcome(true);

      if (parentTag.isPendingUpdate()) parentTag.attachContext(context);
    }

    context.saveAllAsync(callback);
  }

  @Override
  protected int getSuccessMessageRes() {
    return R.string.editTag_saved;
  }

  @Override
  protected int getDeleteMessageRes() {
    // A tag with children gets a different delete confirmation text.
    return objectTable.hasChildren() ? R.string.tag_deleteParent : R.string.tag_delete;
  }

  protected void applyColor(Long color) {
    objectTable.color = color;

    // The tint is applied only while an icon is shown; a null colour tints gray, and other colours
    // go through adjustColorForTheme.
    if (iconView.getVisibility() != View.GONE) {
      ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf((objectTable.color == null) ? ZenUtils.getResourceColor(R.color.gray) : ZenUtils.adjustColorForTheme(objectTable.color.intValue())));
    }
  }

  protected void applyIcon(String icon) {
    Integer resId = Tag.getIconResId(icon);
    // A null or unknown icon name gives no resource id, so the icon and its clear button are
    // hidden, but the name is still stored below.
    if (resId == null) {
      clearIconButton.setVisibility(View.GONE);
      iconView.setVisibility(View.GONE);
    } else {
      ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf((objectTable.color == null) ? ZenUtils.getResourceColor(R.color.gray) : ZenUtils.adjustColorForTheme(objectTable.color.intValue())));
      iconView.setImageResource(resId);
      iconView.setVisibility(View.VISIBLE);
      clearIconButton.setVisibility(View.VISIBLE);
    }

    objectTable.icon = icon;
  }

  private void onIconColorPicked(String icon, Long color) {
    // A null icon from the sheet, or the same icon as now, leaves the icon unchanged; the colour
    // is always applied, even when null.
    if (icon != null && !ZenUtils.valuesEqual(objectTable.icon, icon)) applyIcon(icon);

    applyColor(color);
  }

  private void enableOpenPicker() {
    canOpenPicker = true;
  }

  private void openIconColorPicker(View rootView, View v) {
    if (!canOpenPicker) {
      return;
    }

    canOpenPicker = false;

    ZenUtils.hideSoftInput(rootView);

    // Focus is cleared as well as the keyboard hidden, so no field takes the keyboard back while
    // the sheet is open.
    if (getActivity().getCurrentFocus() != null)
      getActivity().getCurrentFocus().clearFocus();

    TagIconColorDialog tagFragment = new TagIconColorDialog();
    tagFragment.setIcon(objectTable.icon);
    tagFragment.setColor(objectTable.color);
    tagFragment.setListener((icon, color) -> {
      onIconColorPicked(icon, color);
    });
    tagFragment.show(getChildFragmentManager(), TagIconColorDialog.class.getName());

    // исключаем двойное нажатие
    new Handler().postDelayed(this::enableOpenPicker, 1000);
  }

  private void openParentPicker(View rootView, View v) {
    showParentTagPicker();
    ZenUtils.hideSoftInput(rootView);
  }

  /**
   * Passing null clears the parent; a group sets both ids and shows its title with the clear
   * button.
   */
  protected void setParent(TagPickerItem.TagGroup tagGroup) {
    pickedParent = tagGroup;
    if (tagGroup == null) {
      parentId = "";
      clearParentButton.setVisibility(View.GONE);
      parentTagInput.setText(null);
    } else {
      parentId = tagGroup.getId();
      pendingParentId = tagGroup.getId();
      clearParentButton.setVisibility(View.VISIBLE);
      parentTagInput.setText(tagGroup.getTitle());
    }
  }

  /**
   * Returns Unit.INSTANCE so the method reference fits the Kotlin callback that
   * ParentTagPickerDialog takes.
   */
  private Unit onParentPicked(TagPickerItem.TagGroup tag) {
    setParent(tag);
    return Unit.INSTANCE;
  }

  private void showParentTagPicker() {
    // Built from the form's current state (pendingTitle, or "" when null, plus the checkbox
    // states), not from the saved tag.
    ChildTag childTag = new ChildTag(tagId, pendingTitle != null ? pendingTitle : "", parentId, incomeCheckBox.isChecked(), outcomeCheckBox.isChecked());
    ParentTagPickerDialog dialog = new ParentTagPickerDialog(requireContext(),  childTag, this::onParentPicked);
    dialog.show();
  }
}
