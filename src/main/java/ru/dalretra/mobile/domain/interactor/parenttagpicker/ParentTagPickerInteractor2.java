package ru.dalretra.mobile.domain.interactor.parenttagpicker;

import kotlin.coroutines.Continuation;

/**
 * Suspend loader of the tags that can become parents of the given child tag.
 */
public interface ParentTagPickerInteractor2 {
    Object loadParentTags(ChildTag childTag, Continuation continuation);
}
