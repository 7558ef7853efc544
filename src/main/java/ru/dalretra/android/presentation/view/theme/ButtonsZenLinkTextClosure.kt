package ru.dalretra.android.presentation.view.theme

/**
 * Пустое действие для ZenLinkText.
 */
internal object ButtonsZenLinkTextClosure : () -> Unit {

    /**
     * Does nothing by design; as a singleton object, every caller shares this one no-op instance.
     */
    override fun invoke() {}
}
