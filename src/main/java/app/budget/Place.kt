/*
 * Holds a place's title, optional country and optional full title as managed-object properties,
 * each read and written through PropertyDelegate with a PropertyKey from the companion object.
 */
package app.budget

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId

class Place(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
	var title: String by PropertyDelegate(titleAccessor)
	var country: String? by PropertyDelegate(countryAccessor)
	var fullTitle: String? by PropertyDelegate(fullTitleAccessor)

	companion object {
		// Each key reads the matching property after casting to Place, so passing any other
		// managed object throws ClassCastException.
		val titleAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Place).title }
		val countryAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Place).country }
		val fullTitleAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Place).fullTitle }
	}
}
