/*
 * Callback pair: one method delivers a loaded list of strings, the other reports clearing.
 */
package ru.dalretra.android.presentation.view.tagpicker;

import java.util.List;

public interface TagPickerDataListener {

	void onDataLoaded(List<String> list);

	void onDataCleared();
}
