package ru.dalretra.mobile.domain.interactor.tagpicker

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem.Tag
import tableview.IndexPath

class TagPickerCacheTest {
    @Test
    fun childPickedAfterItsGroupTagTakesTheGroupTagsRow() {
        val own = Tag("food", "Food")
        val child = Tag("cafe", "Cafe", parent = "food")
        val cache = TagPickerCache()
        cache.setTags(mapOf(null to mapOf("food" to own), "food" to mapOf("food" to own, "cafe" to child)))
        cache.toggleTag(own)
        val updates = cache.toggleTag(child)
        assertEquals(listOf("cafe"), updates.shortList!!.map { it.id })
        // Deletions are at the old rows, insertions at the new ones: the one-row list gets row 0.
        assertEquals(listOf(IndexPath(0, 0)), updates.shortListBatch!!.inserted)
    }
}
