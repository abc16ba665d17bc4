/*
 * Builds a sample paginated grid. numbers yields a CursorPaginator whose pages are runs of
 * consecutive numbers. NumberGrid shows what is loaded under a header and hands the grid state to
 * the prefetch controller. main opens a desktop window over 300 numbers.
 */
package com.valribex.paginator.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.*
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.*
import com.valribex.paginator.compose.cursor.BindToLazyStaggeredGrid
import com.valribex.paginator.cursor.*
import com.valribex.paginator.cursor.prefetch.CursorPaginatorPrefetchController
import kotlinx.coroutines.*

/** Pages of 30 of the numbers below [total], each after a short delay. */
fun numbers(scope: CoroutineScope, total: Int) = CursorPaginator<Int, Int>(scope) { cursor ->
    delay(300)
    // A null cursor starts at 0. For example, with total 90, cursor 60 gives 60 until 90 and a
    // null next cursor, which marks the last page.
    val end = minOf((cursor ?: 0) + 30, total)
    CursorPage(((cursor ?: 0) until end).toList(), end.takeIf { it < total })
}

/** The loaded numbers as tiles under one header, bound to [controller], keeping its position. */
@Composable
fun NumberGrid(
    paginator: CursorPaginator<Int, Int>,
    controller: CursorPaginatorPrefetchController<Int, Int>,
    state: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
) {
    val items by paginator.items.collectAsState()
    LazyVerticalStaggeredGrid(StaggeredGridCells.Fixed(4), state = state) {
        item(span = StaggeredGridItemSpan.FullLine) { BasicText("${items.size} loaded") }
        items(items) {
            // Heights cycle through 60, 100 and 140 dp by it % 3, so the columns stagger.
            BasicText("$it", Modifier.height((60 + it % 3 * 40).dp).background(Color.hsv(it * 37f % 360, 0.4f, 0.95f)))
        }
    }
    // headerCount = 1 counts the single full-line header item above the numbers.
    controller.BindToLazyStaggeredGrid(state, items.size, headerCount = 1, preserveScroll = true)
}

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Paginator example") {
        val scope = rememberCoroutineScope()
        val paginator = remember { numbers(scope, 300).also { it.loadNext() } }
        // With distance 6 and 30 numbers loaded, the next page starts once index 23 is visible.
        val controller = remember { CursorPaginatorPrefetchController(paginator, prefetchDistance = 6) }
        NumberGrid(paginator, controller)
    }
}
