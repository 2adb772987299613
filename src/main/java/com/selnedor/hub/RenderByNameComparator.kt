package com.selnedor.hub

import java.util.Comparator

class RenderByNameComparator<T> : Comparator<T> {
  /**
   * Sorts by name ascending. Elements that are not AppStatus throw ClassCastException.
   */
  override fun compare(a: T, b: T): Int = compareValues((a as AppStatus).entry.name, ((b as AppStatus).entry.name))
}
