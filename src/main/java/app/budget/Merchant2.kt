package app.budget

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId

/**
 * A managed object whose only property is its title.
 */
class Merchant2(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    companion object {
        /**
         * The key reads the delegated title, so the key and the property share one value.
         */
        private val titleProperty = object : PropertyKey<Merchant2, String>() {
            override fun get(receiver: Merchant2): String {
                return receiver.title
            }
        }

        fun getTitleProperty(): PropertyKey<Merchant2, String> {
            return titleProperty
        }
    }

    var title: String by PropertyDelegate(titleProperty)
}
