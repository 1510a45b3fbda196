/*
 * Reads page.json from assets, hands each view the JSON object under its key, creates the view and
 * stacks all of them in a vertical column inside a ScrollView. onResume, onPause and onDestroy
 * then reach every view in list order.
 */
package com.torrerix.education

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torrerix.component.view.JourneyWestQueView
import com.torrerix.component.view.JsonBaseView
import com.torrerix.education.view.SearchQuestionsView
import org.json.JSONObject

/** The launcher: hosts the JSON views with the page data from assets and forwards its lifecycle to them. */
class MainActivity : Activity() {
    private lateinit var views: List<JsonBaseView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = JSONObject(assets.open("page.json").bufferedReader().use { it.readText() })
        views = listOf(SearchQuestionsView(this), JourneyWestQueView(this))
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // zip pairs views with keys by position, so both lists must stay in the same order.
        // getJSONObject throws if page.json lacks a key.
        views.zip(listOf("searchQuestions", "journeyWestQue")).forEach { (view, name) ->
            view.setDataJson(page.getJSONObject(name).toString())
            view.onCreate()
            column.addView(view)
        }
        setContentView(ScrollView(this).apply { addView(column) })
    }

    override fun onResume() {
        super.onResume()
        views.forEach { it.onResume() }
    }

    override fun onPause() {
        // The views pause before the Activity's own super call.
        views.forEach { it.onPause() }
        super.onPause()
    }

    override fun onDestroy() {
        views.forEach { it.onDestroy() }
        super.onDestroy()
    }
}
