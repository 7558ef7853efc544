/*
 * Models a merchant as a managed object with a single title property. The title is stored through
 * PropertyDelegate keyed by titleProperty, whose read casts to Merchant2 and returns title, and
 * getTitleProperty exposes that key.
 */
package app.budget

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId

class Merchant2(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    companion object {
        private val titleProperty: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? {
                return (managedObject as Merchant2).title
            }
        }

        fun getTitleProperty(): PropertyKey {
            return titleProperty
        }
    }

    var title: String by PropertyDelegate(titleProperty)
}
