/*
 * Tag2 is a stored category entity with a title, an optional parent tag, income and outcome flags,
 * an icon, budget visibility flags and a colour. Each property is backed by a delegate that is
 * given a companion PropertyKey, and that key reads the same property back from a Tag2. fullTitle
 * walks the parent chain, and displayTitle asks the owning context whether the title is shared.
 * findOrCreate searches the given context for a tag under any known correction title; if none is
 * found, it builds one in a separate context on the same repository, saves it and returns it as
 * loaded through the caller's context.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.NamePredicate2
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.UuidGenerator

class Tag2 : ManagedObject {
    constructor(
        context: ManagedObjectContext,
        objectId: ManagedObjectId,
    ) : super(context, objectId)

    /**
     * Each stored property is read and written through its delegate, which is keyed by the
     * matching companion accessor.
     */
    var title: String by PropertyDelegate(titleAccessor)

    /**
     * The parent is held through a one-to-one relationship delegate rather than a plain property
     * delegate.
     */
    var parent: Tag2? by OneToOneRelationship(parentAccessor)

    var isIncome: Boolean by PropertyDelegate(isIncomeAccessor)

    var isOutcome: Boolean by PropertyDelegate(isOutcomeAccessor)

    var icon: String? by PropertyDelegate(iconAccessor)

    var isVisibleInIncomeBudget: Boolean by PropertyDelegate(isVisibleInIncomeBudgetAccessor)

    var isVisibleInOutcomeBudget: Boolean by PropertyDelegate(isVisibleInOutcomeBudgetAccessor)

    var color: Long? by PropertyDelegate(colorAccessor)

    /**
     * The title is built recursively from the root down, so the parent chain must end in a tag
     * with no parent. For example, "Food" whose parent is "Home" (which has no parent) gives "Home
     * / Food".
     */
    val fullTitle: String
        get() = if (parent == null) title else parent!!.fullTitle + " / " + title

    // The full title is used only when another tag has the same title
    val displayTitle: String
        get() {
            // The title is read once, so the query and the returned value use the same string.
            val title = title
            // The request fetches only ids and stops at two rows, because two matches are enough
            // to show that the title is shared.
            val request = FetchRequest<Tag2>(
                predicate = NamePredicate2(names = listOf(title)),
                propertiesToFetch = setOf(ManagedObject.idKey),
                sortDescriptors = emptyList(),
                limit = 2,
                offset = 0,
            )
            return if (context.fetch(request).size >= 2) fullTitle else title
        }

    /**
     * After the base reset, every field is set back to a default: no icon, parent or colour,
     * outcome only, and visible only in the outcome budget. These writes go through the property
     * delegates.
     */
    override fun clearChanged() {
        super.clearChanged()
        icon = null
        parent = null
        isVisibleInIncomeBudget = false
        isVisibleInOutcomeBudget = true
        color = null
        isIncome = false
        isOutcome = true
    }

    companion object {
        /**
         * Each key casts the object to Tag2, so it may only be used with Tag2 instances.
         */
        val titleAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).title
        }
        val parentAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).parent
        }
        val isIncomeAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).isIncome
        }
        val isOutcomeAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).isOutcome
        }
        val iconAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).icon
        }
        val isVisibleInIncomeBudgetAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).isVisibleInIncomeBudget
        }
        val isVisibleInOutcomeBudgetAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).isVisibleInOutcomeBudget
        }
        val colorAccessor: PropertyKey = object : PropertyKey {
            override fun read(managedObject: ManagedObject): Any? = (managedObject as Tag2).color
        }

        // Known titles of the correction category in different languages.
        val correctionWords: Set<String> = setOf(
            "Коррекция",    // Russian
            "Correction",   // English
            "Коригування",  // Ukrainian
            "Ajuste",       // Spanish
            "Correção",     // Portuguese
            "Korekta",      // Polish
            "עריכה",        // Hebrew
        )

        /**
         * Returns the existing correction category, or creates one with [defaultTitle].
         * Looks up the known titles in all languages as well as [defaultTitle].
         */
        fun findOrCreate(context: ManagedObjectContext, user: User, defaultTitle: String): Tag2 {
            // The default title is added to the known titles, so a default such as "Fix" gives
            // eight names, while "Correction" leaves the set at seven.
            val allNames = correctionWords + defaultTitle
            // The request has a limit of one and no sort order, so when several tags match it is
            // not fixed which one is returned.
            val found = context.fetch(
                FetchRequest<Tag2>(
                    predicate = NamePredicate2(names = allNames),
                    propertiesToFetch = emptySet(),
                    sortDescriptors = emptyList(),
                    limit = 1,
                    offset = 0,
                ),
            )
            if (found.isNotEmpty()) return found.first()
            // The new tag is inserted and saved in its own context on the same repository, leaving
            // the caller's context untouched until the tag is loaded below.
            val childContext = ManagedObjectContext(context.repository)
            val created = childContext.insert(ManagedObjectId(Model.fromClass(Tag2::class), UuidGenerator.newUuid())) as Tag2
            created.title = defaultTitle
            created.isIncome = true
            created.isOutcome = true
            // A new correction tag counts as both income and outcome, unlike the defaults set in
            // clearChanged.
            created.icon = "8001_question"
            childContext.save()
            // The tag is loaded again by id through the caller's context, so the returned object
            // belongs to that context and not to the temporary one.
            return context.getObject(ManagedObjectId(Model.fromClass(Tag2::class), created.id)) as Tag2
        }
    }
}

// Another name under which the code imports this entity.
typealias Tag = Tag2
