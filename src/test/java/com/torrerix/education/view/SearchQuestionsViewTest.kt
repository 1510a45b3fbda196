/*
 * Robolectric tests for the search tiles. An authenticated flag in shared preferences decides
 * whether a tile goes on towards its search screen or first asks for authentication with a
 * resident ID. Dialogs are driven by finding views in the latest dialog's window. Started screens
 * are checked by building them from the captured intent and comparing their background with the
 * theme colour. The ID helper makes valid numbers for a chosen birth date, so the tests reach the
 * adult, minor and bad-check-digit outcomes, each recognised by its marker image URL.
 */
package com.torrerix.education.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.torrerix.education.R
import com.torrerix.education.activity.CaptureSearchActivity
import com.torrerix.education.activity.TextSearchOperateActivity
import com.torrerix.education.data.SearchQuestionsViewData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PreferenceHelper
import unnamed.StringDecoder
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SearchQuestionsViewTest {
    /**
     * JUnit makes a new test-class instance per test, so each test gets its own activity and view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = SearchQuestionsView(activity).apply {
        // The three image URLs are plain markers, so what the result dialog was asked to load
        // tells which outcome was reached.
        setDataJson("""{"themeColor":"#3F51B5","authenticationSuccessImgUrl":"success",
            "authenticationIsNotAuditImgUrl":"minor","authenticationFailureImgUrl":"failure"}""")
        onCreate()
        activity.setContentView(this)
    }
    private val tile = view.findViewById<ImageView>(R.id.captureSearchRoot)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns a view and all its descendants, depth-first, with each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private inline fun <reified T : View> dialogViews() = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<T>()

    private fun clickButton() {
        // single() fails the step unless the dialog has exactly one button.
        dialogViews<Button>().single().performClick()
        idle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    // A resident ID with the GB 11643 check digit
    private fun id(birth: String) = "110101${birth}001".let { s ->
        s + "10X98765432"[s.indices.sumOf { (s[it] - '0') * intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)[it] } % 11]
    }

    // Tile → start dialog → authentication with the ID → the result dialog's image URL
    private fun authenticate(id: String): Any? {
        // The tile opens the start dialog; its button leads to the form, whose two fields get the
        // name and the ID in order before the form's button submits.
        tile.performClick()
        idle()
        clickButton()
        dialogViews<EditText>().zip(listOf("Name", id)).forEach { (field, text) -> field.setText(text) }
        clickButton()
        // Reads by reflection the private model field of the object stored under Glide's
        // view-target tag, which gives what the image was asked to load.
        val request = dialogViews<ImageView>().single().getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    /**
     * The authenticated flag reads false when it was never written.
     */
    private fun authenticated() = PreferenceHelper.sharedPreferences(activity).getBoolean(StringDecoder.decode(""), false)

    private fun assertOpened(screen: Class<out Activity>) {
        // Each call takes the next started intent off Robolectric's queue, so a later call sees
        // the following start or null.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        // The theme colour must reach the new screen inside the serializable extra.
        assertEquals("#3F51B5", (intent.getSerializableExtra(StringDecoder.decode("")) as SearchQuestionsViewData).themeColor)
        val opened = Robolectric.buildActivity(screen, intent).setup().get()
        // 0xFF3F51B5 is #3F51B5 at full opacity, so the opened screen's root must be painted in
        // the theme colour.
        assertEquals(0xFF3F51B5.toInt(), (opened.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as ColorDrawable).color)
    }

    @Test
    fun photoTileWhenAuthenticatedConfirmsThenOpensCaptureSearch() {
        PreferenceHelper.sharedPreferences(activity).edit().putBoolean(StringDecoder.decode(""), true).apply()
        tile.performClick()
        idle()
        // The photo tile asks for confirmation first; nothing starts until the positive button is
        // pressed.
        assertNull(shadowOf(activity).nextStartedActivity)
        confirm()
        assertOpened(CaptureSearchActivity::class.java)
    }

    @Test
    fun textTileWhenAuthenticatedOpensTextSearch() {
        PreferenceHelper.sharedPreferences(activity).edit().putBoolean(StringDecoder.decode(""), true).apply()
        // The text tile starts its screen directly, with no confirmation.
        view.findViewById<View>(R.id.textSearchRoot).performClick()
        assertOpened(TextSearchOperateActivity::class.java)
    }

    @Test
    fun adultIdAuthenticatesAndContinuesToSearch() {
        assertEquals("success", authenticate(id("19900307")))
        assertEquals(true, authenticated())
        // After success, the result dialog's button leads to the same confirmation that an
        // authenticated tap shows.
        clickButton()
        confirm()
        assertOpened(CaptureSearchActivity::class.java)
    }

    @Test
    fun minorIdShowsNotAdultDialog() {
        // Subtracting 1000 from the yyyyMM number takes ten off the year and keeps the month, and
        // the appended 01 supplies the day.
        val tenYearsAgo = SimpleDateFormat("yyyyMM").format(Date()).toInt() - 1000
        assertEquals("minor", authenticate(id("${tenYearsAgo}01")))
        assertEquals(false, authenticated())
        clickButton()
        // The not-adult dialog's button starts no screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun badCheckDigitShowsFailureDialog() {
        val valid = id("19900307")
        // Replaces the last character with a different digit, so the check digit no longer
        // matches.
        assertEquals("failure", authenticate(valid.dropLast(1) + if (valid.last() == '0') '1' else '0'))
        assertEquals(false, authenticated())
    }
}
