/*
 * Lists the root tags that a given tag may be nested under, as picker groups with the current
 * parent marked. The suspend call switches to the background context. It fetches every Tag2
 * through a fresh ManagedObjectContext, sorted by parent and then by title. It then filters the
 * tags and maps the rest to picker groups.
 */
package ru.dalretra.mobile.domain.interactor.parenttagpicker

import delegates.weak as propertyDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Tag2

class ParentTagPickerInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext
) : ParentTagPickerInteractor2 {

    private var output: ParentTagPickerInteractorOutput? by propertyDelegate()

    override suspend fun loadParentTags(childTag: ChildTag): List<TagPickerItem.TagGroup> = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        val request = FetchRequest<Tag2>(
            sortDescriptors = listOf(
                SortDescriptor(Tag2.parentAccessor, ascending = true),
                SortDescriptor(Tag2.titleAccessor, ascending = true)
            )
        )
        // Keeps tags other than the child itself that have no parent and share the income or
        // outcome flag with the child, so an income-only tag never qualifies for an outcome-only
        // child.
        context.fetch(request)
            .filter { tag ->
                tag.id != childTag.id && tag.parent == null && (
                    tag.isIncome && childTag.isIncome ||
                    tag.isOutcome && childTag.isOutcome
                )
            }
            .map { tag ->
                TagPickerItem.TagGroup(
                    id = tag.id,
                    title = tag.title,
                    icon = tag.icon,
                    color = tag.color,
                    selected = tag.id == childTag.parent,
                    false,
                    true,
                    0
                )
            }
    }
}
