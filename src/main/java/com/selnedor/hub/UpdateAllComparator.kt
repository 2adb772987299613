/*
 * False orders before true, so entries for the activity's own package sort last.
 */
package com.selnedor.hub

import java.util.Comparator

class UpdateAllComparator(private val activity: MainActivity): Comparator<AppStatus> {
  override fun compare(a: AppStatus, b: AppStatus): Int =
      compareValues(a.entry.pkg == activity.packageName, b.entry.pkg == activity.packageName)
}
