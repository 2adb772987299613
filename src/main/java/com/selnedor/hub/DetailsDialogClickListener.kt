/*
 * Each click passes the captured bottom sheet, the stored function and the clicked view to
 * MainActivity.detailsDialogClick.
 */
package com.selnedor.hub

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DetailsDialogClickListener(val dialog: BottomSheetDialog, val function: () -> Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.detailsDialogClick(dialog, function, view)
    }
}
