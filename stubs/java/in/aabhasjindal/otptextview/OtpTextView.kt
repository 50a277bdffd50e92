// Stand-in for the otptextview library (not served), written for this project: an input box
// for the confirmation code that tells its listener when a code of the set length is typed.
package `in`.aabhasjindal.otptextview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

interface OTPListener {
    fun onInteractionListener()
    fun onOTPComplete(otp: String)
}

class OtpTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    var otpListener: OTPListener? = null
    var length = 4

    val otp: String get() = text?.toString() ?: ""

    /** Marks the box as holding a complete code. */
    fun showSuccess() {
        setTextColor(Color.rgb(0, 128, 0))
    }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                otpListener?.onInteractionListener()
                if ((s?.length ?: 0) >= length) otpListener?.onOTPComplete(s.toString())
            }
        })
    }
}
