/*
 * Marks the first occurrence of a text fragment inside a spannable with a given span object.
 */
package com.lorlabex.privacy.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

public class SpanUtil {

    public static void appendSpan(Spannable sp, String target, Object spanObj){
        if(sp ==null ||TextUtils.isEmpty(target)){
            return;
        }
        // When target is absent, indexOf returns -1 and no span is set.
        int start=sp.toString().indexOf(target) ;
        if(start>-1){
            sp.setSpan(spanObj, start,start+target.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE) ;
        }
    }
}
