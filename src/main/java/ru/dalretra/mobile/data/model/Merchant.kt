/*
 * Defines the merchant managed object with a delegated title and a filter that keeps merchants
 * passing the base checks and, when titles are given, matching one of them after normalization.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.TextNormalizer

public class Merchant(
    context: ManagedObjectContext,
    objectId: ManagedObjectId
) : ManagedObject(context, objectId) {

    public var title: String by Property()

    public class Filter : ManagedObject.Filter<Merchant>() {
        public var title: Set<String> = LinkedHashSet()
        // When true, a title must equal the normalized merchant title; when false, it only has to
        // occur inside it.
        public var strictTitle: Boolean = true

        override fun test(managedObject: Merchant): Boolean {
            if (!super.test(managedObject)) {
                return false
            }

            // An empty title set skips this check, so any merchant passing the base filter is
            // accepted.
            if (this.title.isNotEmpty()) {
                val comparableTitle = TextNormalizer.normalize(managedObject.title)

                val predicate: (String) -> Boolean = if (strictTitle) {
                    { comparableTitle == TextNormalizer.normalize(it) }
                } else {
                    { comparableTitle.contains(TextNormalizer.normalize(it)) }
                }

                if (this.title.find(predicate) == null) {
                    return false
                }
            }

            return true
        }
    }
}
