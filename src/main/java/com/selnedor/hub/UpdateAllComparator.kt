package com.selnedor.hub

import java.util.Comparator

class UpdateAllComparator<T>(private val activity: MainActivity): Comparator<T> {
  /**
   * False sorts before true, so the entry for this app's own package goes last.
   */
  override fun compare(a: T, b: T): Int =
      compareValues((a as AppStatus).entry.pkg == activity.packageName, ((b as AppStatus).entry.pkg == activity.packageName))
}
