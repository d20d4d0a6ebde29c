package com.lorlabex.privacy.util;

import android.view.Gravity;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.impl.view.GlobalExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KR_ExitAppPopView;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;

/**
 * Builds the region consent popups from the server's Data and shows them in the KGPrivacy window
 * group. In the two-button popups the first listener is the left button and the second the right
 * one; a third listener, when given, is the close button.
 */
public final class PopWindowUtil {

    /**
     * In every two-button popup, the left button uses the first background and the right button
     * the second.
     */
    private static final String BTN_LEFT = "android_asset://kg-common-view/sdk__pop_btn_3.png";
    private static final String BTN_RIGHT = "android_asset://kg-common-view/sdk__pop_btn_2.png";

    private PopWindowUtil() {
    }

    /** JP: disagree, agree, close, and the two policy links under the message. */
    public static void showJpView(Data data,
                                  OnKGClickListener<JP_PrivacyPopView> disagree,
                                  OnKGClickListener<JP_PrivacyPopView> agree,
                                  OnKGClickListener<JP_PrivacyPopView> close,
                                  JP_PrivacyPopView.OnClickLinkListener link) {
        // JP builds its own view with the two policy links, so it does not go through show().
        new JP_PrivacyPopViewImpl()
                .setWindowId(JP_PrivacyPopView.class.getName())
                .setTitleText(data.title)
                .setContent(data.jpTipMessage)
                .setUseTermsData(data.jpUseTerms)
                .setPrivacyPolicyData(data.jpPrivacyPolicy)
                .setFirstBtnListener(disagree)
                .setSecondBtnListener(agree)
                .setCloseBtnListener(close)
                .setClickLinkListener(link)
                .show();
    }

    /** KR: agree (every item of the agree list ticked), agree all, and refuse on the close button. */
    public static void showKrView(Data data,
                                  OnKGClickListener<KGHintView> agree,
                                  OnKGClickListener<KGHintView> agreeAll,
                                  OnKGClickListener<KGHintView> refuse) {
        BasePrivacyPopView view = new KR_PrivacyPopView();
        // The agree list is set before show(), so the popup opens with its items.
        view.setPrivacyList(data.agreeArray);
        // Left button: agree, which needs every item ticked. Right button: agree all. Refuse sits
        // on the close button.
        show(view, data, data.contentSpan, data.btnAgreeText, agree, data.btnAllAgreeText, agreeAll, refuse);
    }

    public static void showKrExitAppView(Data data,
                                         OnKGClickListener<KGHintView> first,
                                         OnKGClickListener<KGHintView> second,
                                         OnKGClickListener<KGHintView> close) {
        // KR exit popup: confirm on the left, cancel on the right.
        show(new KR_ExitAppPopView(), data, data.confirmContent, data.confirmDo, first, data.confirmCancel, second, close);
    }

    public static void showGlobalView(Data data,
                                      OnKGClickListener<KGHintView> refuse,
                                      OnKGClickListener<KGHintView> agree) {
        // No close listener is set here: refusing is the left button and agreeing the right one.
        show(new GlobalPrivacyPopView(), data, data.contentSpan, data.btnDisagreeText, refuse, data.btnAgreeText, agree, null);
    }

    public static void showGlobalExitAppView(Data data,
                                             OnKGClickListener<KGHintView> first,
                                             OnKGClickListener<KGHintView> second,
                                             OnKGClickListener<KGHintView> close) {
        // The global exit popup swaps the KR order: cancel on the left, confirm on the right.
        show(new GlobalExitAppPopView(), data, data.confirmContent, data.confirmCancel, first, data.confirmDo, second, close);
    }

    private static void show(BasePrivacyPopView view, Data data, CharSequence message,
                             String firstText, OnKGClickListener<KGHintView> first,
                             String secondText, OnKGClickListener<KGHintView> second,
                             OnKGClickListener<KGHintView> close) {
        // Every popup joins the KGPrivacy window group, and its class name is its window id, so
        // each kind of popup has an id of its own.
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(view.getClass().getName())
                .setTitleText(data.title)
                .setFirstBtnBackground(BTN_LEFT)
                .setFirstBtnText(firstText)
                .setFirstBtnClickListener(first)
                .setSecondBtnBackground(BTN_RIGHT)
                .setSecondBtnText(secondText)
                .setSecondBtnClickListener(second)
                .setMessage(message);
        // When no close listener is given, none is set on the view.
        if (close != null) {
            view.setCloseBtnClickListener(close);
        }
        // The gravity is changed only for centred messages. Otherwise the view keeps its own.
        if (data.isCenter) {
            view.setMessageGravity(Gravity.CENTER);
        }
        view.show();
    }
}
