/*
 * Shows a full-screen web page over the current activity's content for an account flow of type
 * auth, login or verify, and turns its result into calls on the helper's account callback.
 * showWindow defers building and adding the view to the content view's message queue, and does so
 * only when KGWindowManager has no window of this class. The WebViewClient watches navigations to
 * the helper's account server host and reads type, method and result fields from the query string.
 * The close button, Back and pause report a cancel for the type given at creation. A keyboard
 * listener pads the web container, and onDetached tears down the WebView and unregisters the
 * listener.
 */
package com.obterex.sdk.account.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obterex.sdk.account.ObterexLorlaBexHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGLoading;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import dw.sdk.account.R;

public class ObteRexWebView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {
    /**
     * Replaced in onDetached by whatever KGTools.destroyWebView returns for it.
     */
    private KGWebView webView;
    /**
     * Holds the WebView; keyBoardShow and keyBoardHide change its bottom padding, not the
     * WebView's.
     */
    private FrameLayout fl_webview;
    /**
     * Centered spinner shown from construction; onPageFinished hides it, and nothing here shows it
     * again.
     */
    private KGLoading kgLoading;

    private KeyBoardListener mKeyBoardListener;
    /**
     * Flow type from showWindow; onBackPressed uses it to choose which cancel callback to report.
     */
    private String mType;
    public static void showWindow(final String type, final String openUrl) {
        if (KGWindowManager.getNativeWindow(ObteRexWebView.class) == null){

            final ViewGroup viewGroup = KGTools.getActivityContentView(ContextUtils.getCurrentActivity());
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    final ObteRexWebView webView = new ObteRexWebView(ContextUtils.getCurrentActivity(), type, openUrl);
                    // -1 is MATCH_PARENT in both directions, so the window covers the whole
                    // content view.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                    viewGroup.addView(webView, params);
                }
            });

        }
    }
    /**
     * Private, so instances come only from showWindow. Children are added as web container, then
     * spinner, then close button, so the later ones come after the page in child order.
     */
    private ObteRexWebView(final Activity activity,final String type,String openUrl) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        mType = type;
        KGLog.i("[sdk-log-account]", "[ObteRexWebView|ObteRexWebView]==>openUrl: " ,openUrl);
        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        addView(fl_webview, new RelativeLayout.LayoutParams(-1, -1));
        webView = new KGWebView(activity);
        // Transparent, so the white background of this view shows until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        fl_webview.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        webView.setWebViewClient(new WebViewClient() {
            // Redirects to the account server host carry the result of the auth/login/verify flow
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getHost returns null for URLs with no authority part, hence the null check
                // before comparing.
                Uri uri = Uri.parse(url);

                KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> url = " , url);
                String host = uri.getHost();
                // A navigation to the account server host with query type=login and method=confirm
                // calls loginCallback with code 0 and the query values, then closes the window.
                // The three type checks are independent ifs, and any other type or method falls
                // through without closing.
                if(host != null && host.equals(ObterexLorlaBexHelper.getInstance().kgAccountServerUrlHost)){
                    String queryType = uri.getQueryParameter("type");
                    String method = uri.getQueryParameter("method");

                    if("auth".equals(queryType)){
                        if ("confirm".equals(method)) {
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String nickname = uri.getQueryParameter("nickname");
                            String level = uri.getQueryParameter("level");
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> uid: " , uid);
                            // The token is written only as "empty" or "***", never its value.
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> token: " , TextUtils.isEmpty(token) ? "empty" : "***");
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> auth nickname: " , nickname);
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> auth level: " , level);
                            if(ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null){
                                // 0 marks success; the cancel branches pass -1 with every field
                                // null.
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(0,uid,token,nickname,level);
                            }
                            closeCurrentWindow();
                        } else if ("cancel".equals(method)) {

                            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1,null,null,null,null);
                            closeCurrentWindow();
                        }
                    }
                    if("login".equals(queryType)){
                        if ("confirm".equals(method)) {
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String fpid = uri.getQueryParameter("fpid");
                            String nickname = uri.getQueryParameter("nickname");
                            String level = uri.getQueryParameter("level");

                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> login uid: " , uid);
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> login token: " , TextUtils.isEmpty(token) ? "empty" : "***");
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> login fpid: " , fpid);
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> login nickname: " , nickname);
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> login level: " , level);
                            if(ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null){
                                // fpid comes before uid in loginCallback's argument order, unlike
                                // authCallback and verifyCallback.
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(0,fpid,uid,token,nickname,level);
                            }
                            closeCurrentWindow();
                        } else if ("cancel".equals(method)) {
                            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1,null,null,null,null,null);
                            closeCurrentWindow();
                        }
                    }
                    if("verify".equals(queryType)){
                        if ("confirm".equals(method)) {
                            String uid = uri.getQueryParameter("uid");
                            String token = uri.getQueryParameter("token");
                            String nickname = uri.getQueryParameter("nickname");
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> verify uid: " , uid);
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> verify token: " , TextUtils.isEmpty(token) ? "empty" : "***");
                            KGLog.i("[sdk-log]","[ObteRexWebView|shouldOverrideUrlLoading]==> verify nickname: " , nickname);
                            if(ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback != null){
                                // The verify result carries no level or fpid, so the last two
                                // arguments are null.
                                ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(0,uid,token,nickname,null,null);
                            }
                            closeCurrentWindow();
                        } else if ("cancel".equals(method)) {
                            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(-1,null,null,null,null,null);

                            closeCurrentWindow();
                        }
                    }
                }

                // Matched or not, the result comes from the base WebViewClient, which returns
                // false, so the WebView still loads the URL after the callback has run.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, including redirects, so the spinner goes
                // after the first one.
                kgLoading.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is only logged; it is not shown anywhere in the view.
                KGLog.i("[sdk-log]","[ObteRexWebView|onReceivedTitle]==> title: " , title);
            }
        });
        kgLoading = new KGLoading(activity);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
        // 13 is RelativeLayout.CENTER_IN_PARENT.
        params1.addRule(13);
        addView(kgLoading, params1);
        View viewA = new View(activity);
        // A 20 dp square close button with 10 dp margins; dp2px converts to pixels for this
        // display's density.
        int dp2px = UIUtil.dp2px(activity, 20);
        int dp2px1 = UIUtil.dp2px(activity, 10);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dp2px, dp2px);
        // 11 is RelativeLayout.ALIGN_PARENT_RIGHT; with the top margin the button sits in the
        // top-right corner.
        params2.addRule(11);
        params2.topMargin = dp2px1;
        params2.rightMargin = dp2px1;
        addView(viewA, params2);
        viewA.setBackgroundResource(R.drawable.kg_close);
        viewA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the constructor's type, the same value as mType. An empty or unknown type
                // reports nothing, but the window still closes.
                if (!TextUtils.isEmpty(type) && type.equals("login")){
                    ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1,null,null,null,null,null);
                }else if(!TextUtils.isEmpty(type) && type.equals("auth")){
                    ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1,null,null,null,null);
                }else if(!TextUtils.isEmpty(type) && type.equals("verify")){
                    ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(-1,null,null,null,null,null);
                }
                closeCurrentWindow();
            }
        });
        
        // Registered here and unregistered in onDetached, so the listener lives as long as the
        // view is attached.
        mKeyBoardListener = new KeyBoardListener(activity);
        mKeyBoardListener.registerKeyBoardChangeListener(this);
        
        // With a null or empty URL nothing is loaded.
        if (!TextUtils.isEmpty(openUrl)) {
            webView.loadUrl(openUrl);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the app ends the page as Back does: closed, with the cancel callback.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The base Back handling runs first, then the cancel for mType. Only the three known types
        // report anything.
        super.onBackPressed();
        if ("login".equals(mType)) {
            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.loginCallback(-1,null,null,null,null,null);
        }
        else if ("auth".equals(mType)) {
            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.authCallback(-1,null,null,null,null);
        }
        else if ("verify".equals(mType)) {
            ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback.verifyCallback(-1,null,null,null,null,null);
        }
    }

    @Override
    protected void onDetached() {
        // Both the container and the WebView go to destroyWebView, and its return value is stored
        // back into the field.
        webView = KGTools.destroyWebView(fl_webview, webView);
        mKeyBoardListener.unRegisterKeyBoardChangeListener();
    }

    @Override
    public void keyBoardShow(int height) {
        // Bottom padding equal to the keyboard height, for example 600 px for a 600 px keyboard,
        // shrinks the page area so it ends at the top of the keyboard.
        fl_webview.setPadding(0,0,0,height);
    }

    @Override
    public void keyBoardHide(int height) {
        // The height argument is ignored; padding goes back to zero on every side.
        fl_webview.setPadding(0,0,0,0);
    }



}
