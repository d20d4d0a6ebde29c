/*
 * Tracks the SDK's native windows in one static list whose order is the stacking order, the last
 * entry being the newest or most recently raised. Lookups, closes, hides and shows search from the
 * end, so the newest match is found first. After each change that can alter which window is on
 * top, the topmost visible window decides whether BackPressedHelper keeps Back registered: it
 * stays registered unless that window lets Back pass through. registerBackPressed, called from
 * KGTools.setCurrentActivity, routes Back presses to isConsumeBackPressed, which hands them to the
 * top window.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.tools.util.BackPressedHelper;
import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;

public class KGWindowManager {
    /**
     * Stacking order: index 0 is the oldest window, the last index the topmost.
     */
    private static final ArrayList<INativeWindow> MANAGER = new ArrayList<>();

    /**
     * Adds a window to the end of the list
     * @param nativeWindow can be passed null
     */
    public synchronized static void add(INativeWindow nativeWindow) {
        // A null window is logged and ignored, leaving the list and the Back state unchanged.
        if (nativeWindow == null) {
            KGLog.w("[sdk-log-tools]", "[KGWindowManager|add]==> add window: " + nativeWindow);
            return;
        }

        MANAGER.add(nativeWindow);

        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|add]==> add window: "
                    + nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
        }
        // The new window alone decides Back handling here, whether or not it is visible and
        // whatever the windows below it want.
        setConsumeBack(!nativeWindow.isBackPressedThrough());
    }

    /**
     * Removes a window
     */
    public synchronized static void remove(INativeWindow nativeWindow) {
        // Removing a window that is not in the list leaves the list unchanged, but the Back state
        // is still recomputed below.
        MANAGER.remove(nativeWindow);

        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|remove]==> remove window: "
                    + nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
        }
        INativeWindow window = getINativeWindow();
        // Back stays registered only if some visible window remains and the topmost one does not
        // let Back pass through; an empty list turns it off.
        setConsumeBack(window != null && !window.isBackPressedThrough());
    }

    public synchronized static void cleanAllNativeWindow() {
        // Walks from the end so that, if closing a window removes it from the list, the remaining
        // indices stay valid; windows whose isCanClear is false stay open.
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            if (MANAGER.get(i).isCanClear()) {
                MANAGER.get(i).closeCurrentWindow();
            }
        }
    }

    public static <T extends INativeWindow> T getNativeWindow(Class<T> cls) {
        // Windows are matched by comparing their identifier with the class's fully qualified name;
        // the newest match wins and null means none.
        String clsName = cls.getName();
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (clsName.equals(windowChild.getWindowIdentifier())) {
                return (T) windowChild;
            }
        }

        return null;
    }

    public static <T extends INativeWindow> T getNativeWindow(String clsName) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            // Same lookup by a plain identifier string; the result is cast unchecked to the
            // caller's type.
            if (windowChild.getWindowIdentifier().equals(clsName)) {
                return (T) windowChild;
            }
        }

        return null;
    }

    /**
     * Close the specified window
     */
    public static void closeWindow(Class<? extends INativeWindow> cls) {
        String clsName = cls.getName();
        // Every matching window is closed, not just the newest.
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (clsName.equals(windowChild.getWindowIdentifier())) {
                windowChild.closeCurrentWindow();

                if (KGLog.isLogV()) {
                    KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|cls]==> "
                            + windowChild.getWindowGroup() + "&" + clsName);
                }
            }
        }
    }

    /**
     * Close the specified window
     */
    public static void closeWindow(String clsName) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (windowChild.getWindowIdentifier().equals(clsName)) {
                windowChild.closeCurrentWindow();

                if (KGLog.isLogV()) {
                    KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|id]==> "
                            + windowChild.getWindowGroup() + "&" + clsName);
                }
            }
        }
    }

    /**
     * Hide the specified window
     */
    public static void hideWindow(String clsName) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (windowChild.getWindowIdentifier().equals(clsName)) {
                // Only windows that are Views can be hidden; other matches are skipped, and the
                // Back state is recomputed after each hidden window.
                if(windowChild instanceof View) {
                    ((View) windowChild).setVisibility(View.GONE);
                    INativeWindow top = getINativeWindow();
                    setConsumeBack(top != null && !top.isBackPressedThrough());
                    if (KGLog.isLogV()) {
                        KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindow|id]==> "
                                + windowChild.getWindowGroup() + "&" + clsName);
                    }
                }
            }
        }
    }

    /**
     * Show the specified window
     */
    public static void showWindow(String clsName) {
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (windowChild.getWindowIdentifier().equals(clsName)) {
                // Mirror of hideWindow: a shown View may become the topmost visible window, so the
                // Back state is recomputed.
                if(windowChild instanceof View) {
                    ((View) windowChild).setVisibility(View.VISIBLE);
                    INativeWindow top = getINativeWindow();
                    setConsumeBack(top != null && !top.isBackPressedThrough());
                    if (KGLog.isLogV()) {
                        KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindow|id]==> "
                                + windowChild.getWindowGroup() + "&" + clsName);
                    }
                }
            }
        }
    }

    /**
     * Close the specified window
     */
    public static void closeWindow(INativeWindow nativeWindow) {
        // The window is closed directly, whether or not it is in the list.
        if (nativeWindow != null) {
            if (KGLog.isLogV()) {
                KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|window]==> close "
                        + nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
            }

            nativeWindow.closeCurrentWindow();
        } else {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow]==> window is null");
        }
    }

    /**
     * Closes all windows that belong to the specified group
     */
    public static void closeWindowsByGroup(String group) {
        // Only null is rejected; an empty group still matches windows whose group is "".
        if (group == null) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> group is null");
            return;
        }

        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow window = MANAGER.get(i);
            if (group.equals(window.getWindowGroup())) {
                window.closeCurrentWindow();
                KGLog.i("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> close group: ", group);
            }
        }
    }

    /**
     * Show all windows that belong to the specified group
     */
    public static void showWindowByGroup(String group) {
        try {
            // Null and empty groups are both rejected here, unlike closeWindowsByGroup.
            if(TextUtils.isEmpty(group)){
                KGLog.w("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> group is null");
                return;
            }

            for(int i = MANAGER.size() -1; i>=0; i--){
                INativeWindow window = MANAGER.get(i);
                if (group.equals(window.getWindowGroup())){
                    if(window instanceof  View){
                        ((View) window).setVisibility(View.VISIBLE);
                        INativeWindow top = getINativeWindow();
                        setConsumeBack(top != null && !top.isBackPressedThrough());
                        if (KGLog.isLogV()) {
                            KGLog.v("[sdk-log-tools]", "[KGWindowManager|showWindowByGroup]==> "+window.getWindowGroup());

                        }
                    }
                }
            }
        }catch (Throwable e){
            // Any failure while showing is reduced to a debug log of the group name; the exception
            // itself is not logged.
            KGLog.d("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> "+group);
        }
    }

    /**
     * Hides all windows that belong to the specified group
     */
    public static void hideWindowByGroup(String group) {
        try {
            if(TextUtils.isEmpty(group)){
                KGLog.w("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> group is null");
                return;
            }

            for(int i = MANAGER.size() -1; i>=0; i--){
                INativeWindow window = MANAGER.get(i);
                if (group.equals(window.getWindowGroup())){
                    if(window instanceof  View){
                        ((View) window).setVisibility(View.GONE);
                        INativeWindow top = getINativeWindow();
                        setConsumeBack(top != null && !top.isBackPressedThrough());
                        if (KGLog.isLogV()) {
                            KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindowByGroup]==> "+window.getWindowGroup());
                        }
                    }
                }
            }
        }catch (Throwable e){
            KGLog.d("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> "+group);
        }
    }

    /**
     * Closes the specified window for the specified group
     */
    public static void closeWindow(String group, String windowId) {
        // Both the group and the identifier must match; every such window is closed.
        if (group == null || windowId == null) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindow]==> group is null or windowId is null");
            return;
        }

        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow window = MANAGER.get(i);
            if (group.equals(window.getWindowGroup()) && windowId.equals(window.getWindowIdentifier())) {
                window.closeCurrentWindow();

                if (KGLog.isLogI()) {
                    KGLog.i("[sdk-log]", "[KGWindowManager|closeWindow]==> close " + group + "&" + windowId);
                }
            }
        }
    }

    /**
     * Whether any window belongs to the specified group
     */
    public static boolean isContainsGroup(String group) {
        // group must be non-null because equals is called on it.
        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow windowChild = MANAGER.get(i);
            if (group.equals(windowChild.getWindowGroup())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the native window consumes the Back key
     */
    public static boolean isConsumeBackPressed() {
        synchronized (KGWindowManager.class) {
            INativeWindow nativeWindow = getINativeWindow();
            if (nativeWindow != null) {
                // A pass-through top window yields false, so the Activity handles Back itself.
                if (nativeWindow.isBackPressedThrough()) {
                    return false;
                }

                // A cancelable window gets onBackPressed; a non-cancelable one still swallows the
                // press, since true is returned either way.
                if (nativeWindow.isCancelable()) {
                    nativeWindow.onBackPressed();
                } else {
                    KGLog.v("[sdk-log-tools]", "[KGWindowManager|isConsumeBackPressed]==> this window cannot be canceled: ", nativeWindow.getWindowIdentifier());
                }

                return true;
            }
        }

        // No visible window is present, so Back is not consumed.
        return false;
    }

    /**
     * Returns the last window in the list whose real view is VISIBLE, skipping hidden or gone
     * ones; null when none qualifies.
     */
    private static INativeWindow getINativeWindow() {
        if (MANAGER.isEmpty()) {
            return null;
        }

        for (int i = MANAGER.size() - 1; i >= 0; i--) {
            INativeWindow window = MANAGER.get(i);
            if (window.getRealView().getVisibility() == View.VISIBLE) {
                return window;
            }
        }

        return null;
    }

    /**
     * Move to the front of the window
     */
    public synchronized static void bringToFront(INativeWindow window) {
        // Only a window already in the list is moved: remove then add puts it last, and its view
        // is raised within its parent.
        if (MANAGER.remove(window)) {
            MANAGER.add(window);
            window.getRealView().bringToFront();
            setConsumeBack(!window.isBackPressedThrough());
        }
    }

    /**
     * Number of native interfaces
     */
    public synchronized static int getNativeWindowCount() {
        int count = 0;
        // Hidden windows are not counted, so this can be smaller than the list size.
        for (INativeWindow window : MANAGER) {
            if (window.getRealView().getVisibility() == View.VISIBLE) {
                count = count + 1;
            }
        }

        return count;
    }

    /**
     * Whether the Back key is enabled is determined by the state of the native interface
     */
    public synchronized static void registerBackPressed(Activity activity) {
        // The callback ignores the result of isConsumeBackPressed and returns null.
        BackPressedHelper.INSTANCE.init(activity, () -> {
            isConsumeBackPressed();
            return null;
        });
    }

    private static void setConsumeBack(boolean isOn) {
        // true registers the helper's Back callback, false unregisters it.
        if (isOn) {
            BackPressedHelper.INSTANCE.registerBackPressed();
        } else {
            BackPressedHelper.INSTANCE.unRegisterBackPressed();
        }
    }

}
