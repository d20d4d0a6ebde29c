/*
 * Base for a privacy consent popup whose layout is built by subclasses; this class handles clicks
 * on the views they assign. Agreeing closes every window in the privacy group, reports consent
 * through KGPrivacy and stores the shown version. Refusing or closing exits the app.
 */
package com.lorlabex.privacy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONArray;

public abstract class KGMessagePrivacyPopView extends KGViewGroup implements View.OnClickListener {

    protected JSONArray mPrivacyArray;
    protected TextView  mAgreeTv;
    protected TextView  mDisagreeTv;
    private   long      version;
    protected TextView  mUsePrivacy;
    protected TextView  mPrivacyAgreement;
    protected ImageView mCloseIv;

    public KGMessagePrivacyPopView(JSONArray message_array, long version) {
        super(KGTools.getActivity());
        setWindowGroup(KGPrivacy.class.getName());
        this.mPrivacyArray = message_array;
        this.version = version;
        initView();
    }

    /**
     * Called from the constructor after mPrivacyArray and version are set, but before subclass
     * field initializers run, so any subclass field with an initializer is reassigned after this
     * returns.
     */
    public abstract void initView();

    /**
     * Every branch first logs a click event with the configured language. The two link branches
     * use the view's tag as the event name, or "null" when the tag is unset.
     */
    @Override
    public void onClick(View v) {
        String lang = KGPrivacy.getInstance().getConfig().getLang();
        if (v == mDisagreeTv) {
            BiUtil.click("refuse", lang);
            AppUtil.exitApp();
        } else if (v == mAgreeTv) {
            KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
            BiUtil.click("agree", lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            // The agreed version is stored under last_global_privacy_version.
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
        } else if (v == mCloseIv) {
            BiUtil.click("confirm", lang);
            AppUtil.exitApp();
        } else if (v == mUsePrivacy) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("TERMS_OF_USE");
        } else if (v == mPrivacyAgreement) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        }
    }

    private static String toStr(Object object) {
        return object == null ? "null" : object.toString();
    }


    /**
     * Left empty so the back key cannot dismiss the popup without a choice.
     */
    @Override
    public void onBackPressed() {

    }


}
