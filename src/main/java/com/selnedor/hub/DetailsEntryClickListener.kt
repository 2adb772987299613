/*
 * Each click forwards the captured bottom sheet, activity, entry and clicked view to
 * MainActivity.detailsEntryClick, where the response is decided.
 */
package com.selnedor.hub

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DetailsEntryClickListener(val dialog: BottomSheetDialog, val activity: MainActivity, val entry: HubEntry) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.detailsEntryClick(dialog, activity, entry, view)
    }
}
