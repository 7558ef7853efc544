package delegates

import ru.dalretra.mobile.domain.model.ManagedObject

/**
 * Names one property of a [ManagedObject] and reads its value, for [PropertyDelegate] and fetches.
 */
interface PropertyKey {
    fun read(managedObject: ManagedObject): Any?
}
