/*
 * Holds the paging, sorting and projection settings that fetch requests inherit.
 */
package ru.dalretra.mobile.data.model

open class FetchParams {
    var limit: Int = 0
    var offset: Int = 0
    var sortDescriptors: MutableList<SortDescriptor> = mutableListOf()
    var propertiesToFetch: MutableSet<String> = mutableSetOf()
}
