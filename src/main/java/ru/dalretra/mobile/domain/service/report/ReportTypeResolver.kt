/*
 * Steps a report node type one level up: a flat tag gains its subcategories, a tag with them moves
 * to its parent, other cases reach Total, and Total yields null.
 */
package ru.dalretra.mobile.domain.service.report

import ru.dalretra.mobile.domain.model.entity.Tag

fun ReportNode.Type.resolveType(
    tags: Map<String, Tag>
): ReportNode.Type? {
    if (this is ReportNode.Type.Total) {
        return null
    }
    if (this !is ReportNode.Type.Tag) {
        return ReportNode.Type.Total
    }
    if (isWithSubcategories == false) {
        return ReportNode.Type.Tag(tagId, true)
    }
    if (tagId != null) {
        val tag = tags[tagId]
        if (tag?.parent != null) {
            return ReportNode.Type.Tag(tags[tagId]!!.parent!!.id, true)
        }
    }

    return ReportNode.Type.Total
}
