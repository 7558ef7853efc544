package ru.dalretra.mobile.domain.model

import domain.api.ProlongResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.NamePredicate2
import ru.dalretra.mobile.platform.PlatformDate

/** Fetching and saving categories through the model: the context, its requests and its store. */
class ManagedObjectContextTest {
    // A store of category titles by id, filled and read through the context as a repository is.
    private class TitleStore : Repository {
        val titles = mutableMapOf<String, String>()

        @Suppress("UNCHECKED_CAST")
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> =
            titles.keys.map { context.getObject(ManagedObjectId(Model.TAG, it)) as T }
                .filter { fetchRequest.predicate?.matches(it) != false }

        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = fetch(fetchRequest, context).size

        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?): Boolean {
            (managedObject as Tag2).title = titles[managedObject.id] ?: return false
            managedObject.changed = null
            return true
        }

        override fun fetchUser(context: ManagedObjectContext): User = throw UnsupportedOperationException()

        override fun loadUserData(): String? = null
        override fun loadPaidTill(prolong: ProlongResponseBody): PlatformDate? = null
        override fun save(context: ManagedObjectContext) {
            (context.inserted + context.updated).forEach { titles[it.id] = (it as Tag2).title }
            context.deleted.forEach { titles.remove(it.id) }
        }
    }

    private val store = TitleStore()

    private fun ManagedObjectContext.insertTag(id: String, title: String) =
        (insert(ManagedObjectId(Model.TAG, id)) as Tag2).also { it.title = title }

    private fun titles(context: ManagedObjectContext, vararg names: String, ascending: Boolean = true, limit: Int = 0) =
        context.fetch(FetchRequest<Tag2>(NamePredicate2(names = names.toList()), setOf(), listOf(SortDescriptor(Tag2.titleAccessor, ascending)), limit))
            .map { it.title }

    @Test
    fun unsavedObjectsAreFetchedByThePredicateInSortOrderUpToTheLimit() {
        val context = ManagedObjectContext(store)
        store.titles["1"] = "Rent"
        context.insertTag("2", "Food")
        context.insertTag("3", "Car")
        context.insertTag("4", "Gifts")
        assertEquals(listOf("Car", "Food", "Rent"), titles(context, "rent", "food", "car"))
        assertEquals(listOf("Rent", "Food"), titles(context, "rent", "food", "car", ascending = false, limit = 2))
        assertEquals(4, context.count(FetchRequest<Tag2>()))
    }

    @Test
    fun savedChangesAreReadBackInAnotherContext() {
        val first = ManagedObjectContext(store)
        first.insertTag("1", "Food")
        first.save()
        assertTrue(first.inserted.isEmpty())

        val second = ManagedObjectContext(store)
        val tag = second.fetch(FetchRequest<Tag2>(NamePredicate2(names = listOf("food")))).single()
        assertFalse(tag.isInserted)
        tag.title = "Groceries"
        assertEquals(setOf(tag), second.updated)
        second.save()

        assertEquals(listOf("Groceries"), titles(ManagedObjectContext(store), "groceries"))
        assertEquals(listOf<String>(), titles(ManagedObjectContext(store), "food"))
    }

    @Test
    fun deletingForgetsAnUnsavedObjectAndRemovesASavedOneOnSave() {
        val context = ManagedObjectContext(store)
        val unsaved = context.insertTag("1", "Food")
        context.delete(unsaved)
        assertTrue(context.inserted.isEmpty() && context.deleted.isEmpty())

        store.titles["2"] = "Rent"
        val saved = context.fetch(FetchRequest<Tag2>()).single()
        context.delete(saved)
        context.save()
        assertTrue(store.titles.isEmpty())
    }

    @Test
    fun theCorrectionCategoryIsFoundInAnyLanguageOrCreatedOnce() {
        store.titles["1"] = "Коррекция"
        assertEquals("1", Tag2.findOrCreate(ManagedObjectContext(store), me(), "Correction").id)

        store.titles.clear()
        val created = Tag2.findOrCreate(ManagedObjectContext(store), me(), "Ajuste")
        assertEquals("Ajuste", created.title)
        assertEquals(created.id, Tag2.findOrCreate(ManagedObjectContext(store), me(), "Ajuste").id)
        assertEquals(1, store.titles.size)
    }

    private fun me() = ManagedObjectContext(store).insert(ManagedObjectId(Model.USER, "me")) as User
}
