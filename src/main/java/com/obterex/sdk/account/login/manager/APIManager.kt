/*
 * Sends a verification code and, when the server asks for an age check, runs that check and
 * resends with its result. The public overloads attach whatever age-check object EuMinorsHelper
 * has cached for the content. A repeat request after a finished check therefore carries the flag
 * from the start. If the check is cancelled, views and cache are cleared and the caller gets a
 * result with code Int.MIN_VALUE. A successful resend passes its result to the caller.
 */
package com.obterex.sdk.account.login.manager

import com.obterex.sdk.account.api.FPAccountAPI
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.impl.EuMinorsHelper
import com.obterex.sdk.account.presenter.FPLoadingView
import com.obterex.sdk.account.utils.FPToast
import org.json.JSONObject

class APIManager {

    fun sendCode(loginType: Int, content: String, csc: String, codeType: Int, fpCallback: FPAccountAPI.ApiCallback<String>) {
        sendCode(loginType, content, csc, codeType, true, fpCallback)
    }

    /**
     * closeView only decides whether the age-check views are closed after a successful resend.
     */
    fun sendCode(loginType: Int, content: String, csc: String, codeType: Int, closeView: Boolean = true, fpCallback: FPAccountAPI.ApiCallback<String>) {
        sendCode(loginType, content, csc, codeType, fpCallback, closeView, EuMinorsHelper.getInstance().getCacheByContent(content))
    }

    private fun sendCode(
            loginType: Int,
            content: String,
            csc: String,
            codeType: Int,
            fpCallback: FPAccountAPI.ApiCallback<String>,
            closeView: Boolean = true,
            ext: JSONObject = JSONObject()) {
        FPAccountAPI.sendCode(loginType, content, csc, codeType, ext) { result->
            // 120001: age check required before the code can be sent
            if (result?.code == 120001){
                // The server message is passed as the tip text of the confirm view.
                EuMinorsHelper.getInstance().doCheckAge(loginType, content, csc, result.msg) { obj->
                    if (obj == null) {
                        EuMinorsHelper.getInstance().closeAllView()
                        EuMinorsHelper.getInstance().clearViewCache()
                        // Clearing the cache here means the next sendCode for this content starts
                        // with an empty ext object.
                        fpCallback.onResult(FPResult<String>(Int.MIN_VALUE, ""))
                    } else {
                        FPLoadingView.showView()
                        // The resend passes the freshly built age-check object as ext instead of
                        // the cached one read before the first request.
                        FPAccountAPI.sendCode(loginType, content, csc, codeType, obj, object : FPAccountAPI.ApiCallback<String> {
                            override fun onResult(result1: FPResult<String>) {
                                FPLoadingView.dismissView()
                                when(result1.code) {
                                    0 -> {
                                        if (closeView) {
                                            EuMinorsHelper.getInstance().closeAllView()
                                        }
                                        fpCallback.onResult(result1)
                                    }
                                    // On code 110011 a captcha view is shown, and once it
                                    // completes the same request is resent with this same callback
                                    // object, so its outcome returns to this when block.
                                    110011-> {
                                        UIManager.getInstance().showEmptySmCaptchaView {
                                            FPLoadingView.showView()
                                            FPAccountAPI.sendCode(loginType, content, csc, codeType, obj, this)
                                        }
                                    }
                                    else -> {
                                        // For any other code only a toast is shown, and fpCallback
                                        // is not called.
                                        FPToast.show(result1.msg, false)
                                    }
                                }
                            }
                        })
                    }
                }
            }else{
                fpCallback.onResult(result)
            }
        }
    }

    companion object{
        private var helper: APIManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): APIManager {
            if (helper == null) {
                helper = APIManager()
            }
            return helper!!
        }
    }

}
