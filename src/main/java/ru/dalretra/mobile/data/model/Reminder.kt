/*
 * A MoneyObject subtype that adds no members of its own.
 */
package ru.dalretra.mobile.data.model

class Reminder(context: ManagedObjectContext, objectId: ManagedObjectId) : MoneyObject(context, objectId)
