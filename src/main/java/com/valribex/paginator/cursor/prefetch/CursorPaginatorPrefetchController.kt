package com.valribex.paginator.cursor.prefetch

import com.valribex.paginator.cursor.CursorPaginator

/** Has [paginator] load its next page when the user scrolls within [prefetchDistance] of the end. */
public class CursorPaginatorPrefetchController<K : Any, T>(
    private val paginator: CursorPaginator<K, T>,
    private val prefetchDistance: Int,
) {
    /** Takes the visible range in data-item indices; [prefetchReached]: the last is in view. */
    public fun onScroll(prefetchReached: Boolean, firstVisibleUser: Int, lastVisibleUser: Int) {
        // With 30 items and distance 5, this fires once index 24 is visible. loadNext drops any
        // repeats while a page is in flight.
        if (prefetchReached || lastVisibleUser >= paginator.items.value.size - 1 - prefetchDistance) {
            paginator.loadNext()
        }
    }
}
