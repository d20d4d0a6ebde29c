/*
 * Bridges FunSdk's view layer and activity lifecycle into the host SDK's module system. The
 * singleton initializes itself on construction with the current activity from KGTools. It
 * registers as the "fun_base" module and as a FunViewManager view lifecycle callback. addView
 * wraps each IFunView in a ViewImpl, keeps it in nativeWindows and hands it to KGWindowManager.
 * removeView finds that wrapper by identity and takes it out of both. Lifecycle and
 * activity-result events go to BaseModule first, then to FunSdk.
 */
package com.obterex.sdk.fun;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FunBaseAgent extends BaseModule implements FunViewManager.ViewLifecycleCallback {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static FunBaseAgent instance;
    /**
     * Set once registration has been attempted. Later init calls only refresh FunSdk's activity,
     * context and log flag.
     */
    private boolean isInit;

    public static synchronized FunBaseAgent getInstance() {
        if (instance == null) {
            instance = new FunBaseAgent();
        }
        return instance;
    }

    /**
     * A null activity returns at once and leaves the agent unregistered. The FunSdk setters run on
     * every call, before the isInit check. So a later call with a new activity updates FunSdk,
     * while registration still happens only once.
     */
    public synchronized void init(Activity mActivity) {
        if (mActivity == null) return;
        FunSdk.setActivity(mActivity);
        FunSdk.setAppContext(mActivity.getApplicationContext());
        FunSdk.setLogEnable(ObterexSdk.sdkLog);
        if (isInit) return;
        // isInit is set before the registration attempt. A failure inside the try is swallowed and
        // is not retried by later calls.
        isInit = true;
        try {
            ObterexSdk.enabledModules.put("fun_base", this);
            FunViewManager.registerViewLifecycleCallbacks(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void initialize(JSONObject parameters) {

    }

    /**
     * Private, so getInstance is the only way to get the agent. It initializes from
     * KGTools.getActivity(). If that returns null, the agent stays unregistered until init is
     * called again with an activity.
     */
    private FunBaseAgent() {
        if (!isInit) {
            init(KGTools.getActivity());
        }
    }

    /**
     * Adapts an IFunView to KGWindowManager's INativeWindow. Identifier, group, cancelability and
     * detached state are read live from the wrapped view. Both a back press and closeCurrentWindow
     * close the view through closeCurrentView.
     */
    static class ViewImpl implements INativeWindow {

        private final IFunView view;

        public ViewImpl(IFunView view) {
            this.view = view;
        }

        @Override
        public View getRealView() {
            return view.viewImpl();
        }

        @Override
        public String getWindowIdentifier() {
            return view.getViewId();
        }

        @Override
        public String getWindowGroup() {
            return view.getGroupId();
        }

        @Override
        public void onBackPressed() {
            view.closeCurrentView();
        }

        @Override
        public boolean isCancelable() {
            return view.isCancelable();
        }

        @Override
        public boolean isDetached() {
            return view.isDetached();
        }

        @Override
        public boolean isCanClear() {
            return view.isCancelable();
        }

        @Override
        public boolean isBackPressedThrough() {
            return false;
        }

        @Override
        public void setOnCloseCurrentWindow(Runnable listener) {

        }

        @Override
        public void setWindowGroup(String windowGroup) {

        }

        @Override
        public void setWindowIdentifier(String windowIdentifier) {

        }

        @Override
        public void setWindowGroupAndId(String windowGroup, String windowIdentifier) {

        }

        @Override
        public void setIsAddToWindowManager(boolean enabled) {

        }

        @Override
        public void setCancelable(boolean canceledOnTouchOutside) {

        }

        @Override
        public void setCanClear(boolean canClear) {

        }

        @Override
        public void setBackPressedThrough(boolean backPressed) {

        }

        @Override
        public void closeCurrentWindow() {
            view.closeCurrentView();
        }
    }

    /**
     * Wrappers currently handed to KGWindowManager. removeView uses this list to find the same
     * ViewImpl instance that was added for a given IFunView.
     */
    private final List<ViewImpl> nativeWindows = new ArrayList<>();

    @Override
    public void addView(IFunView window) {
        if (window == null)
            return;
        try {
            // A new wrapper is made on every call, so adding the same view twice creates two
            // entries and two window registrations.
            ViewImpl viewImpl = new ViewImpl(window);
            nativeWindows.add(viewImpl);
            // Any failure while wrapping or registering is swallowed, so the caller of addView
            // never sees an exception.
            KGWindowManager.add(viewImpl);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeView(IFunView window) {
        if (window == null)
            return;
        try {
            ViewImpl nativeWindow = null;
            int index = 0;
            // Matching compares the wrapped IFunView by reference, not equals. The first match is
            // removed from KGWindowManager and the loop stops with index pointing at that entry,
            // so only one wrapper is dropped per call.
            for (; index < nativeWindows.size(); index++) {
                nativeWindow = nativeWindows.get(index);
                if (nativeWindow != null && nativeWindow.view == window) {
                    KGWindowManager.remove(nativeWindow);
                    break;
                }
            }
            if (nativeWindow != null)
                nativeWindows.remove(index);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Each lifecycle override lets BaseModule handle the event before FunSdk is told of it. The
     * same order holds for onActivityResult.
     */
    @Override
    public void onStart() {
        super.onStart();
        FunSdk.onStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        FunSdk.onResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        FunSdk.onPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        FunSdk.onStopped();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FunSdk.onDestroyed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }
}
