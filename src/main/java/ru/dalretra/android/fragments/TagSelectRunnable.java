/*
 * Adds a saved tag's id to the fragment's tag collection, then pushes the whole collection into
 * the simple form; both are reached through the listener's launcher.
 */
package ru.dalretra.android.fragments;

import ru.dalretra.android.tableobjects.Tag;

class TagSelectRunnable implements Runnable
{

    final TagSelectionListener listener;
    final Tag                  tag;

    TagSelectRunnable(TagSelectionListener listener, Tag tag)
    {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void run()
    {
        listener.launcher.fragment.tags.add(tag.id);
        listener.launcher.simpleForm
                .setSelectedTagIds(listener.launcher.fragment.tags);
    }
}
