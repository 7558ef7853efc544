/*
 * Declares a managed object type with no properties of its own beyond the base object.
 */
package app.budget

import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId

class BudgetEntity(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId)
