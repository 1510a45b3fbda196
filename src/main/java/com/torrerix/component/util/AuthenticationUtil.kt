/*
 * Builds an identity dialog in code, with name and ID number fields over a background image and a
 * themed confirm button. On confirm it validates the ID number, stores two flags in the app's
 * shared preferences, closes the dialog and passes the same flags to the callback. The first flag
 * needs a non-blank name and a valid ID; the second also needs the holder to be at least 18 today.
 */
package com.torrerix.component.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrerix.component.R
import unnamed.ImageLoader
import unnamed.PreferenceHelper
import unnamed.StringDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AuthenticationUtil {
    fun authenticate(context: Context, themeColor: String, bgImgUrl: String, callback: (Boolean, Boolean) -> Unit) {
        val dialog = Dialog(context)
        val name = EditText(context).apply { setHint(R.string.search_name) }
        val idCard = EditText(context).apply { setHint(R.string.search_id_card) }
        val background = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        ImageLoader.with(context).load(bgImgUrl).into(background)
        val button = Button(context).apply {
            setText(R.string.search_confirm)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor(themeColor))
            setOnClickListener {
                val birth = birthDate(idCard.text.toString().uppercase())
                val authenticationSuccess = name.text.isNotBlank() && birth != null
                // Adding 180000 to a yyyyMMdd integer moves it 18 years on; for example, 20050612
                // becomes 20230612. birth is non-null here because authenticationSuccess requires
                // it.
                val success = authenticationSuccess && birth!! + 180000 <= today()
                PreferenceHelper.sharedPreferences(context).edit()
                    .putBoolean(StringDecoder.decode(""), authenticationSuccess)
                    .putBoolean(StringDecoder.decode(""), success)
                    .apply()
                dialog.dismiss()
                callback(authenticationSuccess, success)
            }
        }
        dialog.setContentView(FrameLayout(context).apply {
            addView(background, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(name)
                addView(idCard)
                addView(button)
            })
        })
        dialog.show()
    }

    /**
     * The formatter is non-lenient, so parse rejects dates such as 20230230 instead of rolling
     * them over.
     */
    private fun dateFormat() = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }

    private fun today() = dateFormat().format(Date()).toInt()

    // The yyyyMMdd birth date of a valid 18-character resident ID (GB 11643, weight i = 2^(17-i) mod 11), else null.
    private fun birthDate(id: String): Int? {
        // The handler uppercases the input first, so a trailing lowercase x still matches this
        // pattern.
        if (!id.matches(Regex("\\d{17}[\\dX]"))) return null
        // The weights run from 2^17 mod 11 = 7 for the first digit down to 2 for the seventeenth.
        val sum = (0 until 17).sumOf { (id[it] - '0') * ((1 shl (17 - it)) % 11) }
        val birth = id.substring(6, 14)
        return birth.toInt().takeIf {
            "10X98765432"[sum % 11] == id[17] && runCatching { dateFormat().parse(birth) }.isSuccess && it <= today()
        }
    }
}
