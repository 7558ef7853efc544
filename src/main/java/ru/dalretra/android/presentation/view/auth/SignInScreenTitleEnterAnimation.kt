/*
 * A function that ignores its Int argument and always returns -40.
 */
package ru.dalretra.android.presentation.view.auth

internal val SignInScreenTitleEnterAnimation: (Int) -> Int = { -40 }
