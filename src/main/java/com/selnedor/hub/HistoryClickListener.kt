/*
 * Each click passes the activity, the bottom sheet it was built with and the clicked view to
 * MainActivity.showHistoryItemClick.
 */
package com.selnedor.hub

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class HistoryClickListener(val activity: MainActivity, val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.showHistoryItemClick(activity, dialog, view)
    }
}
