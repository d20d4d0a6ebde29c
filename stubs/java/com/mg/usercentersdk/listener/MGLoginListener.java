// Stand-in for the MG user-center SDK, which no registry serves.
package com.mg.usercentersdk.listener;

public interface MGLoginListener {
    /** data: {"userId", "token"} of the signed-in user. */
    void onSuccess(String data);

    void onFailed(String msg);
}
