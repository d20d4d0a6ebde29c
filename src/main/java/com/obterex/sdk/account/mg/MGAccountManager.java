/*
 * Signs the user in through the MGSdkPlatform user-center SDK and hands callers a normalized
 * social-account JSON object. login builds the SDK login listener first. It then either logs in
 * directly or, if the SDK has not been initialized yet, runs initMG and logs in from its success
 * callback. The isInit flag is the only shared state and is set solely by a successful init, so a
 * failed init is attempted again on the next login.
 */
package com.obterex.sdk.account.mg;

import com.obterex.sdk.account.ObterexAccountType;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.listener.MGLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public enum MGAccountManager {
    INSTANCE;

    /**
     * Flipped to true only inside the init success callback; nothing here ever resets it.
     */
    private boolean isInit = false;

    private void initMG(MGInitListener initListener) {
        MGSdkPlatform.getInstance().init(KGTools.getActivity(), new MGInitListener() {
            @Override
            public void onSuccess(String s) {
                isInit = true;
                if (initListener != null) {
                    initListener.onSuccess(s);
                }
            }

            @Override
            public void onFailed(String s) {
                if (initListener != null) {
                    initListener.onFailed(s);
                }
            }
        });
    }

    /**
     * Has no body; SDK setup happens lazily inside login instead.
     */
    public void init() {

    }

    public void login(AuthCallback authCallback) {
        final MGLoginListener mgLoginListener = new MGLoginListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject user = fpUser2Json(data);
                    authCallback.onSuccess(user);
                } catch (JSONException e) {
                    // A response lacking "userId" or "token" lands here and is reported as the
                    // exception text.
                    authCallback.onFail(e.toString());
                }
            }

            @Override
            public void onFailed(String msg) {
                authCallback.onFail(msg);
            }
        };

        // An init failure ends the login attempt with the init message, and no SDK login call is
        // made.
        if (!isInit) {
            initMG(new MGInitListener() {
                @Override
                public void onSuccess(String s) {
                    MGSdkPlatform.getInstance().login(KGTools.getActivity(), mgLoginListener);
                }

                @Override
                public void onFailed(String s) {
                    authCallback.onFail(s);
                }
            });
        } else {
            MGSdkPlatform.getInstance().login(KGTools.getActivity(), mgLoginListener);
        }
    }

    private JSONObject fpUser2Json(String data) throws JSONException {
        JSONObject user = new JSONObject(data);
        // getString throws if either key is missing, and login turns that into onFail.
        String uid = user.getString("userId");
        String token = user.getString("token");
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "socialType", ObterexAccountType.toIntType(ObterexAccountType.MG));
        JsonUtil.put(jsonObject, "socialId", uid);
        JsonUtil.put(jsonObject, "socialName", uid);
        JsonUtil.put(jsonObject, "socialToken", token);
        // The uid doubles as socialName, and platformId joins the platform and uid with a colon,
        // e.g. "<platform>:12345".
        JsonUtil.put(jsonObject, "platformId", String.format("%s:%s", ObterexAccountType.MG.getSocialPlatform(), uid));
        return jsonObject;
    }

    public interface AuthCallback {
        void onSuccess(JSONObject authResult);

        void onFail(String msg);
    }
}
