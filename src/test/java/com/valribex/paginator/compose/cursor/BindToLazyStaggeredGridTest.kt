/*
 * Tests the staggered-grid binding through the example's NumberGrid, and the mapping from raw
 * scroll signals to data indices on its own. setGrid remembers the paginator and controller
 * outside the shown toggle, so they outlive the grid. It also points state at whichever grid state
 * is current.
 */
package com.valribex.paginator.compose.cursor

import androidx.compose.foundation.lazy.staggeredgrid.*
import androidx.compose.runtime.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.valribex.paginator.compose.core.internal.*
import com.valribex.paginator.cursor.prefetch.CursorPaginatorPrefetchController
import com.valribex.paginator.example.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class BindToLazyStaggeredGridTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var state: LazyStaggeredGridState
    private var shown by mutableStateOf(true)

    /** The example's grid over 90 numbers, while [shown]. */
    private fun setGrid() = rule.setContent {
        val scope = rememberCoroutineScope()
        // remember keeps one paginator across recompositions, and loadNext starts the first page
        // of 30 at once.
        val paginator = remember { numbers(scope, 90).also { it.loadNext() } }
        val controller = remember { CursorPaginatorPrefetchController(paginator, 5) }
        // Each time the grid enters composition it gets a new state, and state is pointed at it.
        if (shown) NumberGrid(paginator, controller, rememberLazyStaggeredGridState().also { state = it })
    }.also { settle() }

    private fun settle() {
        // 500 ms is past the 300 ms each page load waits, so any started load completes.
        rule.mainClock.advanceTimeBy(500)
        rule.waitForIdle()
    }

    @Test
    fun scrollingToTheEndLoadsEachPageOnceUntilTheLast() {
        setGrid()
        // Five rounds outnumber the three pages of 90, so the later rounds find the last page in
        // and must load nothing.
        repeat(5) {
            rule.runOnIdle { state.requestScrollToItem(state.layoutInfo.totalItemsCount - 1) }
            rule.waitForIdle()
            // Again while the page loads, which must load it once.
            rule.runOnIdle { state.requestScrollToItem(state.firstVisibleItemIndex - 1) }
            settle()
        }
        // The header and each of the 90 numbers once.
        assertEquals(91, state.layoutInfo.totalItemsCount)
    }

    @Test
    fun aNewGridOpensWhereTheLastOneWasLeft() {
        setGrid()
        rule.runOnIdle { state.requestScrollToItem(20, 7) }
        rule.waitForIdle()
        val position = { state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset }
        val left = position()
        // Removing the grid drops its state, so the new one must reopen at the same index and
        // offset.
        shown = false
        rule.waitForIdle()
        shown = true
        rule.runOnIdle { assertEquals(left, position()) }
    }

    @Test
    fun signalsReachTheCallbackInDataIndicesOnlyWhileSomethingIsVisible() {
        // (-1, -1) is the nothing-visible case, so this first read must produce no call.
        var signal by mutableStateOf(ScrollSignal(-1, -1))
        val calls = mutableListOf<Triple<Boolean, Int, Int>>()
        rule.setContent {
            BindScrollInternal(Unit, Unit, 10, headerCount = 2, reader = { signal }, restartKey = null,
                onScroll = { reached, first, last -> calls += Triple(reached, first, last) }, scrollSampleMillis = 0)
        }
        // With 10 items and 2 headers, (3, 8) maps to 1..6, and (0, 11) clamps to 0..9 with the
        // end reached.
        for (next in listOf(ScrollSignal(3, 8), ScrollSignal(0, 11))) {
            rule.waitForIdle()
            signal = next
        }
        rule.waitForIdle()
        assertEquals(listOf(Triple(false, 1, 6), Triple(true, 0, 9)), calls)
    }
}
