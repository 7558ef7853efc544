/*
 * Base for suggestion candidates that sort by their score and then by tie-breakers; subclasses
 * supply both ranks.
 */
package app.suggest

abstract class ScoredItem(
        open val id: String,
        private var primaryRank: Int,
        private var secondaryRank: Int,
        open var distance: Int,
        open var score: Double
) : Comparable<ScoredItem> {

    // Orders by score, then a non-zero primary rank, then smaller distance, then secondary rank
    override fun compareTo(other: ScoredItem): Int {
        if (score > other.score) return 1 else if (score < other.score) return -1

        // A zero primary rank beats a positive one. For example, at equal scores, primary 0 versus
        // 3 makes this item greater.
        if (getPrimaryRank() == 0 && other.getPrimaryRank() > 0) return 1 else if (getPrimaryRank() > 0 && other.getPrimaryRank() == 0) return -1

        // A smaller distance makes this item greater.
        if (other.distance > distance) return 1 else if (other.distance < distance) return -1

        if (getSecondaryRank() > other.getSecondaryRank()) return 1 else if (getSecondaryRank() < other.getSecondaryRank()) return -1

        return 0
    }

    abstract fun getPrimaryRank(): Int

    abstract fun getSecondaryRank(): Int
}
