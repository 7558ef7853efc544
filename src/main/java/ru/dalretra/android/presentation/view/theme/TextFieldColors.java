package ru.dalretra.android.presentation.view.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.t2_2;

/**
 * Colors a text field needs per state; each returns a composition state so a change in focus or
 * error recomposes readers.
 */
public interface TextFieldColors {
    /**
     * The interaction source lets an implementation tell focused from unfocused.
     */
    t2_2 containerColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer composer, int i2);

    t2_2 cursorColor(boolean isError, Composer composer, int i2);

    t2_2 indicatorColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer $composer, int i);

    t2_2 labelColor(boolean enabled, Composer $composer, int i);

    t2_2 leadingIconColor(boolean enabled, boolean isError, Composer $composer, int i);

    t2_2 placeholderColor(boolean enabled, Composer $composer, int i);

    t2_2 textColor(boolean enabled, Composer $composer, int i);

    t2_2 trailingIconColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer $composer, int i);
}
