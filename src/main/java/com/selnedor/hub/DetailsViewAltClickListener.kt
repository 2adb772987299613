package com.selnedor.hub

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Mirrors DetailsViewClickListener but routes to detailsViewClickChanges; swapping the two changes
 * which handler runs.
 */
internal class DetailsViewAltClickListener(val dialog: BottomSheetDialog, val textView: TextView, val activity: MainActivity, val entry: HubEntry) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.detailsViewClickChanges(dialog, textView, activity, entry, view)
    }
}
