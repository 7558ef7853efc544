/*
 * Contract that resolves each part of a text field to a Compose State, one method per part. Each
 * method takes enabled, isError or both, then the composer and an int last. Three of them, for
 * container, indicator and trailing icon, also take an interaction source.
 * TextFieldDefaults2.textFieldColors returns one implementation of it.
 */
package ru.dalretra.android.presentation.view.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

public interface TextFieldColors {
    State containerColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer composer, int i2);

    State cursorColor(boolean isError, Composer composer, int i2);

    State indicatorColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer $composer, int i);

    State labelColor(boolean enabled, Composer $composer, int i);

    State leadingIconColor(boolean enabled, boolean isError, Composer $composer, int i);

    State placeholderColor(boolean enabled, Composer $composer, int i);

    State textColor(boolean enabled, Composer $composer, int i);

    State trailingIconColor(boolean enabled, boolean isError, androidx.compose.foundation.interaction.i_2 interactionSource, Composer $composer, int i);
}
