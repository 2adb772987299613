/*
 * Arguments are swapped, so larger entry.published values sort first.
 */
package com.selnedor.hub

import java.util.Comparator

class RenderByPublishedComparator : Comparator<AppStatus> {
  override fun compare(a: AppStatus, b: AppStatus) = compareValues(b.entry.published, a.entry.published)
}
