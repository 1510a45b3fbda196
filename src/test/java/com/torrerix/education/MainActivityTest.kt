/*
 * Launches MainActivity under Robolectric on a 360x800 dp screen with JsonDataServer running. It
 * waits for the quiz options and both search-tile images, prints a text dump of the screen, then
 * asserts that each of them appeared.
 */
package com.torrerix.education

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import unnamed.JsonDataServer

/** The app start: `mvn -B -q test -Dtest=MainActivityTest` launches MainActivity and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MainActivityTest {
    /**
     * Walks the view tree depth-first. Non-blank text views give their text, image views with a
     * drawable give their resource entry name and intrinsic size, groups join their children's
     * output, and any other view gives nothing.
     */
    private fun screen(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ImageView -> listOfNotNull(view.drawable?.let { "[${view.resources.getResourceEntryName(view.id)}: image ${it.intrinsicWidth}x${it.intrinsicHeight}]" })
        is ViewGroup -> (0 until view.childCount).flatMap { screen(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startShowsTheSearchTilesAndTheQuizFirstQuestion() {
        JsonDataServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val options = activity.findViewById<RecyclerView>(R.id.westRecycler)
        val capture = activity.findViewById<ImageView>(R.id.captureSearchRoot)
        val text = activity.findViewById<ImageView>(R.id.textSearchRoot)
        // Up to 250 rounds, each advancing the looper clock 20 ms and sleeping 20 ms. The loop
        // stops early once more than one option and both tile images exist; if the time runs out,
        // the assertions below fail.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (options.childCount > 1 && capture.drawable != null && text.drawable != null) break
            Thread.sleep(20)
        }
        println(screen(root).joinToString("\n", "== MainActivity shows:\n"))
        assertNotNull(capture.drawable)
        assertNotNull(text.drawable)
        assertTrue(options.childCount > 1)
        assertTrue(activity.findViewById<TextView>(R.id.westQuestion).text.isNotEmpty())
    }
}
