/*
 * Keeps a single stack of account popup windows and shows only the top one, over the current
 * activity's content view. Each show method goes through showWindow, which pushes a newly created
 * window unless a window with the same id is already on top. Pushing hides the previous top, and
 * popping dismisses the top and redisplays the window beneath it. The on* callbacks let account
 * operations clear the stack, show a toast, or ask the top window to go back. onPause and onResume
 * hide and re-show the top window as the activity pauses and resumes.
 */
package com.obterex.sdk.account.views;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import java.util.Stack;

public class WindowManager {

    private final static String LOG_TAG = WindowManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one stack.
     */
    private final static WindowManager instance = new WindowManager();

    public static WindowManager getInstance() {
        return instance;
    }

    /**
     * The last element is the visible window; the windows below it stay in the stack, hidden, so
     * they can be shown again on pop.
     */
    private Stack<BaseWindow> windowStack;

    private WindowManager() {
        windowStack = new Stack<>();
    }

    public boolean isUserCenterInStack() {
        return isWindowInStack(WindowId.UserCenter);
    }

    public boolean isMainLoginInStack() {
        return isWindowInStack(WindowId.MainLogin);
    }

    public boolean isResetPasswordInStack() {
        return isWindowInStack(WindowId.ResetPassword);
    }

    public boolean isChangePasswordInStack() {
        return isWindowInStack(WindowId.ChangePassword);
    }


    public boolean isBindAccountWithEmailInStack() {
        return isWindowInStack(WindowId.BindAccountWithEmail);
    }

    /**
     * Scans the whole stack rather than just the top, so true means the window is anywhere in the
     * back stack; ids are compared with equals.
     */
    private boolean isWindowInStack(WindowId windowId) {
        for (BaseWindow window : windowStack) {
            if (window.windowId.equals(windowId))
                return true;
        }
        return false;
    }

    public void showLogin() {
        showWindow(WindowId.MainLogin);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    public void showSwitchAccount() {
        showWindow(WindowId.SwitchAccount);
    }

    public void showChangePassword() {
        showWindow(WindowId.ChangePassword);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }


    protected void showWindow(WindowId windowId) {
        if (!windowStack.isEmpty()) {
            BaseWindow currentWindow = windowStack.peek();
            // Showing the id that is already on top does nothing, so two show calls in a row leave
            // one copy; the same id deeper in the stack still gets a new instance pushed.
            if (currentWindow.windowId.equals(windowId)) {
                return;
            }
        }
        pushWindow(BaseWindow.createWindowById(windowId));
    }

    protected void pushWindow(BaseWindow window) {
        if (!windowStack.isEmpty()) {
            BaseWindow topWindow = windowStack.peek();
            // The previous top is hidden rather than dismissed so that popWindow can redisplay it
            // later.
            topWindow.hide();
        }
        windowStack.add(window);
        displayWindow(window);
    }

    protected void popWindow() {
        if (!windowStack.isEmpty()) {
            BaseWindow topWindow = windowStack.peek();
            topWindow.dismiss();
            windowStack.pop();
            // After the last window is popped nothing is redisplayed, and the stack is left empty.
            if (!windowStack.isEmpty())
                displayWindow(windowStack.peek());
        }
    }

    protected void clearWindows() {
        // Every stacked window is hidden, not dismissed, before the stack is emptied.
        for (BaseWindow window : windowStack) {
            window.hide();
        }
        windowStack.clear();
    }

    public int getStackSize() {
        return windowStack.size();
    }

    private void displayWindow(BaseWindow window) {
        // Anchors the popup to the current activity's content frame and centers it with zero
        // offset.
        View contentView = ContextUtils.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        window.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Call these at certain functionality call, to handle visual feedback.
     */

    public void onLoginSuccess() {
        clearWindows();
    }

    public void onLoginError(ObterexError error) {
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }

    public void onBindAccountSuccess() {
        // Each check scans the whole stack, but back() is always called on whichever window is on
        // top at that moment, so back() can run twice when both windows are stacked.
        if (this.isBindAccountWithEmailInStack()) {
            windowStack.peek().back();
        }
        if (this.isUserCenterInStack()) {
            windowStack.peek().back();
        }
    }

    public void onBindAccountError(ObterexError error) {
        if (this.isBindAccountWithEmailInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }

        if (this.isUserCenterInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }
    }

    public void onChangePasswordPending(String email) {
        ChangePasswordWindow.onChangePasswordPending(email);
    }

    public void onChangePasswordError(ObterexError error) {
        ChangePasswordWindow.onChangePasswordError(error);
    }

    public void onResetPasswordPending(String email) {
        ResetPasswordWindow.onResetPasswordPending(email);
    }

    public void onResetPasswordError(ObterexError error) {
        ResetPasswordWindow.onResetPasswordError(error);
    }

    public void onLogout() {
        clearWindows();
    }

    public void onPause() {
        KGLog.i(LOG_TAG, "onPause()");
        // Only the top window is displayed, so it is the only one that needs hiding.
        if (windowStack.size() != 0) {
            windowStack.peek().hide();
        }
    }

    public void onResume() {
        KGLog.i(LOG_TAG, "onResume()");
        View contentView = ContextUtils.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        if (windowStack.size() != 0) {
            // Right after resume the content view may not be shown yet, so this reposts onResume
            // every 50 ms and shows the top window only once the view is shown.
            if (!contentView.isShown()) {
                // The content view is not shown yet, so retry shortly.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResume();
                    }
                }, 50);
            } else {
                // Re-shows the existing top window directly instead of pushing it, so the stack
                // itself is unchanged.
                windowStack.peek().showAtLocation(contentView, Gravity.CENTER, 0, 0);
            }
        }
    }
}
