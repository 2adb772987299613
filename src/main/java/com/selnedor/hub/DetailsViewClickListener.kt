package com.selnedor.hub

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Has the same fields as DetailsViewAltClickListener but routes to detailsViewClickMore; swapping
 * them changes behaviour.
 */
internal class DetailsViewClickListener(val dialog: BottomSheetDialog, val textView: TextView, val activity: MainActivity, val entry: HubEntry) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.detailsViewClickMore(dialog, textView, activity, entry, view)
    }
}
