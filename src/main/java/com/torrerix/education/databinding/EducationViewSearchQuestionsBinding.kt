/*
 * Inflates the search-questions layout with no parent and resolves its two image views once. The
 * private constructor makes inflate the only way to build one.
 */
package com.torrerix.education.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.torrerix.education.R

class EducationViewSearchQuestionsBinding private constructor(@JvmField val root: View) {
    @JvmField val captureSearchRoot: ImageView = root.findViewById(R.id.captureSearchRoot)
    @JvmField val textSearchRoot: ImageView = root.findViewById(R.id.textSearchRoot)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            EducationViewSearchQuestionsBinding(inflater.inflate(R.layout.education_view_search_questions, null, false))
    }
}
