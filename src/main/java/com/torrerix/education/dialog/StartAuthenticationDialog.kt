/*
 * Shows a loaded background image above a themed start button; tapping the button runs onStart and
 * then dismisses the dialog.
 */
package com.torrerix.education.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrerix.education.R
import unnamed.ImageLoader

class StartAuthenticationDialog(
    context: Context,
    themeColor: String,
    bgImgUrl: String,
    onStart: () -> Unit
) : Dialog(context) {
    init {
        val image = ImageView(context)
        // Glide loads the image asynchronously, so the dialog can show before the image appears.
        ImageLoader.with(context).load(bgImgUrl).into(image)
        val button = Button(context).apply {
            setText(R.string.search_start)
            setTextColor(Color.WHITE)
            // A themeColor string that Color.parseColor cannot parse makes construction throw.
            setBackgroundColor(Color.parseColor(themeColor))
            setOnClickListener { onStart(); dismiss() }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(image)
            addView(button)
        })
    }
}
