package filters;

/**
 * Chooses which plugins a batch scrape runs: only those it matches are scraped.
 */
public interface TagFilter {
    boolean matches(Object plugin);
}
