package ru.dalretra.android.presentation.view.plugins

/** Возвращает null для любого элемента. */
object PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x1x1 : (Any?) -> Any? {
    /**
     * Every item gets the same null key from this function.
     */
    override fun invoke(item: Any?): Nothing? = null
}
