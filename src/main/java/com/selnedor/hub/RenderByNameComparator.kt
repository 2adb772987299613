/*
 * Ranks AppStatus items by entry.name through compareValues, using the names' natural order.
 */
package com.selnedor.hub

import java.util.Comparator

class RenderByNameComparator : Comparator<AppStatus> {
  /**
   * Sorts by name ascending.
   */
  override fun compare(a: AppStatus, b: AppStatus): Int = compareValues(a.entry.name, b.entry.name)
}
