/*
 * Declares an account query returning an RxJava Single, plus a helper that emulates default
 * arguments: each set bit in mask nulls one argument, and a non-null marker is rejected.
 */
package app.search;

import io.reactivex.Single;

public interface AccountFinder {
    Single findAll(String query, String[] args, String customSql, Integer includeHidden);

    abstract class FindAllDefaults {
        public static Single findAllWithDefaults(AccountFinder finder, String query, String[] args,
                                              String customSql, Integer includeHidden, int mask, Object marker) {
            if (marker != null) throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: findAll");
            // Example: mask 5 sets bits 1 and 4, so query and customSql become null while args and
            // includeHidden pass through.
            return finder.findAll(
                (mask & 1) != 0 ? null : query,
                (mask & 2) != 0 ? null : args,
                (mask & 4) != 0 ? null : customSql,
                (mask & 8) != 0 ? null : includeHidden);
        }
    }
}
