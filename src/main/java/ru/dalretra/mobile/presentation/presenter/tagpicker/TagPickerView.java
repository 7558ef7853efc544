/*
 * Declares six tag list callbacks: recent, selected and plain lists, grouped and filtered lists
 * paired with an UpdateBatch, and an empty state.
 */
package ru.dalretra.mobile.presentation.presenter.tagpicker;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem;
import tableview.UpdateBatch;

public interface TagPickerView {
    void showRecentTags(List<TagPickerItem> tags);

    void showGroupedTags(List<TagPickerItem> tags, UpdateBatch batch);

    void showFilteredTags(List<TagPickerItem> tags, UpdateBatch batch);

    void showSelectedTags(List<TagPickerItem> tags);

    void showTags(List<TagPickerItem> tags);

    void showNoTags();
}
