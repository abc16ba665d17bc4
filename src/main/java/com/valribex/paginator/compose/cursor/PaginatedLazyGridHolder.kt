package com.valribex.paginator.compose.cursor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf

/**
 * Composition-stable container holding a controller together with observable header / footer
 * item counts for a lazy grid.
 */
@Stable
public class PaginatedLazyGridHolder<C : Any>(
    public val controller: C,
) {
  /**
   * Internal mutable state lets the binding code update the count while callers only read it;
   * starts at 0 until set.
   */
  internal val headerCountState: MutableIntState = mutableIntStateOf(0)
  internal val footerCountState: MutableIntState = mutableIntStateOf(0)

  /**
   * Reading through the state makes composables that use this recompose when the count changes.
   */
  public val headerCount: Int get() = headerCountState.intValue
  public val footerCount: Int get() = footerCountState.intValue
}
