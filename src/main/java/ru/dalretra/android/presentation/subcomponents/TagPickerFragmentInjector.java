/*
 * Declares one inject method that receives a TagPickerFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.tagpicker.TagPickerFragment;

public interface TagPickerFragmentInjector {
  void inject(TagPickerFragment tagPickerFragment);
}
