/*
 * Hides the soft keyboard for the window that the given view belongs to.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void hideKeyBoard(final View view) {
        try{
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_NOT_ALWAYS keeps the keyboard open if the user forced it open. Any
                // exception, such as one from a null view, is logged and not thrown.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            Log.e("keyboardUtil", e.getMessage());
        }
    }

}
