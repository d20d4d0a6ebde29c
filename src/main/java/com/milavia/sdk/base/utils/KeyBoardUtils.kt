/*
 * Shows or hides the soft keyboard through the app context's InputMethodManager; both methods
 * return quietly when no context or service is available.
 */
package com.`milavia`.sdk.base.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.`milavia`.sdk.base.FunSdk

object KeyBoardUtils {
    @JvmStatic
    fun show(etInput: EditText?) {
        if (etInput != null) {
            val inputMethodManager =
                FunSdk.getAppContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    ?: return
            // The field is made focusable and given focus before showSoftInput is asked to open
            // the keyboard for it.
            etInput.isFocusable = true
            etInput.isFocusableInTouchMode = true
            etInput.requestFocus()
            inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    @JvmStatic
    fun hide(v: View?) {
        val inputMethodManager =
            FunSdk.getAppContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
        (v as? EditText)?.clearFocus()
        // Only an EditText has its focus cleared; a null view passes a null window token.
        inputMethodManager.hideSoftInputFromWindow(
            v?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
