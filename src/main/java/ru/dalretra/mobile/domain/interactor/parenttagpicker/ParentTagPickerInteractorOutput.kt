package ru.dalretra.mobile.domain.interactor.parenttagpicker

/**
 * Where the parent tag picker interactor reports to; it is held weakly by the interactor.
 */
interface ParentTagPickerInteractorOutput
