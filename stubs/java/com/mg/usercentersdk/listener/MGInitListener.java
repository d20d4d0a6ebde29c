// Stand-in for the MG user-center SDK, which no registry serves.
package com.mg.usercentersdk.listener;

public interface MGInitListener {
    void onSuccess(String msg);

    void onFailed(String msg);
}
