package com.milavia.sdk.base.walle;

/**
 * The APK has no APK Signing Block (for example it is signed with v1 only), so it holds no channel.
 */
public class SignatureNotFoundException extends Exception {

    /**
     * ApkUtil also throws this for a file that isn't a ZIP or has a malformed block.
     */
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
