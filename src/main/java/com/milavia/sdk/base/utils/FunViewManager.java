/*
 * Keeps a process-wide, insertion-ordered registry of IFunView overlays and attaches them to the
 * main Activity's content view. showView places views in the view tree. add and remove maintain
 * the registry, switch the Api36Impl back handler and notify registered ViewLifecycleCallback
 * listeners. The lookup, close and back-press methods scan the registry from its end, so the most
 * recently added matching view is found first. isConsumeBackPressed hands a back press to the
 * topmost visible registered view and reports whether the press was consumed.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.milavia.sdk.base.widget.interfaces.ITopView;
import com.milavia.sdk.base.widget.toast.FunToastView;

import java.util.ArrayList;
import java.util.List;

public final class FunViewManager {
    /**
     * Listeners told of every add and remove; null is never stored, because register and
     * unregister ignore it.
     */
    private static final List<ViewLifecycleCallback> LIFECYCLE_CALLBACK = new ArrayList<>();
    /**
     * Views in the order they were added; add does not check for duplicates, so one view can
     * appear more than once.
     */
    private static final ArrayList<IFunView> sManager = new ArrayList<>();
    /**
     * Cached android.R.id.content of the SDK Activity, replaced by getActivityContentView when
     * that Activity has been destroyed.
     */
    private static ViewGroup sMainActivityContentView;

    public static void showView(IFunView view) {
        ViewGroup.LayoutParams params = view.viewImpl().getLayoutParams();
        // Views without layout params fill the content view in both directions.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        ViewGroup contentView = getActivityContentView();
        int length = contentView.getChildCount();

        // Top views always go at the end of the child list, so they draw above everything already
        // attached.
        if (view instanceof ITopView) {
            contentView.addView(view.viewImpl(), length, params);
            return;
        }

        // Insert below any top views and toasts
        int insertIndex = 0;
        // Walks the children from the top down, skips top views and toasts, and inserts just above
        // the highest remaining child. Example: children [base, panel, toast, top] give
        // insertIndex 2, so the view lands between panel and toast; if every child is a top view
        // or toast, insertIndex stays 0 and the view goes to the bottom.
        for (int index = length - 1; index >= 0; index--) {
            View childAt = contentView.getChildAt(index);
            if (childAt instanceof ITopView || childAt instanceof FunToastView) {
                continue;
            }


            insertIndex = index + 1;
            break;
        }
        contentView.addView(view.viewImpl(), insertIndex, params);
    }


    /**
     * Attaches the view and returns the same instance so the call can be chained.
     */
    public static <T extends IFunView> T show(T view) {
        showView(view);
        return view;
    }

    /**
     * Show Fun.Window by FunId
     *
     * @param groupId String
     * @param viewId  String
     */
    public static <T extends IFunView> T show(String groupId, String viewId) {
        // Returns null when no registered view matches; the unchecked cast means a wrong T fails
        // with ClassCastException at the caller's assignment, not here.
        IFunView view = getView(groupId, viewId);
        if (view != null) {
            view.show();
        }
        return (T) view;
    }

    /**
     * Hide Fun.Window by FunId, @see View.GONE
     *
     * @param groupId String
     * @param viewId  String
     */
    public static <T extends IFunView> T hideGone(String groupId, String viewId) {
        IFunView view = getView(groupId, viewId);
        if (view != null) {
            view.hideGone();
        }
        return (T) view;
    }

    /**
     * Hide Fun.Window by FunId，@see View.INVISIBLE
     *
     * @param groupId String
     * @param viewId  String
     */
    public static <T extends IFunView> T hideInvisible(String groupId, String viewId) {
        IFunView view = getView(groupId, viewId);
        if (view != null) {
            view.hideInvisible();
        }
        return (T) view;
    }


    /**
     * Add IFunView to global manager
     *
     * @param view IFunView
     */
    public static synchronized void add(IFunView view) {
        // Both ids must be non-empty before the view enters the registry, since every lookup
        // matches on them.
        FunChecker.checkNotEmpty(view.getGroupId(), "FunViewManager::add > groupId is empty");
        FunChecker.checkNotEmpty(view.getViewId(), "FunViewManager::add > viewId is empty");
        FunLog.d("FunViewManager::add > {0} # {1}", view.getGroupId(), view.getViewId());

        sManager.add(view);

        // Runs on every add, not only the first; the handler is unregistered only when remove
        // empties the registry.
        Api36Impl.registerBackHandler();

        // Listeners run after the view is in the registry, so a callback can already find it
        // through getView.
        for (ViewLifecycleCallback callback : LIFECYCLE_CALLBACK) {
            callback.addView(view);
        }
    }

    /**
     * Remove IFunView from internal global manager
     */
    public static synchronized void remove(IFunView view) {
        FunLog.d("FunViewManager::remove > {0} # {1}", view.getGroupId(), view.getViewId());
        // ArrayList.remove drops only the first equal entry, so a view added twice stays
        // registered after one remove.
        sManager.remove(view);

        if (sManager.isEmpty()) {
            Api36Impl.unregisterBackHandler();
        }

        // Listeners are notified even when the view was not in the registry.
        for (ViewLifecycleCallback callback : LIFECYCLE_CALLBACK) {
            callback.removeView(view);
        }
    }

    /**
     * Clear all window
     */
    public static synchronized void cleanAllViews() {
        /* Processed from the last one, since closing a view may remove it from the list.*/
        int length = sManager.size();
        for (int index = length - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);
            // Views whose canByCleanAllViews returns false stay open.
            if (view.canByCleanAllViews()) {
                view.closeCurrentView();
            }
        }
    }

    /**
     * Get already added view.
     *
     * @param groupId GroupId
     * @param viewId  ViewId
     * @return IFunView
     */
    public static <T extends IFunView> T getView(String groupId, String viewId) {
        // groupId and viewId must be non-null because equals is called on them; a registered view
        // with a null id simply never matches.
        int size = sManager.size();
        for (int index = size - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                return (T) view;
            }
        }

        return null;
    }

    /**
     * close single window
     *
     * @param groupId String
     * @param viewId  String
     */
    public static boolean closeView(String groupId, String viewId) {
        int size = sManager.size();
        boolean isClose = false;

        // Unlike getView, every matching entry is closed, not only the newest; counting down keeps
        // the lower indices valid if closeCurrentView removes the view from the registry.
        for (int index = size - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                view.closeCurrentView();
                isClose = true;
            }
        }

        // True if at least one view matched, whatever closing it did.
        return isClose;
    }

    /**
     * close all window in group
     *
     * @param groupId GroupId
     */
    public static boolean closeAllView(String groupId) {
        int size = sManager.size();
        boolean isClose = false;

        // Closes every view in the group, newest first, and reports whether any matched.
        for (int index = size - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);

            if (groupId.equals(view.getGroupId())) {
                view.closeCurrentView();
                isClose = true;
            }
        }

        return isClose;
    }

    /**
     * Whether to add a related IFunView
     *
     * @param groupId GroupId
     * @return boolean
     */
    public static boolean containsGroup(String groupId) {
        int size = sManager.size();

        // Stops at the first view in the group; an empty registry gives false.
        for (int index = size - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);
            if (groupId.equals(view.getGroupId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether to contain a specified Fun.Window
     *
     * @param groupId String
     * @param viewId  String
     * @return boolean
     */
    public static boolean contains(String groupId, String viewId) {
        int size = sManager.size();

        for (int index = size - 1; index >= 0; index--) {
            IFunView view = sManager.get(index);
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isConsumeBackPressed(Api36Impl.BackApi backApi) {

        FunLog.i("FunViewManager::isConsumeBackPressed > backApi: {1}", backApi);

        // When the app targets and runs on Android 16+, a back API that Api36Impl does not allow
        // is reported as consumed without asking any view, so that path never closes an overlay.
        if (Api36Impl.isTarget36AndRuntime36) {
            //Android 16+ Not use back
            if (!Api36Impl.allowBackApi(backApi)) {
                return true;
            }

            FunLog.i("FunViewManager::isConsumeBackPressed > allowUseBackApi: {1}", backApi);

            // The accepted back API is recorded before the views are asked.
            Api36Impl.setBackApi(backApi);
            return isConsumeBackPressedImpl();
        }

        return isConsumeBackPressedImpl();
    }

    public static boolean isConsumeBackPressed() {
        // Defaults to BackApi.Old, which on Android 16+ still has to pass Api36Impl.allowBackApi.
        return isConsumeBackPressed(Api36Impl.BackApi.Old);
    }

    /**
     * @return true：When intercepting View.onBack, otherwise do not consume
     */
    private static boolean isConsumeBackPressedImpl() {
        FunLog.d("FunViewManager::isConsumeBackPressedImpl");
        if (sManager.isEmpty()) {
            FunLog.d("FunViewManager::isConsumeBackPressedImpl > sdk views is empty");
            return false;
        }

        IFunView view = null;

        //Obtain the last visible view to determine whether to consume
        for (int index = sManager.size() - 1; index >= 0; index--) {
            view = sManager.get(index);
            // Null entries are skipped.
            if (view == null) {
                continue;
            }
            if (view.viewImpl().getVisibility() == View.VISIBLE) {
                break;
            }
            // Resetting here makes the loop end with null when no entry is visible, rather than
            // with the last entry checked. Example: [A visible, B gone] checks B, clears it, then
            // stops at A.
            view = null;
        }

        if (view == null) {
            FunLog.d("FunViewManager::isConsumeBackPressedImpl > not found visibility view");
            return false;
        }

        FunLog.i("FunViewManager::isConsumeBackPressedImpl > find view: {1}", view.viewImpl().getClass().getName());

        // The view first gets the chance to handle the back press itself.
        if (view.onBackPressed(null)) {
            FunLog.d("FunViewManager::isConsumeBackPressedImpl > onBackPressed = true");
            return true;
        }

        // A non-cancelable view stays open, but the press is still reported as consumed, so it
        // does not reach the Activity.
        if (view.isCancelable()) {
            FunLog.d("FunViewManager::isConsumeBackPressedImpl > isCancelable = true, close");
            view.closeCurrentView();
        } else {
            FunLog.d("[FunViewManager|isConsumeBackPressedImpl] cannot dismiss: {0} # {1}", view.getGroupId(), view.getViewId());
        }

        FunLog.i("FunViewManager::isConsumeBackPressedImpl > return true");
        return true;
    }

    /**
     * Duplicates are allowed; a callback registered twice is notified twice.
     */
    public static void registerViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null) {
            LIFECYCLE_CALLBACK.add(callback);
        }
    }

    /**
     * Removes one registration of the callback.
     */
    public static void unregisterViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null) {
            LIFECYCLE_CALLBACK.remove(callback);
        }
    }

    /**
     * Get the main Activity ContentView, rebuilt when its Activity is destroyed
     *
     * @return {@link ViewGroup}
     */
    public static ViewGroup getActivityContentView() {
        if (sMainActivityContentView == null) {
            // Looked up lazily on first use; if findViewById returns null, the getContext call
            // below throws.
            sMainActivityContentView = (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
        }

        Context context = sMainActivityContentView.getContext();
        // Only an Activity context can be checked for destruction; any other context returns the
        // cached view as is.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                FunLog.w("FunViewManager::getActivityContentView > activity.isDestroyed, rebuild");
                // The new view comes from whatever Activity FunSdk.getActivity() now returns;
                // views attached to the old one are not moved.
                sMainActivityContentView = (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
            }
        }

        return sMainActivityContentView;
    }

    /**
     * Called synchronously from add and remove while the FunViewManager class lock is held.
     */
    public interface ViewLifecycleCallback {
        void addView(IFunView innerView);

        void removeView(IFunView innerView);
    }
}
