/*
 * Adapts a no-argument lambda to View.OnClickListener and ignores the clicked view.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.view.View

internal class ExpensesAddClickListener(
    private val listener: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        listener()
    }
}
