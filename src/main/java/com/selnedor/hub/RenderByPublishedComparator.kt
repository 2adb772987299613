package com.selnedor.hub

import java.util.Comparator

class RenderByPublishedComparator<T> : Comparator<T> {
  /**
   * Arguments are swapped, so the newest published entries come first.
   */
  override fun compare(a: T, b: T) = compareValues((b as AppStatus).entry.published, (a as AppStatus).entry.published)
}
