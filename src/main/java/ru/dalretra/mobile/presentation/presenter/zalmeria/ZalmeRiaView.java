/*
 * A single callback that shows a ZalmeRiaVO value object.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria;

public interface ZalmeRiaView {
    void showZalmeRia(ZalmeRiaVO zalmeRiaVO);
}
