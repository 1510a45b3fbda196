/*
 * Shows a result dialog built in code: a loaded image, a title in the theme color, the content
 * text and a themed button that runs onConfirm and then dismisses the dialog.
 */
package com.torrerix.education.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torrerix.education.R
import unnamed.ImageLoader

class AuthenticationResultDialog(
    context: Context,
    title: String,
    content: String,
    imgUrl: String,
    themeColor: String,
    onConfirm: () -> Unit
) : Dialog(context) {
    init {
        // The color is parsed once and shared by the title and the button. A string that
        // Color.parseColor rejects makes construction throw.
        val color = Color.parseColor(themeColor)
        val image = ImageView(context)
        ImageLoader.with(context).load(imgUrl).into(image)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(image)
            addView(TextView(context).apply { text = title; setTextColor(color) })
            addView(TextView(context).apply { text = content })
            addView(Button(context).apply {
                setText(R.string.search_ok)
                setTextColor(Color.WHITE)
                setBackgroundColor(color)
                setOnClickListener { onConfirm(); dismiss() }
            })
        })
    }
}
