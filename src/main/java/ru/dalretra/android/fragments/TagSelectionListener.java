/*
 * Receives the tag editor's save and delete results for the launcher that opened it.
 */
package ru.dalretra.android.fragments;

import ru.dalretra.android.tableobjects.Tag;

class TagSelectionListener implements EditFragment.EditFragmentCallback
{

    final TagPickerLauncher launcher;

    TagSelectionListener(TagPickerLauncher launcher)
    {
        this.launcher = launcher;
    }

    @Override
    public void onSaved(Object result)
    {
        // The result is cast to Tag, so any other result type throws ClassCastException.
        selectTag((Tag) result);
    }

    @Override
    public void onDeleted(Object result)
    {
        deselectTag((Tag) result);
    }

    public void deselectTag(Tag tag)
    {
    }

    public void selectTag(Tag tag)
    {
        // The change is handed to the fragment's runWhenResumed instead of being applied here.
        launcher.fragment.runWhenResumed(new TagSelectRunnable(this, tag));
    }
}
