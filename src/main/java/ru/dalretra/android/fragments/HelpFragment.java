/*
 * Declares an empty ZenFragment subclass that adds nothing to its parent.
 */
package ru.dalretra.android.fragments;

public class HelpFragment extends ZenFragment {

}
