package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.valribex.paginator.compose.core.internal.BindLazyStaggeredGridScrollPreservation
import com.valribex.paginator.compose.core.internal.BindScrollInternal
import com.valribex.paginator.compose.core.internal.ScrollCallback
import com.valribex.paginator.compose.core.internal.ScrollSignal
import com.valribex.paginator.compose.core.internal.ScrollSignalReader
import com.valribex.paginator.cursor.prefetch.CursorPaginatorPrefetchController

// Staggered grids do not lay items out in index order, so scan for the min / max visible index.
private fun LazyStaggeredGridState.readScrollSignal(): ScrollSignal {
    val visibleItems = layoutInfo.visibleItemsInfo
    // An empty viewport reports -1 for both ends so callers can tell "nothing visible" apart from
    // index 0.
    if (visibleItems.isEmpty()) return ScrollSignal(firstVisibleRaw = -1, lastVisibleRaw = -1)
    // Start at the extremes so the first visible item always replaces both bounds; e.g. indices 7,
    // 3, 9 give first 3, last 9.
    var firstRaw = Int.MAX_VALUE
    var lastRaw = -1
    // Indexed loop avoids allocating an iterator on every scroll read.
    for (i in visibleItems.indices) {
        val idx = visibleItems[i].index
        if (idx < firstRaw) firstRaw = idx
        if (idx > lastRaw) lastRaw = idx
    }
    return ScrollSignal(firstVisibleRaw = firstRaw, lastVisibleRaw = lastRaw)
}

/**
 * Wires a [LazyStaggeredGridState] to this [CursorPaginatorPrefetchController], forwarding
 * the visible item range to [CursorPaginatorPrefetchController.onScroll].
 *
 * @param gridState Compose staggered-grid state to bind.
 * @param dataItemCount Number of data items shown in the grid, without headers / footers.
 * @param headerCount Number of header items placed on the grid BEFORE the data items.
 * @param footerCount Number of footer items placed on the grid AFTER the data items.
 * @param restartKey Extra key passed to the scroll binding.
 * @param scrollSampleMillis Sampling interval for scroll events. `0` (default) disables sampling.
 * @param preserveScroll When `true`, the grid's scroll position is preserved. Default `false`.
 * @param scrollKey Optional key for the preserved scroll position. Defaults to the controller
 *        itself.
 */
@Composable
public fun CursorPaginatorPrefetchController<*, *>.BindToLazyStaggeredGrid(
    gridState: LazyStaggeredGridState,
    dataItemCount: Int,
    headerCount: Int = 0,
    footerCount: Int = 0,
    restartKey: Any? = null,
    scrollSampleMillis: Long = 0L,
    preserveScroll: Boolean = false,
    scrollKey: String? = null,
) {
    // Keyed on the grid state so a new state gets a reader that reads from it, not from the old
    // one.
    val reader: ScrollSignalReader = remember(gridState) {
        ScrollSignalReader { gridState.readScrollSignal() }
    }
    // Keyed on the controller so the callback always forwards to the receiver currently bound.
    val onScroll: ScrollCallback = remember(this) {
        ScrollCallback { prefetchReached, firstVisibleUser, lastVisibleUser ->
            onScroll(
                prefetchReached = prefetchReached,
                firstVisibleUser = firstVisibleUser,
                lastVisibleUser = lastVisibleUser,
            )
        }
    }
    // Only the header count is passed here, so footer items do not shift the data range this
    // binding reports.
    BindScrollInternal(
        controller = this,
        state = gridState,
        dataItemCount = dataItemCount,
        headerCount = headerCount,
        reader = reader,
        onScroll = onScroll,
        restartKey = restartKey,
        scrollSampleMillis = scrollSampleMillis,
    )

    if (preserveScroll) {
        // Without an explicit key the controller itself scopes the saved position, so two grids
        // bound to one controller share it.
        val namespace = scrollKey ?: this
        BindLazyStaggeredGridScrollPreservation(
            gridState,
            namespace,
            scrollKey,
        )
    }
}
