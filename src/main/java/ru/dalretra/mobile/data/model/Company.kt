/*
 * Models a company with a title, an optional country and an optional full title. Sorting by the
 * "title" key orders by title, and any other key falls back to the base comparison. Filter narrows
 * companies by country and by title text.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.TextNormalizer

class Company(
    context: ManagedObjectContext,
    objectId: ManagedObjectId
) : ManagedObject(context, objectId) {

    var title by Property<String>()
    var country by Property<String?>()
    var fullTitle by Property<String?>()

    override fun compareWith(sortDescriptor: SortDescriptor): Comparator<ManagedObject> =
        makeComparator(sortDescriptor) {
            when (sortDescriptor.key) {
                "title" -> selector { it.title }
                else -> comparator { super.compareWith(sortDescriptor) }
            }
        }

    class Filter : ManagedObject.Filter<Company>() {
        var title = mutableSetOf<String>()
        var country = mutableSetOf<String>()

        override fun test(managedObject: Company): Boolean {
            if (!super.test(managedObject)) return false

            // An empty set imposes no restriction, and a null country fails any non-empty set.
            if (country.isNotEmpty() && managedObject.country !in country)
                return false

            if (title.isNotEmpty()) {
                val compareTitle = TextNormalizer.normalize(managedObject.title)
                val compareFullTitle = TextNormalizer.normalize(managedObject.fullTitle)
                var match = false
                // One matching item is enough: each query is normalized and searched for as a
                // substring of both the title and the full title.
                for (item in title) {
                    val compareItem = TextNormalizer.normalize(item)
                    if (compareTitle.contains(compareItem) || compareFullTitle.contains(compareItem)) {
                        match = true
                        break
                    }
                }
                if (!match) return false
            }

            return true
        }
    }
}
