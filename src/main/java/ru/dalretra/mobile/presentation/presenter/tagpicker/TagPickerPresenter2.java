/*
 * Declares nine tag picker events: tag selection and filter changes given as string arrays,
 * toggling, adding and removing tags, search text, group selection, apply, and destroy.
 */
package ru.dalretra.mobile.presentation.presenter.tagpicker;

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem;

public interface TagPickerPresenter2 {
    void onTagsSelected(String[] tags);

    void onFiltersChanged(boolean showReal, String[] tags, boolean includeOut, boolean includeNoCode);

    void onTagToggled(TagPickerItem.Tag tag, boolean withChildren);

    void onAddTag();

    void onTagRemoved(TagPickerItem.Tag tag);

    void onSearchChanged(String userText);

    void onSelectionChanged(TagPickerItem.TagGroup currentGroup);

    void onApply();

    void onDestroy();
}
