/*
 * Turns a tag, or one of two fixed pseudo-groups, into a report grouping key that carries a title,
 * icon, budget flags, visibility flags and parent info. The copy constructor takes fields from
 * another group. The id constructor either sets the transfer title or looks the id up in
 * SessionCache, and the Tag constructor reads a tag directly; both of these hand the tag to
 * mergeTag. mergeTag fills every field from the tag or, when the tag is null, builds a no-category
 * group whose budget flags come from preferences. Equality and hashing use only the id, so groups
 * built by different constructors from the same tag match in maps and sets.
 */
package ru.dalretra.android.suggest.report.tagreport;

import androidx.annotation.Nullable;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.suggest.report.Group;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;

public class TagGroup extends Group {
    /**
     * Preference keys for the budget flags of the no-category group built in mergeTag; an unset
     * key reads as true.
     */
    public static final String NO_TAG_BUDGET_INCOME_KEY = "NoTagBudgetIncome";
    public static final String NO_TAG_BUDGET_OUTCOME_KEY = "NoTagBudgetOutcome";
    /**
     * When the tag leaves these unset they read as true, while unset budget flags read as false.
     */
    public boolean showIncome;
    public boolean showOutcome;
    /**
     * Null when the tag has no parent, and also after the transfer-id or copy paths.
     */
    public String parentId;
    public String parentTitle;

    private TagGroup() {
    }

    /**
     * The subclass fields are copied only when the source is a TagGroup; a plain Group leaves them
     * false and null.
     */
    public TagGroup(Group o) {
        super(o);
        if (o instanceof TagGroup) {
            TagGroup group = (TagGroup) o;
            showIncome = group.showIncome;
            showOutcome = group.showOutcome;
            parentId = group.parentId;
            parentTitle = group.parentTitle;
        }
    }

    public TagGroup(@Nullable String id) {
        if (id == null) {
            // A null id is swapped for a fixed id, which then goes through the cache lookup in the
            // default branch.
            id = "00000000-0000-0000-0000-000000000000";
        }
        this.id = id;

        switch (id) {
            // This id gets only the transfer-filter title; mergeTag is skipped, so the icon, the
            // flags and the parent fields keep their defaults.
            case "00000000-0000-0000-0000-000000000001":
                title = ZenUtils.getString(R.string.filter_transfer);
                break;

            default:
                // An id missing from the cache yields a null tag, and mergeTag then overwrites the
                // id with its fixed fallback id, so every unknown id ends up equal to every other.
                Tag tag = SessionCache.getTagById(id);
                mergeTag(tag);
                break;
        }
    }

    public TagGroup(Tag tag) {
        mergeTag(tag);
    }

    private void mergeTag(Tag tag) {
        if (tag != null) {
            id = tag.id;
            icon = tag.icon;
            title = tag.title;
            // A null Boolean counts as false for budget flags but as true for show flags (see 64).
            budgetIncome = tag.budgetIncome != null && tag.budgetIncome;
            budgetOutcome = tag.budgetOutcome != null && tag.budgetOutcome;
            showIncome = tag.showIncome == null || tag.showIncome;
            showOutcome = tag.showOutcome == null || tag.showOutcome;
            parentId = tag.getParent() != null ? tag.getParent().id : null;
            parentTitle = tag.getParent() != null ? tag.getParent().title : null;
        } else {
            id = "00000000-0000-0000-0000-000000000000";
            title = ZenUtils.getString(R.string.tag_noCategory);
            showIncome = true;
            showOutcome = true;
            // Budget flags for the no-category group are user settings and default to true.
            budgetIncome = DalreTra.getPreferences().getBoolean(NO_TAG_BUDGET_INCOME_KEY, true);
            budgetOutcome = DalreTra.getPreferences().getBoolean(NO_TAG_BUDGET_OUTCOME_KEY, true);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object another) {
        // Only another TagGroup can be equal, so a plain Group with the same id is not.
        return another instanceof TagGroup && ZenUtils.objectEqual(id, ((TagGroup) another).id);
    }

    @Override
    public String toString() {
        return title;
    }
}
