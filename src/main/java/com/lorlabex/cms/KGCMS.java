/*
 * Bridges a game and a set of web-based content windows: news, activities, gifts, popups and
 * purchase prompts. A single shared instance holds a KGCMSConfig, a PreloadViews holder and the
 * game's OnCMSCallback. initWithConfig parses the game's JSON config into that shared config and
 * clears cached files. After a successful parse it starts up to four HTTP requests, which fill
 * red-dot, activity, personalized-gift and entry state and report back through the callback.
 * sendMessageToCmsSdk then dispatches on each message's "method": a few methods act at once, while
 * the rest run on the UI thread and only after a successful init. Those either show a view that
 * PreloadViews created earlier, or build a URL and open a new browser view; the server's errCode
 * decides which of the two each group uses.
 */
package com.lorlabex.cms;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGCmsView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.cms.views.KGHintView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.cms.views.KGWebBrowserView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import kg.sdk.cms.R;
import kg.sdk.cms.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one config and one preload holder for the life of the process, and every handler reads and
 * writes them. Init responses arrive in HTTP callbacks while game messages arrive through
 * sendMessageToCmsSdk, so the preload flags and info maps read by a message reflect whichever init
 * responses have already completed.
 */
public class KGCMS {

    /**
     * Shared state for everything below: base URLs, user info, preload flags, red dots and the
     * per-window info maps. init resets it, the init request callbacks refill it, and the message
     * handlers read it to decide whether a window may open and how its URL is built.
     */
    private KGCMSConfig mConfig;

    /**
     * Views created ahead of time by the init callbacks while preloading is enabled. The show
     * branches reuse them instead of building a new KGBrowserView, and initCmsActivity prunes the
     * ones whose activity is no longer returned by the server.
     */
    private PreloadViews mPreloadViews;

    private static final int NOT_FOUND = -1;

    /**
     * Handed to KGCMSConfig in the constructor. SDK_VERSION below is only written to the init log.
     */
    private static final String API_VERSION = "5.03";
    private static final String SDK_VERSION = "5.03";

    /**
     * Read by class and field name through KGTools.getField when this class loads. Compared with
     * "as" in init to choose the tab order and in initCmsStatus to reverse the server's dot list,
     * so both places must use the same test or the dots land on the wrong tabs.
     */
    public static String GAME_NAME = (String) KGTools.getField("kg.sdk.cms.resource.BuildConfig", "GAME_NAME");

    /** cms的weview类型:
     * cms_activity              活动资讯
     * cms_anniversary           周年庆
     * cms_lottery               小游戏抽奖
     * cms_reservation           预约
     * cms_activity2             活动2
     * gold_activity             金币活动
     * cms_gift                  gift
     * */

    public static final String _TAG = "[sdk-log-cms]";
    /**
     * Accepted as a success code next to 0 by initCmsStatus, initCmsActivity and
     * initPersonalizedGiftPackage. In those callbacks errCode 0 sets the group's preload flag to
     * true, while 20001 still parses the data but sets the flag to false, so windows are then
     * built on demand from URLs.
     */
    private final static int NOT_PRELOAD = 20001;                  // 未预热
    /**
     * Used as the window identifier, the browser view type, the properties key and, with a leading
     * slash, the URL path of the probability window.
     */
    public final static String DROPRATE = "droprate";
    public final static String CMS_ACTIVITY = "cms_activity";
    /**
     * Key in activityEntryInfos, which initLossActivityEntry fills by the raw server "type" rather
     * than through map2ViewId.
     */
    public final static String CMS_LOSS_ACTIVITY = "loss_activity";    //战损活动
    public final static String CMS_ACTIVITY_2 = "cms_activity2";
    /**
     * Not read anywhere in this class.
     */
    public final static String CMS_ACTIVITY_2_EVENT_TYPE = "activity2";
    public final static String CMS_ANNIVERSARY = "cms_anniversary";
    public final static String CMS_RESERVATION = "cms_reservation";
    public final static String CMS_LOTTERY = "cms_lottery";
    public final static String CMS_GIFT = "cms_gift";
    public final static String CMS_PERSONAL_GIFT = "cms_personalized_gift";
    public final static String CMS_RESERVOIR = "cms_reservoir";
    /**
     * Serves both as the message "method" that opens the window and as its window identifier and
     * activityInfos key.
     */
    public final static String CMS_EXPANSION = "koaExpansion202007";
    public final static String GOLD_ACTIVITY = "gold_activity";
    /**
     * Subfolder name under both the app files dir and the SD card dir; init empties both on every
     * call, whether or not the config parsed.
     */
    public static final String FILE_CHILD_PATH = "cms";     // 缓存目录的子目录名

    /**
     * Set true only when init parsed every required config field. Every method that
     * sendMessageToCmsSdk runs on the UI thread is skipped while it is false, but the earlier
     * methods still run.
     */
    private boolean initialized;

    private static KGCMS INSTANCE;

    /**
     * Replaced on every initWithConfig and may be null, so each use below checks for null first.
     */
    private OnCMSCallback mKGCMSCallback;

