package app.activity

import android.text.InputFilter
import android.text.Spanned
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * This class will limit the user input of an [EditText]
 * to show only numbers less than or equal to a given [maxValue]
 */
class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    /**
     * Handles the filter of an EditText view.
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            val filteredEditableSequence = source.subSequence(start, end).toString()

            val oldString = dest.toString()

            val firstHalfClippedOldString = oldString.substring(0, dstart)

            val lastHalfCliippedOldString = dest.toString().substring(dend, dest.toString().length)

            // Builds the text as it would look after the edit, e.g. dest "12", dstart=dend=1,
            // source "5" gives "152".
            val newUserInputNumberString =
                firstHalfClippedOldString + filteredEditableSequence + lastHalfCliippedOldString

            // Text that is not a valid Int, such as a lone minus sign or a number beyond Int
            // range, throws here and is rejected.
            val newUserInputNumber = newUserInputNumberString.toInt()
            if (newUserInputNumber <= maxValue) {
                // null keeps the edit as typed; the "" below drops the inserted text.
                return null
            }
        } catch (e: NumberFormatException) {
            DraraTixLog.d("NumberFormatException for EditText field input: ${e.localizedMessage}")

        }
        return ""
    }

}
