package com.obterex.sdk.tool;

public class FPConstant {

    public static final String TAG = "=tool= ";

    /**
     * Result codes passed to tool callbacks. Note that savePicture in FPPictureSelector uses its
     * own values.
     */
    public static final int CODE_FAIL             = -1;   // fail
    public static final int CODE_OK               = 0;    // success or ok
    public static final int CODE_CANCEL         = -2;  // user cancel
    public static final int CODE_PERMISSION_DENIED = -3; // permission denied
}
