/*
 * Orders managed objects by a list of sort descriptors, reading each key from both objects and
 * comparing the values.
 */
package ru.dalretra.mobile.domain.model

import gc.DecimalComparator

fun comparator(sortDescriptors: List<SortDescriptor>): Comparator<ManagedObject> = Comparator { o1, o2 ->
    compareByDescriptors(sortDescriptors, o1, o2)
}

// Descriptors are applied in order; the first non-zero result decides.
private fun compareByDescriptors(descriptors: List<SortDescriptor>, o1: ManagedObject, o2: ManagedObject): Int {
    for (sortDescriptor in descriptors) {
        var result = 0
        val key = sortDescriptor.key
        val value1 = key.read(o1)
        val value2 = key.read(o2)
        // Identical values, including two nulls, tie; null sorts before non-null; two
        // non-comparable values also tie.
        if (value1 !== value2) {
            if (value1 == null) {
                result = -1
            } else if (value2 == null) {
                result = 1
            } else if (value1 is Comparable<*>) {
                result = DecimalComparator.compare(value1, (value2 as? Comparable<*>))
            } else if (value2 is Comparable<*>) {
                // Operands are swapped here, so the result is negated to keep the sign as o1
                // against o2.
                result = -DecimalComparator.compare(value2, (value1 as? Comparable<*>))
            }
        }
        // Negating here also moves nulls to the end for descending keys.
        if (!sortDescriptor.ascending) {
            result = -result
        }
        if (result != 0) {
            return result
        }
    }
    return 0
}
