/*
 * Formats a sort descriptor as an ordering term: its key, a space, then ASC or DESC.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.data.model.SortDescriptor

internal object ModelRepositorySortPredicateClosure : (SortDescriptor) -> CharSequence {

    override fun invoke(it: SortDescriptor): CharSequence {
        // For example, key "date" with ascending false gives "date DESC"; the key is inserted
        // unquoted.
        return "${it.key} ${if (it.ascending) "ASC" else "DESC"}"
    }
}
