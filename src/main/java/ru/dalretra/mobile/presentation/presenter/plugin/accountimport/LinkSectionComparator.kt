/*
 * Orders link-section rows by their value with compareValues, which ranks null below any value;
 * buildSections sorts the link section with it.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

class LinkSectionComparator : Comparator<AccountRowController> {
    override fun compare(a: AccountRowController, b: AccountRowController): Int {
        return compareValues(a.value, b.value)
    }
}