    /**
     * Creates the instance on the first call and returns that same instance on every later call,
     * so config and preloaded views persist across repeated initWithConfig calls.
     */
    public static KGCMS getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGCMS();
        }
        return INSTANCE;
    }

    /**
     * Runs once, when the instance is created. init later resets the config and preload holders
     * instead of replacing them, so callers that kept getConfig() or getPreloadViews() still see
     * current state.
     */
    private KGCMS() {
        Version.print();            // 打印版本号

        mConfig = new KGCMSConfig(API_VERSION);
        mPreloadViews = new PreloadViews();
    }


    /**
     * 初始化接口
     *
     */
    public void initWithConfig(final Activity activity, final String configJsonStr, final OnCMSCallback onCmsCallback) {
        KGLog.i(_TAG, "[KGCMS|initWithConfig]==> sdk_version: ", SDK_VERSION);

        // Stored before init runs because init reports InvalidConfigData through it when parsing
        // fails.
        this.mKGCMSCallback = onCmsCallback;

        // Called on the calling thread before any thread switch, so KGTools.getActivity and the
        // related helpers are ready for the init request callbacks.
        KGTools.init(activity);

        // On the UI thread, init (JSON parsing, clearing two folders and starting requests) is
        // handed to ThreadUtil.start instead of running inline. On any other thread it runs
        // directly on that thread.
        if (ThreadUtil.isUIThread()) {
            KGLog.d(_TAG, "[KGCMS|initWithConfig]==> main thread init cms...");

            ThreadUtil.start(new Runnable() {
                @Override
                public void run() {
                    init(activity, configJsonStr);
                }
            });
        } else {
            init(activity, configJsonStr);
        }
    }

    /**
     * Performs the actual init. The parse sets initialized, and only on success does it start the
     * status, activity, personalized-gift and entry requests. Cache clearing and the language
     * setting happen either way.
     */
    private void init(final Activity activity, final String configJsonStr) {

        KGLog.i(_TAG, "[KGCMS|init]==> cms load init config: ", configJsonStr);

        try {

            // Resets both holders first, so a repeated init does not carry over fields, pay
            // channels or tabs from the previous config.
            mConfig.reset();
            mPreloadViews.reset();

            // getString and getJSONObject throw JSONException when a key is missing. So
            // cmsBaseUrl, userInfo and the six userInfo fields read with getString are required,
            // and any missing one lands in the catch with initialized false. The optString fields
            // fall back to an empty string, and isUseDiamond falls back to 0.
            JSONObject json = new JSONObject(configJsonStr);
            // 读取接口配置
            mConfig.cmsBaseUrl = json.getString("cmsBaseUrl");
            mConfig.activityBaseUrl = json.optString("activityBaseUrl");
            mConfig.anniversaryBaseUrl = json.optString("anniversaryBaseUrl");
            mConfig.reservoirBaseUrl = json.optString("reservoirBaseUrl");
            mConfig.activityEntryBaseUrl = json.optString("activityEntryBaseUrl");
            mConfig.reservoirSecret = json.optString("reservoirSecret");

            mConfig.isUseDiamond = json.optInt("isUseDiamond", 0);

            // 支付渠道设置
            JSONArray payChannels = json.optJSONArray("supportPayChannel");
            // A missing or empty supportPayChannel array adds nothing. Each element is read with
            // getString, so a non-string element throws and fails the whole init.
            if (payChannels != null && payChannels.length() > 0) {
                for (int i = 0; i < payChannels.length(); i++) {
                    mConfig.supportPayChannel.add(payChannels.getString(i));
                }
            }

            // 读取用户配置
            JSONObject userInfo = json.getJSONObject("userInfo");

            // Required user fields come first and optional ones last. gameToken, gameUserName,
            // anniToken and cityLevel may be absent without failing init.
            mConfig.setGameId(userInfo.getString("gameId"));
            mConfig.setServerId(userInfo.getString("serverId"));
            mConfig.setGameUid(userInfo.getString("gameUid"));
            mConfig.setLang(userInfo.getString("lang"));
            mConfig.setFpid(userInfo.getString("fpid"));
            mConfig.setPkgChannel(userInfo.getString("pkgChannel"));
            mConfig.setGameToken(userInfo.optString("gameToken"));
            mConfig.setGameUserName(userInfo.optString("gameUserName"));
            mConfig.setAnniToken(userInfo.optString("anniToken"));
            mConfig.setCityLevel(userInfo.optString("cityLevel"));

            // 初始化新闻资讯index标签
            if ("as".equals(GAME_NAME)) {
                // Tab order depends on GAME_NAME: for "as" it is /recommend then /news, otherwise
                // /news then /recommend. initCmsStatus reverses the server's dot list for "as", so
                // dot index i always refers to tab i here.
                mConfig.getTabInfos().add(new TabInfo("/recommend"));
                mConfig.getTabInfos().add(new TabInfo("/news"));
            } else {
                mConfig.getTabInfos().add(new TabInfo("/news"));
                mConfig.getTabInfos().add(new TabInfo("/recommend"));
            }

            // Reached only when every getString and getJSONObject above succeeded.
            initialized = true;

        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|init]==> cms load init config failed", e);

            // On a parse failure the callback gets InvalidConfigData. Execution continues past the
            // catch to set the language and clear the caches before the initialized check returns.
            initialized = false;
            if (mKGCMSCallback != null) {
                // cms(第一步): 初始化错误
                mKGCMSCallback.onCMSCallback(KGCMSError.InvalidConfigData.toJSONObj());
            }
        }

        // 初始化语言版本
        KGTools.setLang(mConfig.userInfo.lang);

        // 清空cms存在sd卡和内置的上次缓存目录
        FileUtil.clearFolder(FileUtil.getAppFilesDir(activity, FILE_CHILD_PATH));
        // Both cache folders are emptied before the initialized check, so stale files are removed
        // even when the new config is rejected.
        FileUtil.clearFolder(FileUtil.getSdCardDir(activity, FILE_CHILD_PATH));

        // The four calls below each start their own HTTP request and do not wait for each other,
        // so their callbacks may reach the game in any order. initCmsStatus gets true so it also
        // processes the popup id list, which a later call with false skips.
        if (!initialized) return;

        // 初始化cms页面是都存在新闻 或 礼包 或 弹窗
        initCmsStatus(true);
        // 初始化活动入口
        initCmsActivity();

        // 初始化个人定制礼包
        initPersonalizedGiftPackage();

        initLossActivityEntry();

    }


    /** 与游戏项目的通讯, 根据数据中的method分发处理
     *
     * @param jsonObj  完整的消息数据, 参数在其中的parameters里
     *
     * */
    public void sendMessageToCmsSdk(final Activity activity, final JSONObject jsonObj) {

        // Every incoming message is logged first, before any dispatch.
        KGLog.json(jsonObj);

        try {
            // optString yields an empty string when "method" is absent, so no branch matches and
            // the message is dropped silently after the initialized check.
            final String method = jsonObj.optString("method");
            // The methods up to closeWebWindow run on the calling thread and before the
            // initialized check, so stored IAP lists, gold counts and the free-form web window
            // work even when init failed.
            if ("setDefaultIapList".equals(method)) {
                JSONObject parameters = jsonObj.getJSONObject("parameters");
                // The parameters object is stored as its JSON string, and that raw string is what
                // the config later turns into IAP data.
                mConfig.defaultIapList = parameters.toString();
                return;
            }

            if ("setAppStoreIapList".equals(method)) {
                JSONObject parameters = jsonObj.getJSONObject("parameters");
                mConfig.appStoreIapList = parameters.toString();
                return;
            }

            if ("setGoldCount".equals(method)) {
                JSONObject parameters = jsonObj.getJSONObject("parameters");
                // A missing key throws JSONException into the outer catch, which only logs it.
                // Gold is set before diamond, so a message with goldCount but no diamond still
                // updates the gold count.
                mConfig.setGoldCount(parameters.getString("goldCount"));
                mConfig.setDiamondCount(parameters.getString("diamond"));
                return;
            }

            // Shows a toast from the kg_cms__toast_not_installed_wechat string, then closes any
            // open KGMaskView so the purchase overlay does not stay on screen.
            if ("notInstalledWechat".equals(method)) {
                // 若手机未安装微信
                IToast.show(activity, UIUtil.getText(activity, R.string.kg_cms__toast_not_installed_wechat), UIUtil.getDrawableId(activity, "kg_cms__bg_toast"));
                // 关闭购买界面
                KGWindowManager.closeWindow(KGMaskView.class);
                return;
            }

            // city_level is part of the entry request body, so a change re-runs
            // initLossActivityEntry to fetch entries for the new level.
            if ("setCityLevel".equals(method)) {
                JSONObject parameters = jsonObj.getJSONObject("parameters");
                mConfig.setCityLevel(parameters.getString("cityLevel"));
                initLossActivityEntry();
                return;
            }

            // x, y, width and height arrive as strings holding fractions of the screen. For
            // example, on a 1080 by 1920 screen, width "0.5" and height "0.25" give a 540 by 480
            // pixel view, and x "0.1" gives realX 108.
            if("showWebWindow".equals(method)){
                JSONObject parameters = jsonObj.getJSONObject("parameters");
                final String url = parameters.getString("url");
                float x= NumberUtil.toFloat(parameters.getString("x"));
                float y= NumberUtil.toFloat(parameters.getString("y"));
                float width = NumberUtil.toFloat( parameters.getString("width"));
                float height = NumberUtil.toFloat(parameters.getString("height")) ;

                final float realX = UIUtil.scWidth() * x;
                final float realY = UIUtil.scHeight() * y;
                final int realWidth = (int) (UIUtil.scWidth() * width);
                final int realHeight = (int) (UIUtil.scHeight() * height);
                // backThrough is read from the message itself, not from its parameters, and
                // defaults to true when absent.
                final boolean backPressedThrough = jsonObj. optBoolean("backThrough", true);
                // Adding the view is posted to the content view, so it happens on the UI thread.
                // The existence check is inside the runnable, so it is made when the runnable runs
                // rather than when the message arrives.
                final ViewGroup contentView = KGTools.getActivityContentView(activity);
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (KGWindowManager.getNativeWindow(KGWebBrowserView.class) == null) {
                            KGWebBrowserView webBrowserView = new KGWebBrowserView(activity, url, realX, realY, realWidth, realHeight);
                            webBrowserView.setBackPressedThrough(backPressedThrough);
                            contentView.addView(webBrowserView, new ViewGroup.LayoutParams(realWidth, realHeight));
                        }
                    }
                });

                return;
            }

            // Closes whatever KGWebBrowserView is open. When none is open this is just a call to
            // closeWindow.
            if("closeWebWindow".equals(method)){
                 KGWindowManager.closeWindow(KGWebBrowserView.class);
                return;
            }

            // Every method below needs the parsed config and server data, so all of them are
            // skipped after a failed init.
            if (!initialized) {
                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> cms config initialize failed");
                return;
            }

            // Everything below runs later on the UI thread. The outer try only covers the code up
            // to the post, so JSON errors inside the runnable must be caught locally, as showAlert
            // does.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Opens the news window only if no KGCmsView is open. With parameters, extend
                    // and articleId become the given value or an empty string. Without parameters,
                    // every tab gets null for both.
                    if ("showCmsWindow".equals(method) || "showCMS".equals(method)) {

                        // 避免重复打开界面
                        if (KGWindowManager.getNativeWindow(KGCmsView.class) == null) {
                            JSONObject parameters = jsonObj.optJSONObject("parameters");
                            String extend = null, articleId = null;
                            if (parameters != null) {
                                extend = parameters.optString("extend");
                                articleId = parameters.optString("articleId");
                            }
                            for (TabInfo info : getConfig().getTabInfos()) {
                                info.setExtend(extend);
                                info.setArticleId(articleId);
                            }
                            KGTools.showKGView(activity, new KGCmsView(activity, null, null));
                        }
                        return;
                    }


                    // 游戏显示弹出广告
                    if ("showCMSPopWindow".equals(method)) {
                        // showPopWebView guards against an already open popup itself, so this
                        // branch only forwards the request.
                        showPopWebView(activity);
                        return;
                    }

                    // Both success handlers are always called. Each returns at once when its
                    // window is not open, so a purchase from either gift window refreshes only
                    // that window.
                    if ("cmsPaySuccess".equals(method)) {
                        // 支付成功的后续处理
                        // 先关闭购买界面
                        KGWindowManager.closeWindow(KGMaskView.class);
                        // 礼包的支付成功的后续处理
                        KGGiftView giftView = (KGGiftView) KGWindowManager.getNativeWindow(CMS_GIFT);

                        // 个人定制礼包
                        KGBrowserView giftWeb = (KGBrowserView) KGWindowManager.getNativeWindow(CMS_PERSONAL_GIFT);

                        JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                        // The parameters must carry extra_gift, package_id and window_id for the
                        // success dialog. Without them the gift view is still refreshed, the
                        // JSONException is logged and no dialog appears.
                        giftPaySucceedHandler(activity, giftView, jsonObject);

                        personalizeGiftPaySucceedHandler(activity, giftWeb, jsonObject);
                        return;
                    }


                    // A failed payment only closes the purchase overlay and logs. No open window
                    // is refreshed.
                    if ("cmsPayFailed".equals(method)) {
                        // 支付失败的后续处理
                        // 先关闭购买界面
                        KGWindowManager.closeWindow(KGMaskView.class);
                        KGLog.i(_TAG, "[KGCMS|sendMessageToCmsSdk|run]==> pay failed, close mask");
                        return;
                    }

                    // 活动的2期购买完成通知消息
                    if (TextUtils.equals("activity2PurchaseFinish", method)) {
                        // 支付成功的后续处理
                        // 先关闭购买界面
                        KGWindowManager.closeWindow(KGMaskView.class);
                        // Closes the overlay first, then forwards the parameters to the activity2
                        // page through activity2PaySucceedHandler, which does nothing when that
                        // window is not open.
                        JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                        KGBrowserView activity2 = (KGBrowserView) KGWindowManager.getNativeWindow(CMS_ACTIVITY_2);
                        activity2PaySucceedHandler(activity2, jsonObject);
                        KGLog.i(_TAG, "[KGCMS|sendMessageToCmsSdk|run]==>activity2 pay finish, close mask");
                        return;
                    }


                    // 展示系统弹窗
                    if ("showAlert".equals(method)) {
                        // Closes any purchase overlay before showing the alert, so the alert is
                        // not stacked under it.
                        KGWindowManager.closeWindow(KGMaskView.class);
                        try {
                            JSONObject jsonObject = jsonObj.getJSONObject("parameters");
                            String title = jsonObject.getString("title");
                            String message = jsonObject.getString("message");
                            String btn1 = jsonObject.getString("button1Text");
                            int btn1Bg = 0;
                            String color = jsonObject.getString("button1Color");
                            // "red" and any unknown or empty colour both use the red background.
                            // Only "blue" differs. A missing button1Color key throws instead and
                            // no alert is shown.
                            if ("red".equals(color)) {
                                btn1Bg = UIUtil.getDrawableId(activity, "kg_cms__btn_red");
                            } else if ("blue".equals(color)) {
                                btn1Bg = UIUtil.getDrawableId(activity, "kg_cms__btn_blue");
                            } else {
                                btn1Bg = UIUtil.getDrawableId(activity, "kg_cms__btn_red");
                            }
                            // The single button only closes the dialog. setCancelable(true) also
                            // lets it be dismissed without pressing the button.
                            final KGHintView hintView = new KGHintView(activity);
                            hintView.setCancelable(true);
                            hintView.setOnlyOneButton()
                                    .setTitleText(title)
                                    .setMessage(message)
                                    .setFirstBtnText(btn1)
                                    .setFirstBtnBackground(btn1Bg)
                                    .setOnFirstBtnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hintView.close();
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showAlert]==> data parse failed, show alert failed", e);
                        }
                        return;
                    }


                    // Sets the pattern shared by the activity branches below. The server info must
                    // exist and have isShowEntrance set, or the call only logs. An already open
                    // window also only logs. Otherwise the entry's red dot is cleared and the
                    // window opens, either from a preloaded view or as a new view built from a
                    // URL.
                    if ("showGameActivityWindow".equals(method) || "activity".equals(method)) {
                        // activityInfos is keyed by the window ids that map2ViewId produced in
                        // initCmsActivity, which is why CMS_ACTIVITY works as the lookup key here.
                        KGCmsInfo activityInfo = mConfig.activityInfos.get(CMS_ACTIVITY);
                        // 判断是否展示活动入口
                        if (activityInfo == null || !activityInfo.isShowEntrance) {
                            // 界面没有准备就绪 不能打开
                            logWarning(activityInfo, "CMS_ACTIVITY is null");
                            return;
                        }
                        // 若当前界面已经显示, 则不要重复打开, 弹警告
                        if (KGWindowManager.getNativeWindow(CMS_ACTIVITY) != null) {
                            logWarning(CMS_ACTIVITY);
                            return;
                        }
                        // 消去入口的红点
                        activityInfo.hasRedDot = false;
                        String url;
                        // 判断是否为预热界面
                        if (mConfig.isPreloadActivity) {
                            // 显示已创建的活动窗口
                            KGBrowserView browserView = mPreloadViews.mActivityView;
                            if (browserView != null) {
                                browserView.setEventFrom("Front");
                                KGTools.showKGView(activity, browserView);
                                // 传数据到活动wbview页面
                                browserView.refresh(StrUtil.toString(jsonObj.optJSONObject("parameters")));
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mActivityView is null");
                            }
                        } else {
                            // Without preloading, a new view loads the path with is_preload=0, and
                            // the message parameters are not passed to it.
                            url = mConfig.buildUrl(mConfig.activityBaseUrl, activityInfo.path, "is_preload", "0");
                            // 创建一个新的活动窗口
                            KGBrowserView browserView = showBrowserView(url, activityInfo, CMS_ACTIVITY, activityInfo.type);
                        }

                        return;
                    }

                    // Same gating as the activity branch. The preloaded anniversary view gets its
                    // parameters through StrUtil.formatStr of the raw string, and is refreshed
                    // before it is shown.
                    if ("showAnniversaryWindow".equals(method) || "anniversary".equals(method)) {
                        KGCmsInfo anniversary = mConfig.activityInfos.get(CMS_ANNIVERSARY);
                        // 判断是否展示活动入口
                        if (anniversary == null || !anniversary.isShowEntrance) {
                            // 界面没有准备就绪 不能打开
                            logWarning(anniversary, "CMS_ANNIVERSARY is null");
                            return;
                        }
                        // 若当前界面已经显示, 则不要重复打开, 弹警告
                        if (KGWindowManager.getNativeWindow(CMS_ANNIVERSARY) != null) {
                            logWarning(CMS_ANNIVERSARY);
                            return;
                        }
                        // 消去入口的红点
                        anniversary.hasRedDot = false;
                        String url;
                        if (mConfig.isPreloadActivity) {
                            // 显示已创建的周年庆窗口
                            KGBrowserView anniView = mPreloadViews.mAnniversaryView;
                            if (anniView != null) {
                                anniView.setEventFrom("Front");
                                // 传数据到周年庆wbview页面
                                anniView.refresh(StrUtil.formatStr(jsonObj.optString("parameters")));
                                // Uses the one-argument showKGView, unlike the other preload
                                // branches, which pass the activity.
                                KGTools.showKGView(anniView);
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mAnniversaryView is null");
                            }
                        } else {
                            String bi_track_key = "bi_track_key";
                            // Falls back to an empty string when parameters are absent, so the URL
                            // always carries a bi_track_key pair.
                            String bi_track_key_val = jsonObj.optJSONObject("parameters") == null ? "" : jsonObj.optJSONObject("parameters").optString(bi_track_key);
                            url = mConfig.buildUrl(mConfig.anniversaryBaseUrl, anniversary.path, bi_track_key, bi_track_key_val, "is_preload", "0");
                            // 创建一个新的周年庆窗口
                            KGBrowserView browserView = showBrowserView(url, anniversary, CMS_ANNIVERSARY, anniversary.type);
                        }

                        return;
                    }

                    // Depends on the window flag from initCmsStatus rather than on an
                    // activityInfos entry, so this window has no isShowEntrance check and no red
                    // dot to clear.
                    if ("showGiftWindow".equals(method)) {
                        if (!mConfig.isExistGiftBag) {
                            // 礼包不存在
                            KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> gift.isExistGiftBag: false");
                            return;
                        }

                        if (KGWindowManager.getNativeWindow(CMS_GIFT) != null) {
                            logWarning(CMS_GIFT);
                            return;
                        }

                        // isPreloadCms comes from the status request. The preloaded gift view
                        // exists only when that request saw both errCode 0 and a true window flag.
                        if (mConfig.isPreloadCms) {
                            // 显示已创建的礼包窗口
                            KGGiftView giftView = mPreloadViews.mGiftView;
                            if (giftView != null) {
                                try {
                                    KGTools.showKGView(activity, giftView);

                                    // The view is shown before parameters are read. A message
                                    // without parameters leaves the preloaded gift view visible
                                    // but not refreshed, and only the JSONException is logged.
                                    JSONObject parameters = jsonObj.getJSONObject("parameters");

                                    // 往礼包的显示数据中追加一个充值档位信息
                                    parameters.put("iapConfig", JsonUtil.buildJSONObject(mConfig.getIapConfig()).optJSONArray("iapConfig"));

                                    // After the current IAP tiers are added to parameters as an
                                    // "iapConfig" array, the view is refreshed, its gold count is
                                    // updated and the BI open event is sent with "Front".
                                    giftView.refresh(StrUtil.toString(parameters));        // 刷新界面
                                    giftView.updateGoldCount();    // 更新一下本地存的金币数量
                                    BiUtil.get().openGiftWindow("Front");           // 上传BI数据

                                } catch (JSONException e) {
                                    KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> show gift window failed", e);
                                }

                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk|showGiftWindow]==> mGiftView is null");
                            }
                        } else {
                            // 创建一个新的礼包窗口
                            KGGiftView gift = new KGGiftView(activity);
                            // A gift view built on demand fills the screen and gets CMS_GIFT as
                            // its identifier, so the duplicate check above and the success lookup
                            // in cmsPaySuccess can find it.
                            gift.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                            gift.setWindowIdentifier(CMS_GIFT);
                            gift.updateGoldCount();    // 更新一下本地存的金币数量
                            KGTools.showKGView(activity, gift);
                            BiUtil.get().openGiftWindow("Front");     // 上传BI数据

                        }

                        return;
                    }


                    // 个人定制礼包
                    if ("showPersonalizeGiftWindow".equals(method)) {

                        // Personalized gifts live in their own map, filled by
                        // initPersonalizedGiftPackage and keyed through map2ViewId, and their
                        // preload flag is isPreloadPrg.
                        KGCmsInfo giftInfo = mConfig.personalGiftInfos.get(CMS_PERSONAL_GIFT);

                        if (giftInfo == null || !giftInfo.isShowEntrance) {
                            logWarning(giftInfo, "CMS_PERSONAL_GIFT is null");
                            return;
                        }

                        if (KGWindowManager.getNativeWindow(CMS_PERSONAL_GIFT) != null) {
                            logWarning(CMS_PERSONAL_GIFT);
                            return;
                        }

                        if (mConfig.isPreloadPrg) {
                            KGBrowserView giftView = mPreloadViews.mPersonGiftView;
                            if (giftView != null) {
                                giftView.setEventFrom("Front");
                                KGTools.showKGView(activity, giftView);
                                JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                                // Here iapConfig is added as the whole built object, whereas the
                                // gift branch above adds only its inner "iapConfig" array.
                                JsonUtil.put(jsonObject,
                                        "iapConfig",
                                        JsonUtil.buildJSONObject(mConfig.getIapConfig()));
                                giftView.refresh(StrUtil.toString(jsonObject));
                                BiUtil.get().openPersonalizedGiftView();


                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mPersonGiftView is null");
                            }
                        } else {

                            // A missing parameters object becomes an empty one, so each lord and
                            // gold value falls back to an empty string instead of failing.
                            JSONObject parameters = jsonObj.optJSONObject("parameters");
                            if (parameters == null) parameters = new JSONObject();
                            // The IAP config JSON is URL-encoded before it goes into buildUrl,
                            // because it is a JSON string carried as a query value. The other
                            // values are passed as they are.
                            String url = mConfig.buildUrl(
                                    mConfig.cmsBaseUrl,
                                    giftInfo.path,
                                    "is_preload", "0",
                                    "iapConfig", URLEncoder.encode(StrUtil.toString(JsonUtil.buildJSONObject(mConfig.getIapConfig()))),
                                    "lord_name", parameters.optString("lord_name"),
                                    "lord_power", parameters.optString("lord_power"),
                                    "cdn_source", parameters.optString("cdn_source"),
                                    "gold", parameters.optString("gold")
                            );

                            KGBrowserView webView = showBrowserView(url, giftInfo, CMS_PERSONAL_GIFT, giftInfo.type);

                            BiUtil.get().openPersonalizedGiftView();

                        }

                        return;
                    }


                    // Besides the usual gating, this branch may change the shared isUseDiamond
                    // switch for the gold shop from the message before the page loads or
                    // refreshes.
                    if ("showGameActivity2Window".equals(method) || "activity2".equals(method)) {

                        KGCmsInfo actInfo2 = mConfig.activityInfos.get(CMS_ACTIVITY_2);

                        if (actInfo2 == null || !actInfo2.isShowEntrance) {
                            logWarning(actInfo2, "CMS_ACTIVITY_2 is null");
                            return;
                        }

                        // When the window is already open, a repeated request closes it and
                        // returns. The open request therefore works as a toggle for this window.
                        if (KGWindowManager.getNativeWindow(CMS_ACTIVITY_2) != null) {
                            KGWindowManager.closeWindow(CMS_ACTIVITY_2);
                            logWarning(CMS_ACTIVITY_2);
                            return;
                        }

                        actInfo2.hasRedDot = false;//消红点

                        // Both branches end with refreshPayConfig, so the activity2 page always
                        // receives the current IAP config whether it was preloaded or newly built.
                        if (mConfig.isPreloadActivity) {

                            KGBrowserView view = mPreloadViews.mActivity2View;
                            if (view != null) {
                                // The preloaded view is made visible before it is refreshed and
                                // shown.
                                view.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = jsonObj.optJSONObject("parameters");

                                // 金币店的多货币开关
                                if (jsonObject != null && jsonObject.has("isUseDiamond")) {
                                    // Only overrides isUseDiamond when the key is present. Without
                                    // it the value from the config or an earlier message stays.
                                    int value = jsonObject.optInt("isUseDiamond", 0);
                                    getConfig().isUseDiamond = value;
                                }

                                view.setEventFrom("Front");
                                view.refresh(StrUtil.toString(jsonObject));
                                view.refreshPayConfig(mConfig.getIapConfig());
                                KGTools.showKGView(activity, view);
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> mPreloadViews.mActivity2View is null");
                            }
                        } else {
                            String url = null;

                            String bi_track_key = "bi_track_key";
                            String lord_level = "lord_level";
                            String vip_level = "vip_level";

                            String dragon_level = "dragon_level";
                            String dragon_star_level = "dragon_star_level";
                            String dragon_skill_level = "dragon_skill_level";
                            String dragon_soul_level = "dragon_soul_level";

                            String region = "region";
                            String gold = "gold";

                            String diamond = "diamond";

                            // Every query value comes from parameters through optString, so absent
                            // keys become empty strings and the URL always lists every key.
                            JSONObject parameters = jsonObj.optJSONObject("parameters");
                            if (parameters == null) parameters = new JSONObject();

                            // 活动的url在这里拼接
                            String bi_track_key_val = parameters.optString(bi_track_key);
                            String lord_level_val = parameters.optString(lord_level);
                            String vip_level_val = parameters.optString(vip_level);
                            String dragon_level_val = parameters.optString(dragon_level);

                            String dragon_star_level_val = parameters.optString(dragon_star_level);
                            String dragon_skill_level_val = parameters.optString(dragon_skill_level);
                            String dragon_soul_level_val = parameters.optString(dragon_soul_level);
                            String region_val = parameters.optString(region);
                            String gold_val = parameters.optString(gold);


                            // 金币店的多货币开关
                            if (parameters.has("isUseDiamond")) {
                                int value = parameters.optInt("isUseDiamond", 0);
                                getConfig().isUseDiamond = value;
                            }

                            // diamond is the only value that defaults to "0" instead of an empty
                            // string.
                            String diamond_val = parameters.optString(diamond, "0");

                            url = mConfig.buildUrl(
                                    mConfig.activityBaseUrl,
                                    actInfo2.path,
                                    bi_track_key, bi_track_key_val,
                                    "is_preload", "0",

                                    lord_level, lord_level_val,
                                    vip_level, vip_level_val,

                                    dragon_level, dragon_level_val,
                                    dragon_star_level, dragon_star_level_val,

                                    dragon_skill_level, dragon_skill_level_val,
                                    dragon_soul_level, dragon_soul_level_val,

                                    region, region_val,
                                    gold, gold_val,

                                    diamond, diamond_val
                            );

                            KGBrowserView view = showBrowserView(url, actInfo2, CMS_ACTIVITY_2, actInfo2.type);

                            view.refreshPayConfig(mConfig.getIapConfig());
                        }
                        return;
                    }


                    if ("showReserveWindow".equals(method) || "reservation".equals(method)) {

                        // Same gating and red-dot clearing as the activity branch. The reservation
                        // page loads from activityBaseUrl.
                        KGCmsInfo reserve = mConfig.activityInfos.get(CMS_RESERVATION);

                        if (reserve == null || !reserve.isShowEntrance) {
                            logWarning(reserve, "CMS_RESERVATION is null");
                            return;
                        }

                        if (KGWindowManager.getNativeWindow(CMS_RESERVATION) != null) {
                            logWarning(CMS_RESERVATION);
                            return;
                        }

                        reserve.hasRedDot = false;
                        String url = null;
                        if (mConfig.isPreloadActivity) {
                            KGBrowserView reserveView = mPreloadViews.mReserveView;
                            if (reserveView != null) {
                                JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                                reserveView.setEventFrom("Front");
                                reserveView.refresh(StrUtil.toString(jsonObject));
                                KGTools.showKGView(activity, reserveView);
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_RESERVATION is null");
                            }
                        } else {
                            url = mConfig.buildUrl(mConfig.activityBaseUrl, reserve.path, "is_preload", "0");

                            KGBrowserView browserreserve = showBrowserView(url, reserve, CMS_RESERVATION, reserve.type);
                        }
                        return;
                    }


                    if ("lottery".equals(method)) {

                        // Unlike the other activity branches, this one leaves hasRedDot unchanged.
                        KGCmsInfo lottery = mConfig.activityInfos.get(CMS_LOTTERY);

                        if (lottery == null || !lottery.isShowEntrance) {
                            logWarning(lottery, "CMS_LOTTERY is null");
                            return;
                        }

                        if (KGWindowManager.getNativeWindow(CMS_LOTTERY) != null) {
                            logWarning(CMS_LOTTERY);
                            return;
                        }

                        String url = null;
                        if (mConfig.isPreloadActivity) {
                            KGBrowserView lotterView = mPreloadViews.mLotteryView;
                            if (lotterView != null) {
                                lotterView.setEventFrom("Front");
                                JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                                // The parameters are also stored with KGTools.setProperties under
                                // the window id before the page is refreshed.
                                KGTools.setProperties(CMS_LOTTERY, jsonObject);
                                lotterView.refresh(StrUtil.toString(jsonObject));
                                KGTools.showKGView(activity, lotterView);
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_LOTTERY is null");
                            }
                        } else {

                            String bi_track_key = "bi_track_key";
                            String bi_track_key_val = jsonObj.optJSONObject("parameters") == null ? "" : jsonObj.optJSONObject("parameters").optString(bi_track_key);

                            url = mConfig.buildUrl(mConfig.activityBaseUrl, lottery.path, bi_track_key, bi_track_key_val, "is_preload", "0");
                            KGBrowserView browserLottery = showBrowserView(url, lottery, CMS_LOTTERY, lottery.type);
                        }
                        return;
                    }


                    if (CMS_EXPANSION.equals(method)) {

                        // Looks up and opens the window under the same CMS_EXPANSION string that
                        // matched the method.
                        KGCmsInfo expansion = mConfig.activityInfos.get(CMS_EXPANSION);

                        if (expansion == null || !expansion.isShowEntrance) {
                            logWarning(expansion, "CMS_LOTTERY is null");
                            return;
                        }

                        if (KGWindowManager.getNativeWindow(CMS_EXPANSION) != null) {
                            logWarning(CMS_EXPANSION);
                            return;
                        }

                        String url = null;
                        if (mConfig.isPreloadActivity) {
                            KGBrowserView expandsion = mPreloadViews.mExpandsionView;
                            if (expandsion != null) {
                                expandsion.setEventFrom("Front");
                                JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                                // As with the lottery, the parameters are stored under the window
                                // id before the preloaded page is refreshed.
                                KGTools.setProperties(CMS_EXPANSION, jsonObject);
                                expandsion.refresh(StrUtil.toString(jsonObject));
                                KGTools.showKGView(activity, expandsion);
                            } else {
                                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_EXPANSION is null");
                            }
                        } else {

                            String bi_track_key = "bi_track_key";
                            String bi_track_key_val = jsonObj.optJSONObject("parameters") == null ? "" : jsonObj.optJSONObject("parameters").optString(bi_track_key);

                            url = mConfig.buildUrl(mConfig.activityBaseUrl, expansion.path, bi_track_key, bi_track_key_val, "is_preload", "0");
                            KGBrowserView browserExpansion = showBrowserView(url, expansion, CMS_EXPANSION, expansion.type);
                        }
                        return;
                    }

                    // Opens the probability page with no entrance check and no duplicate-window
                    // check, so each message creates a new browser view.
                    if ("openProbabilityFormulaUI".equals(method)) {

                        String bi_track_key = "bi_track_key";

                        String targetKey = "target";

                        JSONObject jsonObject = jsonObj.optJSONObject("parameters");

                        // setProperties receives the parameters before the null fallback below, so
                        // it may be given null.
                        KGTools.setProperties(DROPRATE, jsonObject);
                        if (jsonObject == null) jsonObject = new JSONObject();

                        String bi_track_key_val = jsonObject.optString(bi_track_key);
                        // The value is read from the "targetKey" parameter but sent in the URL
                        // under the key "target". The same value is passed to the BI event as its
                        // first argument.
                        String targetKey_val = jsonObject.optString("targetKey");

                        String url = mConfig.buildUrl(mConfig.cmsBaseUrl, "/"+DROPRATE,
                                bi_track_key, bi_track_key_val,
                                targetKey, targetKey_val);

                        // No KGCmsInfo is passed, and DROPRATE serves as both the window
                        // identifier and the cms type.
                        showBrowserView(url, null, DROPRATE, DROPRATE);

                        BiUtil.get().openProbability(targetKey_val, bi_track_key_val);

                        return;

                    }


                    if ("openReservoirActivity".equals(method)) {

                        JSONObject parameters = jsonObj.optJSONObject("parameters");

                        // Does nothing without parameters. The URL is built from reservoirBaseUrl
                        // inside buildReservoirActivityUrl.
                        if (parameters == null || mConfig.anniversaryBaseUrl == null) {
                            return;
                        }

                        String userName = parameters.optString("userName");
                        String allianceId = parameters.optString("allianceId");
                        String allianceName = parameters.optString("allianceName");
                        String button = parameters.optString("button");
                        // optInt yields 0 when isApply is missing or not numeric.
                        int isApply = parameters.optInt("isApply");

                        String url = buildReservoirActivityUrl(userName, allianceId, allianceName, button, isApply);

                        showBrowserView(url, null, CMS_RESERVOIR, CMS_RESERVOIR);

                        return;

                    }


                    if (GOLD_ACTIVITY.equals(method) || "showGoldActivity".equals(method)) {
                        JSONObject parameters = jsonObj.optJSONObject("parameters");
                        String bi_track_key = parameters == null ? "" : parameters.optString("bi_track_key");
                        // The track key is saved in the shared config before the window opens. An
                        // absent parameters object stores an empty string.
                        mConfig.trackKey = bi_track_key;
                        // The gold activity goes through the generic showGoldActivity with
                        // GOLD_ACTIVITY as the window id.
                        showGoldActivity(GOLD_ACTIVITY, jsonObj);
                        return;
                    }

                    if ("pushMessage".equals(method)) {
                        JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                        // handlePushMessage accepts a null object and ignores it.
                        handlePushMessage(jsonObject);
                        return;
                    }

                    // 显示cms
                    if ("showCMSUI".equals(method)) {
                        // Shows or hides the activity2 window without creating or closing it. When
                        // that window is not open, the result depends on KGWindowManager.
                        KGWindowManager.showWindow(CMS_ACTIVITY_2); // 显示
                        return;
                    }

                    // 隐藏cms
                    if ("hideCMSUI".equals(method)) {
                        // Hiding keeps the view, so a later showCMSUI makes the same page visible
                        // again.
                        KGWindowManager.hideWindow(CMS_ACTIVITY_2); // 隐藏
                        return;
                    }


                    if ("showLossActivityWindow".equals(method)) {
                        // Entry infos are keyed by the raw server type, so the lookup key must
                        // equal the "type" string the entry request returns.
                        KGCmsInfo lossActivity = mConfig.activityEntryInfos.get(CMS_LOSS_ACTIVITY);
                        if (lossActivity == null || !lossActivity.isShowEntrance) {
                            logWarning(lossActivity, "loss_activity is null");
                            return;
                        }
                        // The page loads from the entry's own server_domain instead of a
                        // configured base URL, so an entry without one cannot be opened.
                        if(TextUtils.isEmpty(lossActivity.serverDomain)){// 判空处理
                            logWarning(lossActivity, "loss_activity server domain is null");
                            return;
                        }
                        // As with activity2, a repeated request closes the open window and returns
                        // instead of opening a second one.
                        if (KGWindowManager.getNativeWindow(CMS_LOSS_ACTIVITY) != null) {
                            KGWindowManager.closeWindow(CMS_LOSS_ACTIVITY);
                            logWarning(CMS_LOSS_ACTIVITY);
                            return;
                        }
                        lossActivity.hasRedDot = false;

                        String bi_track_key = "bi_track_key";

                        JSONObject parameters = jsonObj.optJSONObject("parameters");

                        String bi_track_key_val = parameters == null ? "" : parameters.optString(bi_track_key);

                        String url = mConfig.buildUrl(lossActivity.serverDomain, lossActivity.path, bi_track_key, bi_track_key_val, "is_preload", "0");

                        KGBrowserView view = showBrowserView(url, lossActivity, CMS_LOSS_ACTIVITY, lossActivity.type);

                        // The new view receives the current IAP config right after it is created.
                        view.refreshPayConfig(mConfig.getIapConfig());

                        return;
                    }
                }
            });

        } catch (Exception e) {
            KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> data parse failed", e);
        }
    }


    /**
     * Only "cms_backend_push" commands that carry a payload are handled. Type 3 re-fetches the
     * activity list and type 4 re-fetches the entry list, and any other type is ignored.
     */
    private void handlePushMessage(JSONObject jsonObj) {
        if (jsonObj != null) {
            String cmd = jsonObj.optString("cmd");
            if ("cms_backend_push".equals(cmd)) {
                JSONObject payload = jsonObj.optJSONObject("payload");
                if (payload != null) {
                    if (3 == payload.optInt("type")) { // 活动
                        initCmsActivity();
                    } else if (4 == payload.optInt("type")) {    // 活动entry
                        initLossActivityEntry();
                    }
                }
            }
        }
    }


    /**
     * Generic form of the activity branches, keyed only by window id, so the same string selects
     * the info, the duplicate check and the preloaded view. It uses KGTools.getActivity instead of
     * an activity passed in by the caller.
     */
    private void showGoldActivity(String window, JSONObject jsonObj) {
        Activity activity = KGTools.getActivity();
        KGCmsInfo goldActivity = mConfig.activityInfos.get(window);
        // 判断是否展示活动入口
        if (goldActivity == null || !goldActivity.isShowEntrance) {
            // 界面没有准备就绪 不能打开
            logWarning(goldActivity, "CMS_RESERVATION is null");
            return;
        }
        // 若当前界面已经显示, 则不要重复打开, 弹警告
        if (KGWindowManager.getNativeWindow(window) != null) {
            logWarning(window);
            return;
        }
        // 消去入口的红点
        goldActivity.hasRedDot = false;
        String url;
        // 判断是否为预热界面
        if (mConfig.isPreloadActivity) {
            // 显示已创建的活动窗口
            KGBrowserView browserView = mPreloadViews.findBrowserViewById(window);

            // The preloaded view is found by window id through findBrowserViewById, rather than
            // through a dedicated field as in the branches above.
            if (browserView != null) {
                JSONObject jsonObject = jsonObj.optJSONObject("parameters");
                browserView.setEventFrom("Front");
                // 传数据到活动wbview页面
                browserView.refresh(StrUtil.toString(jsonObject));
                KGTools.showKGView(activity, browserView);
            } else {
                KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> CMS_RESERVATION is null");
            }
        } else {

            String bi_track_key = "bi_track_key";
            // Here bi_track_key is read from the top level of the message, not from its
            // parameters.
            String bi_track_key_val = jsonObj.optString(bi_track_key);

            url = mConfig.buildUrl(mConfig.activityBaseUrl, goldActivity.path, bi_track_key, bi_track_key_val, "is_preload", "0");
            // 创建一个新的活动窗口
            KGBrowserView browserView = showBrowserView(url, goldActivity, window, goldActivity.type);
        }

    }

    /**
     * 构造水晶矿窗口跳转链接
     *
     * @param userName
     * @param allianceId
     * @param allianceName
     * @param button
     * @param isApply
     * @return
     */
    private String buildReservoirActivityUrl(String userName, String allianceId, String allianceName, String button, int isApply) {
        // Builds the reservoir window URL with a signature over a JSON payload of the user and
        // alliance fields. The same timestamp and seed must appear in the payload, the signature
        // input and the query.
        String game_id = "game_id";
        String uid = "uid";
        String fpid = "fpid";
        String user_name = "user_name";
        String server_id = "server_id";
        String alliance_id = "alliance_id";
        String alliance_name = "alliance_name";
        String lang = "lang";
        String game_token = "game_token";
        String button_text = "button";
        String is_apply = "is_apply";
        String timestamp = "timestamp";
        String seeds = "seeds";
        String signature = "signature";

        // Both values are taken once and reused for the payload, the signature and the query.
        long time = System.currentTimeMillis();
        String seedStr = UUID.randomUUID().toString();
        // 设置参数
        TreeMap<String, Object> treeMap = new TreeMap<>();
        // TreeMap keeps keys in ascending order, so the payload is written as alliance_id,
        // alliance_name, button, fpid, game_id, game_token, is_apply, lang, seeds, server_id,
        // timestamp, uid, user_name. Adding a key changes the payload string, and with it the
        // signature.
        treeMap.put(game_id, mConfig.userInfo.gameId);
        treeMap.put(uid, mConfig.userInfo.gameUid);
        treeMap.put(fpid, mConfig.userInfo.fpid);
        treeMap.put(user_name, userName);
        treeMap.put(server_id, mConfig.userInfo.serverId);
        treeMap.put(alliance_id, allianceId);
        treeMap.put(alliance_name, allianceName);
        treeMap.put(lang, mConfig.userInfo.lang);
        treeMap.put(is_apply, Integer.toString(isApply));
        treeMap.put(timestamp, Long.toString(time));
        treeMap.put(seeds, seedStr);
        treeMap.put(button_text, button);
        treeMap.put(game_token, mConfig.userInfo.gameToken);

        // 按ASKII字母排序的字符串
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            JsonUtil.put(jsonObject, entry.getKey(), entry.getValue());
        }

        // The payload is used only as signature input. The query below sends the same fields one
        // by one rather than this JSON string.
        String payload = jsonObject.toString();
        // The signature is the MD5 of
        // "payload=<json>&seeds=<uuid>&secret=<reservoirSecret>&timestamp=<ms>", in exactly that
        // order and with no encoding. The seed and timestamp used here are the same ones sent in
        // the URL, so the two must never be generated separately.
        String newSign = KGTools.md5("payload=" + payload + "&" + "seeds=" + seedStr + "&" + "secret=" + mConfig.reservoirSecret + "&" + "timestamp=" + time);

        // reservationBaseUrl must not be null, because endsWith is called on it.
        String base = mConfig.reservoirBaseUrl;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(base);

        // 拼接水晶矿窗口跳转链接

        if (base.endsWith("/")) {
            // Exactly one slash separates the base from "reservoir/?" in either branch. For
            // example, "a/b" and "a/b/" both yield "a/b/reservoir/?".
            urlBuilder.append("reservoir/");
            urlBuilder.append("?");
        } else {
            urlBuilder.append("/");
            urlBuilder.append("reservoir/");
            urlBuilder.append("?");
        }

        // String values are encoded with KGHttp.encode, while is_apply and timestamp are appended
        // as plain numbers. The query order differs from the payload order, which is fine because
        // only the payload is signed.
        urlBuilder.append(game_id).append("=").append(KGHttp.encode(mConfig.userInfo.gameId)).append("&");
        urlBuilder.append(uid).append("=").append(KGHttp.encode(mConfig.userInfo.gameUid)).append("&");
        urlBuilder.append(fpid).append("=").append(KGHttp.encode(mConfig.userInfo.fpid)).append("&");
        urlBuilder.append(game_token).append("=").append(KGHttp.encode(mConfig.userInfo.gameToken)).append("&");
        urlBuilder.append(user_name).append("=").append(KGHttp.encode(userName)).append("&");
        urlBuilder.append(server_id).append("=").append(KGHttp.encode(mConfig.userInfo.serverId)).append("&");
        urlBuilder.append(alliance_id).append("=").append(KGHttp.encode(allianceId)).append("&");
        urlBuilder.append(alliance_name).append("=").append(KGHttp.encode(allianceName)).append("&");
        urlBuilder.append(lang).append("=").append(KGHttp.encode(mConfig.userInfo.lang)).append("&");
        urlBuilder.append(button_text).append("=").append(KGHttp.encode(button)).append("&");
        urlBuilder.append(is_apply).append("=").append(isApply).append("&");
        urlBuilder.append(timestamp).append("=").append(time).append("&");
        urlBuilder.append(seeds).append("=").append(KGHttp.encode(seedStr)).append("&");
        // The signature is the last parameter, so no trailing "&" is added.
        urlBuilder.append(signature).append("=").append(KGHttp.encode(newSign));

        return urlBuilder.toString();
    }


    /**
     * Passes the info and the fallback text to StrUtil.toString, which picks what to log.
     */
    private void logWarning(KGCmsInfo goldActivity, String s) {
        KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> " + StrUtil.toString(goldActivity, s));
    }

    /**
     * Logged when a window with the given identifier is already open.
     */
    private void logWarning(String windowId) {
        KGLog.w(_TAG, "[KGCMS|sendMessageToCmsSdk]==> already open window: " + windowId);
    }


    /**
     * Creates a full-screen browser view on KGTools.getActivity. The parameter named activity is
     * the server info, which may be null, as the probability and reservoir windows pass.
     */
    private KGBrowserView showBrowserView(String url, KGCmsInfo activity, String EventType, String cmsType) {
        KGBrowserView browserView = new KGBrowserView(KGTools.getActivity(), activity, url, cmsType);
        // The identifier is how getNativeWindow and closeWindow find this view later, so duplicate
        // checks and pay-success lookups depend on passing the right id here.
        browserView.setWindowIdentifier(EventType);
        browserView.setEventFrom("Front");
        browserView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
        // The view is shown before it is returned, so callers such as activity2 can refresh its
        // pay config at once.
        KGTools.showKGView(KGTools.getActivity(), browserView);
        return browserView;
    }


    /**
     * 购买成功后的相应处理
     *
     * @param jsonObject
     */
    private void giftPaySucceedHandler(final Activity activity, final KGGiftView giftView, JSONObject jsonObject) {
        // Does nothing when the gift window is not open. Otherwise the view is refreshed with the
        // current IAP config before the dialog is built.
        if (giftView == null) return;
        giftView.refresh(mConfig.getIapConfig());

        // 弹购买成功提示

        try {
            // All three keys are required. A missing one skips the dialog after the refresh has
            // already happened.
            boolean extraGift = jsonObject.getBoolean("extra_gift");
            String packageId = jsonObject.getString("package_id");
            String windowId = jsonObject.getString("window_id");
            KGHintView hintView = new KGHintView(activity);
            final String finalPackageId = packageId;
            final String finalWindowId = windowId;
            // Exactly one BI close event is sent per dialog. The close and confirm buttons clear
            // the closed listener before closing and report on their own. Any other dismissal,
            // which setCancelable allows, reports through the listener with "iap_window_close".
            hintView.setCancelable(true);
            hintView.setTitleText(R.string.kg_cms__note)
                    .setMessage(extraGift ? R.string.kg_cms__gift_buy_succeed_content_of_discount : R.string.kg_cms__gift_buy_succeed_content)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_cms__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(activity, "kg_cms__btn_blue"))
                    .setOnKGViewClosedListener(new OnKGViewClosedListener() {
                        @Override
                        public void onClosed(Object parameter) {
                            // The title is read from the gift view at the moment the dialog
                            // closes, not when the purchase finished.
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", finalWindowId, giftView.getTitleText(), finalPackageId);
                        }
                    })
                    .setOnCloseBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", finalWindowId, giftView.getTitleText(), finalPackageId);
                        }
                    })
                    .setOnFirstBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_sure", finalWindowId, giftView.getTitleText(), finalPackageId);
                        }
                    })
                    .show();

        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|giftPaySucceedHandler] ==> data parse failed", e);
        }

    }

    /**
     * Forwards the purchase result to the activity2 page by calling the page's "refreshPkg" JS
     * API. A null result is sent as an empty string, and a missing view or web view makes this a
     * no-op.
     */
    private void activity2PaySucceedHandler(KGBrowserView activity2View, JSONObject jsonObject) {
        if (activity2View == null) {
            return;
        }
        KGWebView webView = activity2View.getWebView();

        if (webView == null) {
            return;
        }

        webView.callJSApi("refreshPkg", jsonObject == null ? "" : jsonObject.toString());
    }

    /**
     * Mirrors giftPaySucceedHandler for the personalized gift page, but first refreshes the page's
     * gold count and uses the page's slogan as the BI title.
     */
    private void personalizeGiftPaySucceedHandler(final Activity activity,
                                                  final KGBrowserView giftWeb,
                                                  JSONObject jsonObject) {
        if (giftWeb == null) return;
        try {

            // 刷新页面中的金币数量
            JSONObject jobj = new JSONObject();
            // The page gets {"gold": count} from the stored gold count before the keys of the
            // result are read, so the gold display updates even when the result is incomplete.
            jobj.put("gold", mConfig.getGoldCount());

            giftWeb.refresh(jobj.toString());

            boolean extraGift = jsonObject.getBoolean("extra_gift");
            String packageId = jsonObject.getString("package_id");
            String windowId = jsonObject.getString("window_id");

            final String finalPackageId = packageId;
            final String finalWindowId = windowId;
            // The slogan is captured once, when the purchase succeeds, so all three BI paths
            // report the same value.
            String prgSlogan = giftWeb.getSloganText();
            final String finalPrgSlogan = prgSlogan;

            final KGHintView hintView = new KGHintView(activity);
            hintView.setCancelable(true);
            hintView.setTitleText(R.string.kg_cms__note)
                    .setMessage(extraGift ? R.string.kg_cms__gift_buy_succeed_content_of_discount : R.string.kg_cms__gift_buy_succeed_content)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_cms__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(activity, "kg_cms__btn_blue"))
                    .setOnKGViewClosedListener(new OnKGViewClosedListener() {
                        @Override
                        public void onClosed(Object parameter) {
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", finalWindowId, finalPrgSlogan, finalPackageId);
                        }
                    })
                    .setOnCloseBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the closed listener before close() keeps the listener from
                            // sending a second close event for the same dialog.
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_close", finalWindowId, finalPrgSlogan, finalPackageId);
                        }
                    })
                    .setOnFirstBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setOnKGViewClosedListener(null);
                            hintView.close();
                            BiUtil.get().closeIapSucceedWindow("iap_window_sure", finalWindowId, finalPrgSlogan, finalPackageId);
                        }
                    })
                    .show();

        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGCMS|personalizeGiftPaySucceedHandler] ==> data parse failed", e);
        }
    }


    /**
     * 展示弹窗(指定活动界面)
     */
    public void showPopWebView(Activity activity) {

        // Any exception is logged with its message and otherwise swallowed, so a broken popup
        // cannot disturb the game.
        try {
            // At most one popup is open at a time. When one is open, the call does nothing, not
            // even the BI report.
            if (KGWindowManager.getNativeWindow(KGPopWebView.class) == null) {

                String windId = "";
                // Preloaded popups come from pollPopView, and otherwise the next saved id comes
                // from pollPopViewId. Either way, each shown popup takes its own entry from
                // PreloadViews.
                if (mConfig.isPreloadCms) {
                    KGPopWebView popWebView = mPreloadViews.pollPopView();
                    if (popWebView != null) {
                        KGTools.showKGView(activity, popWebView);
                        windId = popWebView.mPopWindId;
                    }
                } else {
                    // Without preloading, an empty or missing id ends the call before any view or
                    // BI event. In the preload branch, a missing view still sends the BI event,
                    // with an empty id.
                    windId = mPreloadViews.pollPopViewId();
                    if (TextUtils.isEmpty(windId)) {
                        // 空id也不要去加载了
                        return;
                    }
                    // Built the same way as in preCreatePopWebView: full screen and not
                    // cancelable, so the popup closes only through its own controls.
                    KGPopWebView popWebView = KGPopWebView.getPopWebView(activity, windId);
                    popWebView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                    popWebView.setCancelable(false);
                    KGTools.showKGView(activity, popWebView);
                }
                // 打开界面的bi上报
                BiUtil.get().openPopupWindow(windId);
                // 调用isread接口
                if(!TextUtils.isEmpty(windId)){
                    // The read mark is sent only for a real id, which keeps empty ids away from
                    // ApiManager.
                    ApiManager.INSTANCE.setPopupIsRead(windId);
                }
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "showPopWebView error: " + e.getMessage());
        }
    }

    /**
     * Creates one full-screen, non-cancelable popup view per id and hands each to PreloadViews in
     * list order. Catching Throwable means one failing id skips itself and every id after it.
     */
    private void preCreatePopWebView(JSONArray popWindIdList) {
        try {
            if (popWindIdList == null || popWindIdList.length() == 0) {
                return;
            }

            for (int i = 0; i < popWindIdList.length(); i++) {
                String windId = popWindIdList.optString(i);
                KGPopWebView popWebView = KGPopWebView.getPopWebView(KGTools.getActivity(), windId);
                popWebView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                popWebView.setCancelable(false);
                mPreloadViews.addPopView(popWebView);
            }
        } catch (Throwable e) {
            KGLog.w(_TAG, "preCreatePopWebView error: " + e.getMessage());
        }
    }


    /**
     * Used when popups are not preloaded: only the ids are kept, and showPopWebView builds each
     * view when it is needed.
     */
    private void savePopViewIds(JSONArray popWindIdList) {
        try {
            if (popWindIdList == null || popWindIdList.length() == 0) {
                return;
            }
            for (int i = 0; i < popWindIdList.length(); i++) {
                String viewId = popWindIdList.optString(i);
                mPreloadViews.addPopViewId(viewId);
            }
        } catch (Throwable e) {
            KGLog.w(_TAG, "savePopViewIds error: " + e.getMessage());
        }
    }

    /**
     * cms(第二步): 初始化红点 和 礼包的显示
     */
    public void initCmsStatus(final boolean isInit) {
        // Fetches red dots, the gift flag, the gift background and the popup list from the
        // config's init URL. The game gets one init callback on success, and CmsInitFailed for an
        // unexpected code or bad data.
        KGRequest request = new KGRequest();
        request.url(mConfig.getInitCmsUrl()).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(_TAG, "[KGCMS|initCmsStatus|onResponse]==> " + response.string());

                JSONObject json = response.toJSONObject();
                try {
                    // A missing errCode counts as -1 and lands in the failure branch.
                    int errCode = json.optInt("errCode", -1);
                    if (errCode == 0 || errCode == NOT_PRELOAD) {

                        // Only 0 enables preloaded popups and gift view. NOT_PRELOAD still applies
                        // all the other data.
                        mConfig.isPreloadCms = (errCode == 0);

                        JSONObject data = json.getJSONObject("data");
                        JSONArray listArray = data.getJSONArray("list");
                        // as 的标签顺序相反
                        if ("as".equals(GAME_NAME)) {
                            // Reversed for "as" to match the reversed tab order set in init. For
                            // example, server [true,false] becomes [false,true] for tabs
                            // /recommend,/news.
                            listArray = jsonArrayReverse(listArray);
                        }
                        boolean sharePoint = data.optBoolean("share_dot");
                        mConfig.hasShareRedDot = sharePoint;

                        int newsPoint = 0;
                        int size = listArray.length();
                        // Dots are applied only when the list length equals the tab count. On a
                        // mismatch no tab dot changes and newsRedPointStatus is reported as 0.
                        if (size == mConfig.getTabInfos().size()) {     // 根据实际标签数量
                            for (int i = 0; i < size; i++) {
                                boolean tabPoint = listArray.getBoolean(i);
                                mConfig.setTabDot(i, tabPoint);
                                // Bitwise OR over the tab flags. For example, [false,true] gives 0
                                // then 1, so newsRedPointStatus is 1 whenever any tab has a dot.
                                newsPoint |= (tabPoint ? 1 : 0);        // 只要有一个或以上标签有未读消息, 则新闻入口就显示红点
                            }
                        }
                        // Stored as isExistGiftBag, which decides whether showGiftWindow may open
                        // at all.
                        boolean giftBag = data.optBoolean("window");
                        mConfig.isExistGiftBag = giftBag;

                        // The background image is fetched into a file ahead of time only when a
                        // URL is given. An empty value skips the load.
                        String windowBg = data.optString("window_bg");
                        mConfig.windowBg = windowBg;
                        if (!TextUtils.isEmpty(mConfig.windowBg)) {
                            // 动态获取背景到File里面
                            ImgLoader.load(mConfig.windowBg).asFile().submit();
                        }

                        // Starts empty, so calls with isInit false, or a response without
                        // window_pop, report an empty popWindowList.
                        JSONArray popWindIdList = new JSONArray();
                        JSONObject popupJson = data.optJSONObject("window_pop");
                        // Popups are collected only on the first call from init. getJSONArray
                        // throws when window_pop lacks id_list, which fails the whole response
                        // handling.
                        if (isInit) {
                            if (popupJson != null) {
                                popWindIdList = popupJson.getJSONArray("id_list");
                                if (mConfig.isPreloadCms) {
                                    // 预热url弹窗界面
                                    preCreatePopWebView(popWindIdList);
                                } else {
                                    savePopViewIds(popWindIdList);
                                }
                            }
                        }

                        // The callback fires before the gift view is preloaded, so the game can be
                        // told a gift exists before its preloaded view is ready.
                        if (mKGCMSCallback != null) {
                            JSONObject data2 = new JSONObject();
                            JsonUtil.put(data2, "newsRedPointStatus", newsPoint);
                            JsonUtil.put(data2, "shareRedPointStatus", sharePoint ? 1 : 0);
                            JsonUtil.put(data2, "giftPackageStatus", giftBag ? 1 : 0);
                            JsonUtil.put(data2, "popWindowList", popWindIdList);
                            JsonUtil.putType(data2, "init");
                            // cms(第二步): cms红点和礼包抉择的返回
                            mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(data2));
                        }

                        // 礼包
                        if (mConfig.isPreloadCms && giftBag) {
                            // Creates the preloaded gift view once. It is made invisible, added
                            // through showKGView, and then closeCurrentWindow is called on it,
                            // while mGiftView keeps the reference for showGiftWindow.
                            if (mPreloadViews.mGiftView == null) {
                                // 初始化预热礼包
                                mPreloadViews.mGiftView = new KGGiftView(KGTools.getActivity());
                                mPreloadViews.mGiftView.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                                mPreloadViews.mGiftView.setVisibility(View.INVISIBLE);
                                mPreloadViews.mGiftView.setWindowIdentifier(CMS_GIFT);
                                KGTools.showKGView(KGTools.getActivity(), mPreloadViews.mGiftView);
                                mPreloadViews.mGiftView.closeCurrentWindow();
                            }
                        } else {
                            // 清除预热礼包窗口
                            if (mPreloadViews.mGiftView != null) {
                                // When preloading is off or no gift exists, any earlier preloaded
                                // gift view is finished and dropped, so showGiftWindow cannot
                                // reuse it.
                                mPreloadViews.mGiftView.finish();
                                mPreloadViews.mGiftView = null;
                            }
                        }

                    } else {
                        // Also reached for errCode -1, so a response that is not JSON, or has no
                        // code, still gets CmsInitFailed.
                        KGLog.w(_TAG, "[KGCMS|initCmsStatus|onResponse]==> response data parse failed: " + response.string());
                        // cms(第二步): 获取红点信息错误
                        if (mKGCMSCallback != null) {
                            mKGCMSCallback.onCMSCallback(KGCMSError.CmsInitFailed.toJSONObj());
                        }
                    }
                } catch (JSONException e) {
                    KGLog.w(_TAG, "[KGCMS|initCmsStatus|onResponse|catch]==> response data parse failed:\n", e);
                    // cms(第二步): 获取红点信息错误
                    if (mKGCMSCallback != null) {
                        mKGCMSCallback.onCMSCallback(KGCMSError.CmsInitFailed.toJSONObj());
                    }
                }
            }

            @Override
            public void onError(KGResponse response) {
                // Network errors are only logged, and unlike parse errors they send no callback to
                // the game.
                KGLog.w(_TAG, "[KGCMS|initCmsStatus|onError]==> " + response.toString());
            }
        }).start();

    }


    /**
     * 反转json数组
     *
     * @param jsonArray
     * @return 返回一个新的json数组
     */
    private static JSONArray jsonArrayReverse(JSONArray jsonArray) {
        // Returns the same instance for null or empty input, and otherwise a new array. For
        // example, [a,b,c] becomes [c,b,a].
        if (jsonArray == null || jsonArray.length() == 0) {
            return jsonArray;
        }
        JSONArray newJsonArray = new JSONArray();
        int length = jsonArray.length() - 1;
        for (int i = length; i >= 0; i--) {
            newJsonArray.put(jsonArray.opt(i));
        }
        return newJsonArray;
    }


    /**
     * 初始化cms活动
     * 获取已开启的活动列表
     * */
    public void initCmsActivity() {
        // Skipped entirely when no activity base URL is configured. Activity windows then never
        // get infos and always log "is null".
        if (TextUtils.isEmpty(mConfig.activityBaseUrl)) {
            return;
        }

        // device_info is sent as a query value, since this is a GET request.
        String url = mConfig.buildUrl(mConfig.activityBaseUrl,
                "/api/activity/initEvent",
                "device_info", mConfig.deviceInfo);

        new KGRequest().url(url).get().callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {

                KGLog.i(_TAG, "[KGCMS|initCmsActivity|onResponse]==> " + response.string());

                JSONObject json = response.toJSONObject();
                try {
                    int errCode = json.optInt("errCode", -1);
                    if (errCode == 0 || errCode == NOT_PRELOAD) {

                        // Only 0 enables preloaded activity views. With NOT_PRELOAD, every
                        // returned activity's preloaded view is destroyed.
                        mConfig.isPreloadActivity = (errCode == 0);

                        JSONArray array = json.getJSONArray("data");

                        // The map is cleared before the loop. A missing "type" in any element
                        // throws midway, leaving only the earlier activities and no prune and no
                        // callback.
                        mConfig.activityInfos.clear();

                        // Mark and sweep. Every current activity view is flagged, each returned
                        // type removes its own flag, and removeActivityViewIfFlag then drops the
                        // views of activities the server no longer returns.
                        mPreloadViews.flagAllCurrentActivityView();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);

                            KGCmsInfo activity = new KGCmsInfo();
                            activity.type = jsonObj.getString("type");
                            activity.hasRedDot = jsonObj.optBoolean("dot");
                            activity.path = jsonObj.optString("path");
                            activity.isShowEntrance = jsonObj.optBoolean("status");
                            // Assigned only when the key exists. A value that is not an int falls
                            // back to 1, and an absent key keeps the KGCmsInfo default.
                            if (jsonObj.has("cache_strategy_switch")){
                                activity.cacheStrategySwitch = jsonObj.optInt("cache_strategy_switch",1);
                            }

                            // The server type is mapped to the window id used everywhere else. For
                            // example, the type mapped to CMS_ACTIVITY is what the "activity"
                            // message later finds.
                            String EventType = mPreloadViews.map2ViewId(activity.type);

                            mPreloadViews.removeActivityViewFlag(EventType);

                            mConfig.activityInfos.put(EventType, activity);

                            if (mConfig.isPreloadActivity) {
                                // Anniversary pages load from anniversaryBaseUrl, and every other
                                // type loads from activityBaseUrl. Both are preloaded with
                                // is_preload=1, unlike on-demand views, which use 0.
                                String url = "anniversary".equals(activity.type) ?
                                        mConfig.buildUrl(
                                                mConfig.anniversaryBaseUrl,
                                                activity.path,
                                                "is_preload", "1") :
                                        mConfig.buildUrl(
                                                mConfig.activityBaseUrl,
                                                activity.path,
                                                "is_preload", "1");

                                mPreloadViews.preCreateBrowserView(activity, EventType, url);

                            } else {
                                mPreloadViews.destroyBrowserView(EventType);
                            }
                        }
                        // Runs after the loop, so the views of activities missing from this
                        // response are removed only after every returned type has cleared its
                        // flag.
                        mPreloadViews.removeActivityViewIfFlag();
                        // 触发回调
                        if (mKGCMSCallback != null) {
                            // The game gets the raw server array, not the parsed infos, so it sees
                            // every field of each activity.
                            JSONObject jsonObject = JsonUtil.putType("initActivity");
                            JsonUtil.put(jsonObject, "activityList", array);
                            mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
                        }

                    } else {
                        // Any code other than 0 or NOT_PRELOAD leaves the previous activity infos
                        // and views unchanged.
                        KGLog.w(_TAG, "[KGCMS|initCmsActivity]==> response data parse failed: " + response.toString());
                    }
                } catch (Exception e) {
                    KGLog.w(_TAG, "[KGCMS|initCmsActivity|catch]==> response data parse failed: ", e);
                }

            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(_TAG, "[KGCMS|initCmsActivity|onError]==> " + response.toString());
            }
        }).start();

    }


    /**
     * 个人定制礼包初始化
     */
    public void initPersonalizedGiftPackage() {
        // Skipped when no CMS base URL is configured. The personalized gift window then always
        // logs "is null".
        if (TextUtils.isEmpty(mConfig.cmsBaseUrl)) {
            return;
        }

        // Sent as form fields. The server id goes under the key "king", and platform is always
        // "android".
        KGRequestBody body = new KGRequestBody()
                .add("gameid", mConfig.userInfo.gameId)
                .add("king", mConfig.userInfo.serverId)
                .add("lang", mConfig.userInfo.lang)
                .add("uid", mConfig.userInfo.gameUid)
                .add("fpid", mConfig.userInfo.fpid)
                .add("platform", "android")
                .add("pkg_channel", mConfig.userInfo.pkgChannel)
                .add("game_token", mConfig.userInfo.gameToken)
                .add("sdk", mConfig.sdkVersion)
                .add("city_level", mConfig.userInfo.cityLevel)
                .add("device_info", mConfig.deviceInfo);

        // The path is appended directly, unlike the buildUrl calls elsewhere, so cmsBaseUrl must
        // not end with a slash.
        String url = mConfig.cmsBaseUrl + "/api/prg/init";

        new KGRequest().url(url).post().body(body).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(_TAG, "[KGCMS|initPersonalizedGiftPackage|onResponse]==> " + response.string());

                JSONObject json = response.toJSONObject();
                try {
                    int errCode = json.optInt("errCode", -1);
                    if (errCode == 0 || errCode == NOT_PRELOAD) {

                        // Only 0 enables preloaded gift pages. They load from cmsBaseUrl plus the
                        // path, with no is_preload parameter.
                        mConfig.isPreloadPrg = (errCode == 0);

                        JSONArray array = json.getJSONArray("data");

                        mConfig.personalGiftInfos.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);

                            KGCmsInfo personalGift = new KGCmsInfo();
                            personalGift.type = jsonObj.getString("type");
                            personalGift.hasRedDot = jsonObj.optBoolean("dot");
                            personalGift.path = jsonObj.optString("path");
                            personalGift.isShowEntrance = jsonObj.optBoolean("status");

                            // Keys follow map2ViewId, so showPersonalizeGiftWindow finds the entry
                            // under CMS_PERSONAL_GIFT.
                            String EventType = mPreloadViews.map2ViewId(personalGift.type);

                            mConfig.personalGiftInfos.put(EventType, personalGift);

                            if (mConfig.isPreloadPrg) {
                                String url = mConfig.buildUrl(
                                        mConfig.cmsBaseUrl,
                                        personalGift.path);

                                mPreloadViews.preCreateBrowserView(personalGift, EventType, url);

                            } else {
                                mPreloadViews.destroyBrowserView(EventType);
                            }
                        }

                        // When the server returns no gifts, any earlier preloaded personal gift
                        // view is finished and dropped.
                        if (mConfig.personalGiftInfos.isEmpty() && mPreloadViews.mPersonGiftView != null) {
                            mPreloadViews.mPersonGiftView.finish();
                            mPreloadViews.mPersonGiftView = null;
                        }

                        // 触发回调
                        if (mKGCMSCallback != null) {
                            JSONObject jsonObject = JsonUtil.putType("initCMSGift");
                            JsonUtil.put(jsonObject, "giftList", array);
                            mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
                        }

                    } else {
                        KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage]==> response data parse failed: " + response.toString());
                    }
                } catch (Exception e) {
                    KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage|catch]==> response data parse failed: ", e);
                }

            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(_TAG, "[KGCMS|initPersonalizedGiftPackage|onError]==> " + response.toString());
            }
        }).start();

    }


    /**
     * Fetches the entry list for the loss activity and other entries, posting JSON. It runs at
     * init, on a city level change and on push type 4.
     */
    public void initLossActivityEntry(){
        if (TextUtils.isEmpty(mConfig.activityEntryBaseUrl)) {
            return;
        }
        String url = mConfig.activityEntryBaseUrl + "/api/activity/entry";

        JSONObject jsonObject = new JSONObject();
        // IDs are sent as numbers. For example, gameId "1001" becomes 1001. Values that NumberUtil
        // cannot parse become whatever it returns for that case.
        JsonUtil.put(jsonObject, "gameid", Long.valueOf(NumberUtil.toLong(mConfig.userInfo.gameId)));
        JsonUtil.put(jsonObject, "uid", Long.valueOf(NumberUtil.toLong(mConfig.userInfo.gameUid)));
        JsonUtil.put(jsonObject, "fpid", Long.valueOf(NumberUtil.toLong(mConfig.userInfo.fpid)));
        JsonUtil.put(jsonObject, "pkg_channel", mConfig.userInfo.pkgChannel);
        JsonUtil.put(jsonObject, "platform", "android");
        JsonUtil.put(jsonObject, "lang", mConfig.userInfo.lang);
        JsonUtil.put(jsonObject, "sdk", mConfig.sdkVersion);
        // cityLevel is stored as a string and sent as an integer. An empty level, allowed by
        // optString in init, is also passed through NumberUtil.
        JsonUtil.put(jsonObject, "city_level", Integer.valueOf(NumberUtil.toInt(mConfig.userInfo.cityLevel)));
        // The JSON body uses deviceInfoString, while the activity and gift requests use
        // deviceInfo.
        JsonUtil.put(jsonObject, "device_info", mConfig.deviceInfoString);

        KGRequestBody body = new KGRequestBody().json(jsonObject.toString());

        KGRequest request = new KGRequest();
        request.url(url).post().body(body).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(_TAG, "[KGCMS|initLossActivityEntry|onResponse]==> " +response.string());

                JSONObject json = response.toJSONObject();
                try {
                    // This response carries its status under "code", not "errCode", and it sets no
                    // preload flag. NOT_PRELOAD is accepted just like 0.
                    int code = json.optInt("code",-1);
                    if (code == 0 || code == NOT_PRELOAD) {
                         JSONArray array = json.getJSONArray("data");

                         // Entries are replaced wholesale, so an entry missing from the new
                         // response can no longer be opened.
                         mConfig.activityEntryInfos.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);

                             KGCmsInfo lossActivity = new KGCmsInfo();
                             lossActivity.type = jsonObj.getString("type");
                             lossActivity.hasRedDot = jsonObj.optBoolean("dot");
                             lossActivity.path = jsonObj.optString("path");
                             lossActivity.isShowEntrance = jsonObj.optBoolean("status");
                             lossActivity.serverDomain = jsonObj.optString("server_domain");

                             // Keyed by the raw type with no map2ViewId step, and serverDomain is
                             // kept per entry because each entry page loads from its own domain.
                             mConfig.activityEntryInfos.put(lossActivity.type,lossActivity);

                        }

                        // 触发回调
                        if (mKGCMSCallback != null) {
                            // Built by hand rather than with JsonUtil.putType, with the type
                            // "initEntryActivity".
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "type", "initEntryActivity");
                            JsonUtil.put(jsonObject, "activityList", array);
                            mKGCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
                        }

                    } else {
                        KGLog.w(_TAG, "[KGCMS|initLossActivityEntry]==> response data parse failed: " + response.toString());
                    }
                } catch (Exception e) {
                    KGLog.w(_TAG, "[KGCMS|initLossActivityEntry|catch]==> response data parse failed: ", e);
                }
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(_TAG, "[KGCMS|initLossActivityEntry|onError]==> " + response.toString());
            }
        }).start();
    }


    /**
     * Returns the live shared config, so changes made by callers, such as isUseDiamond in the
     * activity2 branch, affect every later message.
     */
    public KGCMSConfig getConfig() {
        return mConfig;
    }

    public PreloadViews getPreloadViews() {
        return mPreloadViews;
    }

    /**
     * Null until initWithConfig has been called with a callback.
     */
    public OnCMSCallback getKGCMSCallback() {
        return mKGCMSCallback;
    }


}
