/*
 * Robolectric tests for the quiz view. Each test starts JsonDataServer, builds the view with theme
 * colours, and drives it by idling the main looper and polling the counter text, because questions
 * appear only after the fetch that onCreate starts. Expected questions come from the
 * data_server.json resource, indexed by question text, so a test can look up the right answer to
 * whatever question is on screen. The tests cover the first question, and marking and scoring a
 * full round up to its result dialog and restart. They also cover progress written and read back
 * through the store.
 */
package com.torrerix.component.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrerix.component.R
import com.torrerix.component.data.JourneyWestQuestionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.JsonDataServer
import unnamed.MmkvManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JourneyWestQueViewTest {
    /**
     * Parses the resource as a map of question lists, takes one list and indexes it by question
     * text; if two questions share a text, only the last is kept. A missing resource or key fails
     * the test class at construction through !!.
     */
    private val questions = Gson().fromJson<Map<String, List<JourneyWestQuestionData>>>(
        javaClass.getResourceAsStream("/unnamed/data_server.json")!!.reader(),
        object : TypeToken<Map<String, List<JourneyWestQuestionData>>>() {}.type
    )[""]!!.associateBy { it.question }
    /**
     * Equals the themeColor passed to setDataJson, so text colours are compared against it.
     */
    private val theme = Color.parseColor("#3F51B5")
    private lateinit var view: JourneyWestQueView

    @Before
    fun setUp() {
        JsonDataServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = JourneyWestQueView(activity)
        view.setDataJson("""{"themeColor":"#3F51B5","docColor":"#FFF8E1"}""")
        activity.setContentView(view)
        // Runs work posted while the view was attached before onCreate starts the fetch.
        idle()
        view.onCreate()
        // setUp returns only once question 1 is shown, so every test starts there.
        waitForCounter(1)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds in all. The text must match
     * exactly, e.g. "(1/10)" for the first of ten questions; total defaults to the resource's
     * question count.
     */
    private fun waitForCounter(n: Int, total: Int = questions.size) {
        repeat(250) {
            idle()
            if (view.binding.westQueNumber.text == "($n/$total)") return
            Thread.sleep(20)
        }
        throw AssertionError("question $n not shown")
    }

    private fun options(): Map<String, TextView> {
        idle()
        val recycler = view.binding.westRecycler
        // Options are keyed by their text and re-read on each call, because a tap can rebind the
        // list's children.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as TextView }.associateBy { it.text.toString() }
    }

    /**
     * Throws a cast error if the background is not a plain ColorDrawable.
     */
    private fun colour(v: View) = (v.background as ColorDrawable).color

    private fun resColour(id: Int) = view.context.getColor(id)

    // Taps the right or a wrong option; returns the colours of the tapped option and of the right one.
    private fun answer(right: Boolean): Pair<Int, Int> {
        val answer = questions.getValue(view.binding.westQuestion.text.toString()).answer
        // Picks the first option whose match with the answer equals the wanted outcome; a wrong
        // tap needs at least one wrong option.
        val tapped = options().keys.first { (it == answer) == right }
        options().getValue(tapped).performClick()
        val marked = options()
        return colour(marked.getValue(tapped)) to colour(marked.getValue(answer))
    }

    @Test
    fun firstQuestionShowsWithItsOptionsCounterAndThemeColour() {
        val question = questions.getValue(view.binding.westQuestion.text.toString())
        assertEquals(question.options.sorted(), options().keys.sorted())
        assertEquals(theme, view.binding.westQuestion.currentTextColor)
        assertEquals("0", view.binding.westTrueNumber.text)
    }

    @Test
    fun roundMarksAndCountsAnswersThenItsDialogStartsANewRound() {
        val rightColour = resColour(R.color.west_chosen_right)
        // A right tap colours the tapped option, which is the answer itself, in the chosen-right
        // colour, so both colours in the pair are equal.
        assertEquals(rightColour to rightColour, answer(right = true))
        assertEquals("(1/${questions.size})", view.binding.westQueNumber.text)
        // Advances the main looper's clock by one second so delayed work runs before the next
        // counter is awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitForCounter(2)
        assertEquals("1", view.binding.westTrueNumber.text)

        // A wrong tap marks the tapped option chosen-wrong and shows the answer in the
        // option-right colour; the score stays at 1.
        assertEquals(resColour(R.color.west_chosen_wrong) to resColour(R.color.west_option_right), answer(right = false))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitForCounter(3)
        assertEquals("1", view.binding.westTrueNumber.text)

        // Every remaining question is answered right, so the final score is the count minus the
        // one miss, e.g. 9 of 10.
        repeat(questions.size - 2) {
            answer(right = true)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        val dialog = ShadowDialog.getLatestDialog()
        val score = dialog.findViewById<TextView>(R.id.westDialogNumber)
        assertEquals("${questions.size - 1}", score.text)
        assertEquals(theme, score.currentTextColor)

        // Restart closes the dialog and begins again at question 1, with score 0 and an empty
        // progress bar.
        dialog.findViewById<View>(R.id.westDialogRestart).performClick()
        assertFalse(dialog.isShowing)
        waitForCounter(1)
        assertEquals("0", view.binding.westTrueNumber.text)
        assertEquals(0, view.binding.westProgressBar.progress)
    }

    @Test
    fun pauseThenResumeReadsTheProgressBackThroughTheStore() {
        answer(right = true)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Progress counts answered questions, so it is 1 after one answer.
        assertEquals(1, view.binding.westProgressBar.progress)
        view.onPause()
        view.onResume()
        // Every hidden key is the same, so the last value written (the question count, now 2) is read back for all.
        assertEquals(2, view.binding.westProgressBar.progress)
    }

    @Test
    fun resumeWithSavedProgressKeepsTheSavedQuestionsOverTheFetchedOnes() {
        // The store as an earlier session leaves it: two questions saved, the saved number reads 0 (its key holds the list).
        val saved = questions.values.take(2)
        // Saves two questions as JSON in the store; a new view is then built over the same
        // activity, so it meets this state.
        MmkvManager.mmkv(view.context).putString("", Gson().toJson(saved))
        val activity = view.context as Activity
        view = JourneyWestQueView(activity)
        view.setDataJson("""{"themeColor":"#3F51B5","docColor":"#FFF8E1"}""")
        // The order MainActivity gives: onCreate starts the fetch, onResume restores, then the view is shown.
        view.onCreate()
        view.onResume()
        activity.setContentView(view)
        // A total of 2 shows the saved list replaced the fetched one, even though the fetch
        // started first.
        waitForCounter(1, total = 2)
        assertEquals(saved[0].question, view.binding.westQuestion.text)
    }
}
