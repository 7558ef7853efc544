/*
 * Edits a tag. onCreateView wires the title, the income and outcome checkboxes, the required radio
 * buttons, an icon picker and a parent spinner, and setObject later fills them from the tag. The
 * parent spinner is backed by ParentTagAdapter, which lists top-level tags other than the one
 * being edited; the spinner is hidden for tags that have children. save captures the old income
 * and outcome flags, validateObject copies the views into mObject, and performSave stores it.
 * changeTagGroupVisibility then carries a flag turned off down to child tags, or a flag turned on
 * up to the parent, before the screen finishes.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.rengwuxian.materialedittext.OnClearButtonClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;

public class EditTagFragment extends EditFragment<Tag, EditTagFragment.EditEvent, EditTagFragment.SaveEvent> {
    /**
     * Currently selected parent, null for a top-level tag; setParent writes it, and validateObject
     * turns it into mObject.parent.
     */
    protected Tag mParent;
    protected EditText mTitleInput;
    protected CheckBox mIncomeCheckBox;
    protected CheckBox mOutcomeCheckBox;
    protected RadioButton mRequiredCheckBox;
    protected RadioButton mUnrequiredCheckBox;
    protected Spinner mParentPicker;
    protected ParentTagAdapter mParentAdapter;
    protected ImageView mIconView;
    protected ImageView mIconClearButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_tag_fragment, container, false);

        mTitleInput = (EditText) view.findViewById(R.id.text_label);

        mParentPicker = (Spinner) view.findViewById(R.id.parent);
        mIncomeCheckBox = (CheckBox) view.findViewById(R.id.showIncome);
        mOutcomeCheckBox = (CheckBox) view.findViewById(R.id.showOutcome);
        mRequiredCheckBox = (RadioButton) view.findViewById(R.id.is_required);
        mUnrequiredCheckBox = (RadioButton) view.findViewById(R.id.is_unrequired);


        mIconView = (ImageView) view.findViewById(R.id.icon);
        mIconClearButton = (ImageView) view.findViewById(R.id.clear_button);

        // Clearing passes null to setIcon, which hides both the icon and this button and clears
        // mObject.icon.
        mIconClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIcon(null);
            }
        });

        view.findViewById(R.id.icon_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops focus and the soft keyboard before the icon picker slides over the form.
                if (getActivity().getCurrentFocus() != null) {
                    getActivity().getCurrentFocus().clearFocus();
                    ZenUtils.hideSoftKeyboard();
                }

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                final IconsFragment fragment = new IconsFragment();
                fragment.setSelectedIcon(mObject.icon);
                // A null icon leaves the current one unchanged, but the picker is popped off the
                // back stack either way.
                fragment.setOnIconClickListener(new IconsFragment.OnIconSelectedListener() {
                    @Override
                    public void onIconSelected(String icon) {
                        if (icon != null)
                            setIcon(icon);
                        fragment.getFragmentManager().popBackStack();
                    }
                });
                // Set color support
                fragment.setSelectedColor(mObject.color);
                // The chosen color is written straight into mObject and kept by the next save.
                fragment.setOnColorSelectedListener(new IconsFragment.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(Long color) {
                        mObject.color = color;
                    }
                });
                transaction.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                transaction.add(R.id.modal_frame, fragment);
                // Because the picker is on the back stack, the back button closes it as well.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mParentPicker = (Spinner) view.findViewById(R.id.parent);
        mParentPicker.setShowClearButton(true);
        // Both the clear button and a spinner selection below go through setParent, which keeps
        // mParent and the spinner text in step.
        mParentPicker.setOnClearButtonClickListener(new OnClearButtonClickListener() {
            @Override
            public void onClearButtonClicked(android.widget.EditText editText) {
                setParent(null);
            }
        });
        mParentPicker.setEventListener(new Spinner.EventListener() {
            @Override
            public void onItemSelected(Spinner spinner, int position) {
                // The position indexes the adapter's sorted list of top-level tags.
                setParent((Tag) mParentAdapter.getItem(position));
            }

            @Override
            public void onClick(View view) {
                ZenUtils.hideSoftKeyboard();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses an open spinner popup so it does not outlive the destroyed view.
        if (mParentPicker.getPopup() != null)
            mParentPicker.getPopup().dismiss();
    }

    @Override
    public void setObject(Tag object) {
        super.setObject(object);

        mParent = object.getParent();

        mTitleInput.setText(object.title);
        mIncomeCheckBox.setChecked(object.showIncome);
        mOutcomeCheckBox.setChecked(object.showOutcome);
        // A tag whose required is null shows as required, and the unrequired button is checked
        // only when required is explicitly false; validateObject saves required from the first
        // button, so null becomes true on save.
        mRequiredCheckBox.setChecked((object.required != null) ? object.required : true);
        mUnrequiredCheckBox.setChecked(object.required != null && !object.required);


        // A tag with children gets no parent picker: its listeners are removed and it is hidden,
        // so its parent cannot be changed here and stays what getParent returned.
        if (object.hasChildren()) {
            mParentPicker.setOnClearButtonClickListener(null);
            mParentPicker.setEventListener(null);
            mParentPicker.setVisibility(View.GONE);
        } else {
            if (mParent == null) {
                mParentPicker.setText(null);
                // The adapter excludes the edited tag's own id from the candidates and preselects
                // the current parent, if any.
                mParentAdapter = new ParentTagAdapter(mObject.id, null);
            } else {
                mParentPicker.setText(mParent.title);
                mParentAdapter = new ParentTagAdapter(mObject.id, mParent.id);
            }
            mParentAdapter.setSpinner(mParentPicker);
        }

        // Runs in both branches, so the spinner text reflects mParent even when the picker is
        // hidden.
        setParent(mParent);
        setIcon(mObject.icon);
    }

    @Override
    protected void validateObject() throws ValidationException {
        super.validateObject();

        // Every field is copied into mObject before the title check, so mObject holds the edited
        // values even when validation fails.
        mObject.title = String.valueOf(mTitleInput.getText());
        mObject.parent = (mParent == null) ? null : mParent.id;
        mObject.showIncome = mIncomeCheckBox.isChecked();
        mObject.showOutcome = mOutcomeCheckBox.isChecked();
        mObject.required = mRequiredCheckBox.isChecked();

        // Only an empty title is rejected; the exception carries the message and the view to
        // focus.
        if ((mObject.title == null) || (mObject.title.length() == 0)) {
            ValidationException exception = new ValidationException();
            exception.message = getResources().getString(R.string.tag_noTitle);
            exception.view = mTitleInput;
            throw exception;
        }
    }

    @Override
    protected void save() {
        // These are read before validateObject overwrites the flags from the checkboxes, so
        // changeTagGroupVisibility can tell which flags changed.
        final boolean oldShowIncome = mObject.showIncome;
        final boolean oldShowOutcome = mObject.showOutcome;

        try {
            validateObject();
        } catch (ValidationException e) {
            ZenUtils.warning(e.getMessage());
            if (e.view != null)
                ZenUtils.focusView(e.view);
            return;
        }

        performSave(new Callback() {
            @Override
            public void onCompleted(Object... arguments) {
                ZenUtils.message(getOnSaveStringId());

                // Listeners are notified only after a successful save, and the screen closes only
                // once the visibility update has called back.
                if (mEvent != null && mEvent.delegate != null)
                    mEvent.delegate.onObjectSaved(mObject);

                changeTagGroupVisibility(oldShowIncome, oldShowOutcome, new Callback() {
                    @Override
                    public void onCompleted(Object... arguments) {
                        finish();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // On a save error the screen stays open and the visibility update does not run.
                DalreTra.reportError(e);
                ZenUtils.warning(R.string.error_common);
            }
        });
    }

    /**
     * Keeps income and outcome visibility consistent between a parent and its children: turning a
     * flag off on a tag with children turns it off on every child, and turning a flag on on a tag
     * with a parent turns it on for the parent. Paths with nothing to save call callback directly
     * with true; the others pass it to the save call. Example: a parent with two children whose
     * showIncome goes from true to false sets showIncome false on both children and saves them
     * through one context.
     */
    private void changeTagGroupVisibility(final boolean oldShowIncome, final boolean oldShowOutcome, final Callback callback) {
        if (oldShowIncome != mObject.showIncome || oldShowOutcome != mObject.showOutcome) {
            if (!mObject.getChildTag().isEmpty()) {
                final boolean resetShowIncome = oldShowIncome != mObject.showIncome && !mObject.showIncome;
                final boolean resetShowOutcome = oldShowOutcome != mObject.showOutcome && !mObject.showOutcome;
                if (resetShowIncome || resetShowOutcome) {
                    // One shared context collects all changed children so a single context.save
                    // call stores them.
                    ObjectTable.Context context = new ObjectTable.Context();
                    for (Tag childTag : mObject.getChildTag()) {
                        if (resetShowIncome)
                            childTag.showIncome = false;
                        if (resetShowOutcome)
                            childTag.showOutcome = false;
                        childTag.setContext(context);
                    }
                    context.save(callback);
                } else {
                    callback.onCompleted(true);
                }
            } else if (mObject.getParent() != null) {
                final boolean setShowIncome = oldShowIncome != mObject.showIncome && mObject.showIncome;
                final boolean setShowOutcome = oldShowOutcome != mObject.showOutcome && mObject.showOutcome;
                if (setShowIncome || setShowOutcome) {
                    Tag parentTag = mObject.getParent();
                    if (setShowIncome)
                        parentTag.showIncome = true;
                    if (setShowOutcome)
                        parentTag.showOutcome = true;
                    parentTag.save(callback);
                } else {
                    callback.onCompleted(true);
                }
            } else {
                callback.onCompleted(true);
            }
        } else {
            callback.onCompleted(true);
        }
    }

    @Override
    protected int getBeforeDeleteStringId() {
        // A tag with children gets its own delete confirmation text.
        return (mObject.hasChildren()) ? R.string.tag_deleteParent : R.string.tag_delete;
    }

    @Override
    protected int getOnSaveStringId() {
        return R.string.editTag_saved;
    }

    @Override
    public String getScreenName() {
        return "Редактирование категории";
    }

    /**
     * Updates both the field and the spinner text; a null tag makes the edited tag top-level on
     * save.
     */
    protected void setParent(Tag tag) {
        mParent = tag;
        if (tag == null)
            mParentPicker.setText(null);
        else
            mParentPicker.setText(tag.title);
    }

    /**
     * When Tag.getIconResourceId gives null, the icon and its clear button are hidden; the name
     * itself, even null, is stored in mObject.icon either way.
     */
    protected void setIcon(String icon) {
        Integer iconId = Tag.getIconResourceId(icon);
        if (iconId == null) {
            mIconClearButton.setVisibility(View.GONE);
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setImageResource(iconId);
            mIconView.setVisibility(View.VISIBLE);
            mIconClearButton.setVisibility(View.VISIBLE);
        }
        mObject.icon = icon;
    }

    /**
     * Sets the color; does nothing in this class.
     *
     * @param color - value of color to set
     */
    protected void setColor(long color) {
    }

    /**
     * Data source for the parent spinner: top-level tags from Profile.tags except the edited one,
     * sorted by Tag.compareTo, plus the index of the current parent.
     */
    private static class ParentTagAdapter extends BaseAdapter {
        /**
         * Id of the tag being edited, which is excluded from the list; a null id excludes nothing.
         */
        private String mId;
        private String mParentId;
        private ArrayList<Tag> mTags;
        /**
         * Index of mParentId in mTags, or -1 when there is no parent or it is not in the list.
         */
        private int mIndex;

        public ParentTagAdapter(String id, String parentId) {
            super();
            mId = id;
            mParentId = parentId;
        }

        @Override
        public int getCount() {
            return (mTags == null) ? 0 : mTags.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // setSpinner fills mTags through reloadTags before attaching the adapter, so calls
            // from the spinner find a list.
            return mTags.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * The list and index must be built before the spinner receives the adapter and its
         * selection.
         */
        public void setSpinner(Spinner spinner) {
            reloadTags();
            spinner.setOnlyAdapter(this);
            spinner.setOnlySelection(getSelectionIndex());
        }

        public int getSelectionIndex() {
            return mIndex;
        }

        /**
         * Rebuilds the list and notifies observers so an attached spinner refreshes.
         */
        public void reloadData() {
            reloadTags();
            notifyDataSetChanged();
        }

        protected void reloadTags() {
            int index = -1;
            ArrayList<Tag> tags = new ArrayList<>();
            Tag tag;

            for (Tag t : Profile.tags.values()) {
                tag = t;
                // Only tags without a parent are offered, so a tag can be nested just one level
                // under a top-level tag.
                if (tag.parent == null && (mId == null || !mId.equals(tag.id)))
                    tags.add(tag);
            }

            Collections.sort(tags, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Tag t1 = (Tag) lhs;
                    Tag t2 = (Tag) rhs;
                    return t1.compareTo(t2);
                }
            });

            // The search runs on the sorted list, so the index matches spinner positions; for
            // example, a parent sorted third gives index 2.
            if (mParentId != null)
                for (int i = 0; i < tags.size(); i++) {
                    tag = tags.get(i);
                    if (tag.id.equals(mParentId)) {
                        index = i;
                        break;
                    }
                }

            mIndex = index;
            mTags = tags;
        }
    }

    /**
     * These two subclasses bind EditFragment's generic event types to Tag for this editor.
     */
    public static class EditEvent extends EditFragment.EditEvent<Tag> {
    }

    public static class SaveEvent extends EditFragment.SaveEvent<Tag> {
    }
}
