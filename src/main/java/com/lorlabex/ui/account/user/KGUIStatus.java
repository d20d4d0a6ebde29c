package com.lorlabex.ui.account.user;

/**
 * A status code and message that the account module sets for the account manager's views;
 * KGUIAccountUserData.notifyUpdate hands a copy to the observers and resets the live one.
 */
public class KGUIStatus {
    private int statusCode;
    private String statusMessage;

    public KGUIStatus() {
    }

    /**
     * Copies both fields, so resetting the live status afterwards leaves the copy already handed
     * to observers unchanged.
     */
    public KGUIStatus(KGUIStatus other) {
        this.statusCode = other.statusCode;
        this.statusMessage = other.statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Back to the empty state: code 0 and no message.
     */
    public void reset() {
        statusCode = 0;
        statusMessage = null;
    }
}
