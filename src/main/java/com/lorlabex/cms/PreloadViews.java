/*
 * Keeps one pre-created browser view per known key, plus two first-in-first-out queues of pop-up
 * web views and window ids. A key such as "cms_activity" is routed to its field by
 * findBrowserViewById and setBrowserView, and map2ViewId turns a module type such as "prg" into
 * that key. preCreateBrowserView creates or finishes the view for a key according to
 * cmsInfo.isShowEntrance. flagAllCurrentActivityView records the current views in a map, and
 * removeActivityViewIfFlag later finishes whatever is still recorded, so it does nothing unless
 * flagging ran first. reset finishes the queued pop views and every held view.
 */
package com.lorlabex.cms;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreloadViews {
    public KGBrowserView mActivityView;
    public KGBrowserView mActivity2View;
    public KGBrowserView mAnniversaryView;
    public KGBrowserView mReserveView;
    public KGGiftView mGiftView;
    public KGBrowserView mLotteryView;
    public KGBrowserView mPersonGiftView;
    public KGBrowserView mExpandsionView;
    public KGBrowserView mGoldActivityView;

    /**
     * Filled by addPopView and drained from the front by pollPopView; it is null whenever it is
     * empty after a poll.
     */
    private List<KGPopWebView> mPopWebView;

    private List<String> mPopViewIds;

    /**
     * Views recorded by flagAllCurrentActivityView, keyed by view key; created lazily on the first
     * non-null view.
     */
    private Map<String, KGBrowserView> mAllCurrentActivity;

    /**
     * Pop queues are emptied first, then each non-null view is finished and its field cleared, so
     * findBrowserViewById returns null for every key afterwards.
     */
    public void reset() {
        recyclePopWebView();

        if (mActivityView != null) {
            mActivityView.finish();
            mActivityView = null;
        }
        if (mActivity2View != null) {
            mActivity2View.finish();
            mActivity2View = null;
        }
        if (mAnniversaryView != null) {
            mAnniversaryView.finish();
            mAnniversaryView = null;
        }
        if (mReserveView != null) {
            mReserveView.finish();
            mReserveView = null;
        }
        if (mGiftView != null) {
            mGiftView.finish();
            mGiftView = null;
        }
        if (mPersonGiftView != null) {
            mPersonGiftView.finish();
            mPersonGiftView = null;
        }
        if (mLotteryView != null) {
            mLotteryView.finish();
            mLotteryView = null;
        }

        if (mExpandsionView != null) {
            mExpandsionView.finish();
            mExpandsionView = null;
        }

        if (mGoldActivityView != null) {
            mGoldActivityView.finish();
            mGoldActivityView = null;
        }

    }

    /**
     * Each queued pop view is finished before the list is dropped, while the id list is only
     * cleared because strings hold nothing to release.
     */
    private void recyclePopWebView() {
        if (mPopWebView != null) {
            for (KGPopWebView popWebView : mPopWebView) {
                popWebView.finish();
            }
            mPopWebView.clear();
            mPopWebView = null;
        }
        if (mPopViewIds != null) {
            mPopViewIds.clear();
            mPopViewIds = null;
        }
    }

    /**
     * Null fields are skipped by addCurrentActivity2Map, and a key that is already recorded is
     * overwritten. mGiftView and mPersonGiftView are not recorded here, so
     * removeActivityViewIfFlag never finishes them.
     */
    void flagAllCurrentActivityView() {
        addCurrentActivity2Map("cms_activity", mActivityView);
        addCurrentActivity2Map("cms_activity2", mActivity2View);
        addCurrentActivity2Map("cms_anniversary", mAnniversaryView);
        addCurrentActivity2Map("cms_reservation", mReserveView);
        addCurrentActivity2Map("cms_lottery", mLotteryView);
        addCurrentActivity2Map("koaExpansion202007", mExpandsionView);
        addCurrentActivity2Map("gold_activity", mGoldActivityView);
    }

    /**
     * Unrecording a key keeps removeActivityViewIfFlag from finishing that view. This does nothing
     * if nothing was ever flagged.
     */
    void removeActivityViewFlag(String key) {
        if (mAllCurrentActivity != null) {
            mAllCurrentActivity.remove(key);
        }
    }

    /**
     * The map is created lazily, so nothing is allocated until a non-null view is flagged.
     */
    private void addCurrentActivity2Map(String moduleType, KGBrowserView view) {
        if (moduleType == null || view == null) return;

        if (mAllCurrentActivity == null) {
            mAllCurrentActivity = new ArrayMap<>();
        }
        mAllCurrentActivity.put(moduleType, view);
    }

    /**
     * setBrowserView only assigns fields and does not touch the map, so finishing views while
     * iterating the entry set cannot change the map under the loop.
     */
    void removeActivityViewIfFlag() {
        if (mAllCurrentActivity == null || mAllCurrentActivity.isEmpty()) return;

        for (Map.Entry<String, KGBrowserView> entry : mAllCurrentActivity.entrySet()) {
            entry.getValue().finish();
            setBrowserView(null, entry.getKey());
        }
        // don't set mAllCurrentActivity null, will reuse it.
    }

    public void addPopView(KGPopWebView popView) {
        if (mPopWebView == null) {
            mPopWebView = new ArrayList<>();
        }
        mPopWebView.add(popView);
    }

    public void addPopViewId(String windowId) {
        if (mPopViewIds == null) {
            mPopViewIds = new ArrayList<>();
        }
        mPopViewIds.add(windowId);
    }

    /**
     * Views come out in the order they were added: after adding A then B, the first poll returns A
     * and the second returns B and sets the list to null.
     */
    public KGPopWebView pollPopView() {
        if (mPopWebView == null || mPopWebView.isEmpty()) {
            return null;
        }

        KGPopWebView view = mPopWebView.remove(0);
        if (mPopWebView.isEmpty()) {
            mPopWebView = null;
        }
        return view;
    }

    /**
     * Works like pollPopView, in first-in-first-out order, with the list set to null once its last
     * id is taken.
     */
    public String pollPopViewId() {
        if (mPopViewIds == null || mPopViewIds.isEmpty()) {
            return null;
        }

        String viewId = mPopViewIds.remove(0);
        if (mPopViewIds.isEmpty()) {
            mPopViewIds = null;
        }
        return viewId;
    }

    public boolean hasPopWebView() {
        return mPopWebView != null && !mPopWebView.isEmpty();
    }

    public boolean hasPopViewIds() {
        return mPopViewIds != null && !mPopViewIds.isEmpty();
    }

    /**
     * When the entrance is shown, an existing view for the key is kept as is; otherwise a
     * full-screen view tagged with the key is built. A key that setBrowserView does not know
     * leaves the new view unstored. When the entrance is hidden, any held view is finished and
     * cleared.
     */
    void preCreateBrowserView(KGCmsInfo cmsInfo, String key, String windowId) {
        KGBrowserView browserView = findBrowserViewById(key);
        if (cmsInfo.isShowEntrance) {
            if (browserView != null) return;

            browserView = new KGBrowserView(KGTools.getActivity(), cmsInfo, windowId, cmsInfo.type);
            browserView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
            browserView.setWindowIdentifier(key);
            setBrowserView(browserView, key);
        } else {
            if (browserView != null) {
                browserView.finish();
                setBrowserView(null, key);
            }
        }
    }

    /**
     * An unknown or already-cleared key finds null and nothing happens.
     */
    void destroyBrowserView(String key) {
        KGBrowserView browserView = findBrowserViewById(key);
        if (browserView != null) {
            browserView.finish();
            setBrowserView(null, key);
        }
    }

    /**
     * Module types map to view keys, for example "prg" to "cms_personalized_gift". Unknown or null
     * types give "", which findBrowserViewById turns into null.
     */
    String map2ViewId(String moduleType) {
        if ("activity".equals(moduleType)) {
            return "cms_activity";
        } else if ("activity2".equals(moduleType)) {
            return "cms_activity2";
        } else if ("anniversary".equals(moduleType)) {
            return "cms_anniversary";
        } else if ("reservation".equals(moduleType)) {
            return "cms_reservation";
        } else if ("lottery".equals(moduleType)) {
            return "cms_lottery";
        } else if ("prg".equals(moduleType)) {
            return "cms_personalized_gift";
        } else if ("koaExpansion202007".equals(moduleType)) {
            return "koaExpansion202007";
        } else if ("gold_activity".equals(moduleType)) {
            return "gold_activity";
        }
        return "";
    }

    /**
     * Comparisons call equals on the literal, so a null key falls through to null without an
     * exception.
     */
    public KGBrowserView findBrowserViewById(String key) {
        if ("cms_activity".equals(key)) {
            return mActivityView;
        } else if ("cms_activity2".equals(key)) {
            return mActivity2View;
        } else if ("cms_anniversary".equals(key)) {
            return mAnniversaryView;
        } else if ("cms_reservation".equals(key)) {
            return mReserveView;
        } else if ("cms_lottery".equals(key)) {
            return mLotteryView;
        } else if ("cms_personalized_gift".equals(key)) {
            return mPersonGiftView;
        } else if ("koaExpansion202007".equals(key)) {
            return mExpandsionView;
        } else if ("gold_activity".equals(key)) {
            return mGoldActivityView;
        }
        return null;
    }

    /**
     * A key matching no branch is ignored, leaving every field unchanged.
     */
    private void setBrowserView(KGBrowserView browserView, String key) {
        if ("cms_activity".equals(key)) {
            mActivityView = browserView;
        } else if ("cms_activity2".equals(key)) {
            mActivity2View = browserView;
        } else if ("cms_anniversary".equals(key)) {
            mAnniversaryView = browserView;
        } else if ("cms_reservation".equals(key)) {
            mReserveView = browserView;
        } else if ("cms_lottery".equals(key)) {
            mLotteryView = browserView;
        } else if ("cms_personalized_gift".equals(key)) {
            mPersonGiftView = browserView;
        } else if ("koaExpansion202007".equals(key)) {
            mExpandsionView = browserView;
        } else if ("gold_activity".equals(key)) {
            mGoldActivityView = browserView;
        }
    }

}
