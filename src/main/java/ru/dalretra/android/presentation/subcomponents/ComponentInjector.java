/*
 * Declares a single injection point that supplies a FamilyAccessFragment's dependencies.
 */
package ru.dalretra.android.presentation.subcomponents;

import ui.familyaccess.FamilyAccessFragment;

public interface ComponentInjector {
    void inject(FamilyAccessFragment target);
}
