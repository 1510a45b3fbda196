/*
 * Shows a plain view colored with themeColor from the SearchQuestionsViewData intent extra.
 */
package com.torrerix.education.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.torrerix.education.data.SearchQuestionsViewData
import unnamed.StringDecoder

class TextSearchOperateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, makes the cast throw.
        val data = intent.getSerializableExtra(StringDecoder.decode("")) as SearchQuestionsViewData
        setContentView(View(this).apply { setBackgroundColor(Color.parseColor(data.themeColor)) })
    }
}
