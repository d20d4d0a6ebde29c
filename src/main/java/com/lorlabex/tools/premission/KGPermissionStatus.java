/*
 * A source-only marker for status integers: GRANTED is 1 and DENIED is 2.
 */
package com.lorlabex.tools.premission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface KGPermissionStatus {
    int GRANTED = 1;
    int DENIED = 2;
}
