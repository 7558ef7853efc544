package ru.dalretra.android.activities;

/**
 * Tag editor whose only difference is that it reads EditTagState.
 */
public class EditTagActivity extends EditActivity {
    @Override
    protected Class getStateClass() {
        return EditTagState.class;
    }

    protected static class EditTagState extends EditState {
    }
}
