package ru.dalretra.mobile.domain.model.entity

import app.budget.Instrument2
import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The user of the app and the family members that share its data; its keys name the columns of
 * the user table.
 */
class User(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
    var login: String? by PropertyDelegate(loginKey)
    var currency: Instrument2 by OneToOneRelationship(currencyKey)
    var paidTill: PlatformDate? by PropertyDelegate(paidTillKey)
    var parent: User? by OneToOneRelationship(parentKey)
    var subscription: String? by PropertyDelegate(subscriptionKey)
    var email: String? by PropertyDelegate(emailKey)
    var created: PlatformDate? by PropertyDelegate(createdKey)
    var deactivationDate: PlatformDate? by PropertyDelegate(deactivationDateKey)
    var monthStartDay: Int by PropertyDelegate(monthStartDayKey)
    var isForecastEnabled: Boolean by PropertyDelegate(isForecastEnabledKey)
    var planBalanceMode: SmartBudgetBalanceMode by PropertyDelegate(planBalanceModeKey)
    var planSettings: Set<PlanSetting> by PropertyDelegate(planSettingsKey)

    /**
     * A fresh user starts unpaid, with no parent, and months begin on day 1.
     */
    override fun clearChanged() {
        super.clearChanged()
        login = null
        paidTill = null
        parent = null
        subscription = null
        email = null
        created = null
        monthStartDay = 1
        isForecastEnabled = true
        planBalanceMode = SmartBudgetBalanceMode.BALANCE
        planSettings = emptySet()
    }

    val isPaid: Boolean
        get() = paidTill?.let { it >= PlatformDate() } ?: false

    /** The name the screens show: the login; users signed in with Google or Apple have none. */
    val name: String? get() = login

    fun hasEternalSubscription(): Boolean {
        if (subscription?.contains("10yearssubscription") == true) return true
        // paid for more than five years ahead
        return paidTill?.let { it.timeMillis - System.currentTimeMillis() > 5L * 365 * 24 * 3600 * 1000 } ?: false
    }

    companion object {
        val loginKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).login }
        val currencyKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).currency }
        val paidTillKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).paidTill }
        val parentKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).parent }
        val subscriptionKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).subscription }
        val emailKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).email }
        val createdKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).created }
        val deactivationDateKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).deactivationDate }
        val monthStartDayKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).monthStartDay }
        val isForecastEnabledKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).isForecastEnabled }
        val planBalanceModeKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).planBalanceMode }
        val planSettingsKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as User).planSettings }

        /** Names what the user row holds outside the model (its countryCode): no column maps to it and the model keeps no value. */
        val nonPersistedKey: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = null }
    }
}
