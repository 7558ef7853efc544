package app.budget

import app.property.MutableProperty
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId

/**
 * Only title is non-null; country and fullTitle may be absent.
 */
class Place(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
	var title: String by MutableProperty(titleAccessor)
	var country: String? by MutableProperty(countryAccessor)
	var fullTitle: String? by MutableProperty(fullTitleAccessor)

	/**
	 * The keys identify each property for MutableProperty, so each must read the field it names.
	 */
	companion object {
		val titleAccessor = PropertyKey { t: Place -> t.title }
		val countryAccessor = PropertyKey { t: Place -> t.country }
		val fullTitleAccessor = PropertyKey { t: Place -> t.fullTitle }
	}
}
