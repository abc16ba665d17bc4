package com.valribex.paginator.compose.core.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.sample

/** Raw lazy-layout indices, headers included; `-1, -1` when nothing is visible. */
internal data class ScrollSignal(val firstVisibleRaw: Int, val lastVisibleRaw: Int)

/** Reads the current [ScrollSignal] of a lazy layout. */
internal fun interface ScrollSignalReader {
    fun read(): ScrollSignal
}

/** Takes the visible range in data-item indices. */
internal fun interface ScrollCallback {
    fun onScroll(prefetchReached: Boolean, firstVisibleUser: Int, lastVisibleUser: Int)
}

/** Forwards [reader]'s signals to [onScroll] as clamped data indices, unless none is visible. */
@OptIn(FlowPreview::class)
@Composable
internal fun BindScrollInternal(
    controller: Any,
    state: Any,
    dataItemCount: Int,
    headerCount: Int,
    reader: ScrollSignalReader,
    onScroll: ScrollCallback,
    restartKey: Any?,
    scrollSampleMillis: Long,
) {
    // Restarts when either count changes, because the collector below uses the values captured at
    // launch.
    LaunchedEffect(controller, state, dataItemCount, headerCount, restartKey, scrollSampleMillis) {
        // snapshotFlow emits only when the signal differs by equality, so an unchanged range never
        // reaches the callback twice in a row.
        val signals = snapshotFlow { reader.read() }
        (if (scrollSampleMillis > 0) signals.sample(scrollSampleMillis) else signals).collect {
            // Besides skipping empty views, this keeps lastData at 0 or above, which coerceIn
            // needs for a valid range.
            if (it.lastVisibleRaw < 0 || dataItemCount <= 0) return@collect
            val lastData = dataItemCount - 1
            // With 2 headers and 10 items, raw (0, 11) gives first 0 after clamping, last 9, and
            // reached true.
            onScroll.onScroll(
                prefetchReached = it.lastVisibleRaw - headerCount >= lastData,
                firstVisibleUser = (it.firstVisibleRaw - headerCount).coerceIn(0, lastData),
                lastVisibleUser = (it.lastVisibleRaw - headerCount).coerceIn(0, lastData),
            )
        }
    }
}
