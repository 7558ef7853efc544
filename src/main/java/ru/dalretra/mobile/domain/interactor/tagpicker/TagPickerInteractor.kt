package ru.dalretra.mobile.domain.interactor.tagpicker

import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import app.suggest.Suggester
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction

/**
 * Loads the user's tags into a [TagPickerCache] (top-level tags as groups, their children under
 * them) and keeps the selection there. A change posted on the event bus tells the output to load
 * again.
 */
class TagPickerInteractor(
    private val repository: Repository,
    private val suggestService: Suggester,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
) : TagPickerInteractorInput, EventListener {

    var output: TagPickerInteractorOutput? = null

    private val cache = TagPickerCache()
    private var allTags: List<TagPickerItem.Tag> = emptyList()

    init {
        eventBus.subscribe(this)
    }

    override suspend fun onEvent(event: TimelineChange) {
        output?.onTagsChanged()
    }

    override suspend fun loadTransactionTags(transactionIds: List<String>): TagPickerCache.Updates =
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val ids = transactionIds.toSet()
            // The tags that any of the transactions carries are selected.
            val tagIds = context.fetch(FetchRequest(Transaction::class))
                .filter { it.id in ids }
                .flatMap { transaction -> transaction.tag.orEmpty().map { it.id } }
                .distinct()
            fill(context, tagIds, showIncome = true, showOutcome = true)
        }

    override suspend fun loadTags(selectedIds: List<String>, showIncome: Boolean, showOutcome: Boolean): TagPickerCache.Updates =
        withContext(backgroundContext) {
            fill(ManagedObjectContext(repository), selectedIds, showIncome, showOutcome)
        }

    private fun fill(context: ManagedObjectContext, selectedIds: List<String>, showIncome: Boolean, showOutcome: Boolean): TagPickerCache.Updates {
        val tags = context.fetch(FetchRequest(Tag2::class))
            .filter { showIncome && it.isIncome || showOutcome && it.isOutcome }
        val selected = selectedIds.toSet()
        val items = tags.map { tag ->
            TagPickerItem.Tag(
                id = tag.id,
                title = tag.title,
                icon = tag.icon,
                color = tag.color,
                parent = tag.parent?.id,
                selected = tag.id in selected,
                isParent = tag.parent == null,
            )
        }
        // null holds the top-level tags; each group id holds the group itself and its children.
        val byGroup = LinkedHashMap<String?, MutableMap<String, TagPickerItem.Tag>>()
        val topLevel = items.filter { it.parent == null }.sortedBy { it.title }
        byGroup[null] = topLevel.associateByTo(LinkedHashMap()) { it.id }
        topLevel.forEach { byGroup[it.id] = linkedMapOf(it.id to it) }
        items.filter { it.parent != null }.forEach { child -> byGroup[child.parent]?.put(child.id, child) }
        allTags = items
        cache.setTags(byGroup)
        cache.setShortList(items.filter { it.selected })
        return TagPickerCache.Updates(shortList = cache.getShortList(), fullList = cache.buildFullList())
    }

    override fun toggleTag(tag: TagPickerItem.Tag): TagPickerCache.Updates = cache.toggleTag(tag)

    override fun toggleTag(tag: TagPickerItem.TagGroup): TagPickerCache.Updates =
        if (tag.selected) cache.deselectTag(tag) else cache.selectTag(tag)

    override fun selectTag(tag: TagPickerItem.TagGroup): TagPickerCache.Updates = cache.selectTag(tag)

    override fun applyTagSelection(tag: TagPickerItem.Tag): TagPickerCache.Updates = cache.applyTagSelection(tag)

    override fun search(text: String): List<TagPickerItem.Tag> =
        allTags.filter { it.title?.contains(text.trim(), ignoreCase = true) == true }

    override fun getSelectedTags(): List<TagPickerItem.Tag> = cache.getSelectedTags()

    override fun dispose() {
        eventBus.unsubscribe(this)
    }
}
