/*
 * Shows a dialog with the correct-answer count in the theme color and a restart button that runs
 * onRestart and then dismisses the dialog.
 */
package com.torrerix.component.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.torrerix.component.R
import com.torrerix.component.data.JourneyWestQueViewData

class JourneyWestQueDialog(
    context: Context,
    data: JourneyWestQueViewData,
    trueNumber: Int,
    onRestart: () -> Unit
) : Dialog(context) {
    init {
        setContentView(R.layout.component_journey_west_dialog)
        findViewById<TextView>(R.id.westDialogNumber).apply {
            text = trueNumber.toString()
            // themeColor must be a string that Color.parseColor accepts, such as "#FF8800";
            // otherwise construction throws.
            setTextColor(Color.parseColor(data.themeColor))
        }
        findViewById<TextView>(R.id.westDialogRestart).setOnClickListener {
            onRestart()
            dismiss()
        }
    }
}
