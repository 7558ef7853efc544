package details

import ru.dalretra.android.support.SessionCache

/**
 * Key of a budget row that belongs to a tag: the tag's id, and its title as the session knows it.
 */
class TagKey(val id: String) {
    val title: String?
        get() = SessionCache.getTagById(id)?.title
}
