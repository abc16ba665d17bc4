package com.valribex.paginator.compose.core.internal

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

// Outlives the grids, so one bound again under the same key finds its position.
private val savedPositions = HashMap<Pair<Any, String?>, Pair<Int, Int>>()

/** Scrolls [state] to the position saved under ([namespace], [scrollKey]); saves it on dispose. */
@Composable
internal fun BindLazyStaggeredGridScrollPreservation(
    state: LazyStaggeredGridState,
    namespace: Any,
    scrollKey: String?,
) {
    // Keyed on all three, so a changed key first saves under the old pair in onDispose, then
    // restores from the new one.
    DisposableEffect(state, namespace, scrollKey) {
        val key = namespace to scrollKey
        savedPositions[key]?.let { (index, offset) -> state.requestScrollToItem(index, offset) }
        onDispose {
            // Overwrites any earlier entry, so the grid disposed last under a key decides where
            // the next one opens.
            savedPositions[key] = state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset
        }
    }
}
