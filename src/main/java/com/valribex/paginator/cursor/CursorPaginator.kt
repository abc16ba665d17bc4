package com.valribex.paginator.cursor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** One page; a `null` [nextCursor] marks the last. */
public class CursorPage<K : Any, T>(public val items: List<T>, public val nextCursor: K?)

/** Loads pages in [scope], each from the cursor the page before gave. */
public class CursorPaginator<K : Any, T>(
    private val scope: CoroutineScope,
    private val loadPage: suspend (cursor: K?) -> CursorPage<K, T>,
) {
    private val loaded = MutableStateFlow<List<T>>(emptyList())
    /**
     * A null cursor asks loadPage for the first page.
     */
    private var cursor: K? = null
    private var lastLoaded = false
    private var loading: Job? = null

    /** Every item loaded so far, in page order. */
    public val items: StateFlow<List<T>> get() = loaded

    /** Starts loading the next page, unless one is loading or the last is in. */
    public fun loadNext() {
        // A call made while a page loads is dropped, not queued.
        if (lastLoaded || loading?.isActive == true) return
        loading = scope.launch {
            val page = loadPage(cursor)
            // If loadPage throws, items and cursor stay as they were, so the next call retries the
            // same cursor.
            loaded.value += page.items
            cursor = page.nextCursor
            // Once set, every later loadNext returns at once.
            lastLoaded = cursor == null
        }
    }
}
