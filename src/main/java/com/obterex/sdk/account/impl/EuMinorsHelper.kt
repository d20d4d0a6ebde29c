/*
 * Runs an age check through two chained views and remembers its outcome per content string, so
 * later send-code requests can carry it. doCheckAge first shows a confirm view. A true answer
 * stores an adult flag. A false answer opens a send view, whose true answer stores a
 * finished-validation flag. A null answer reports null to the listener. getCacheByContent hands
 * out the stored object until clearViewCache empties the map, and closeAllView dismisses both
 * views by name.
 */
package com.obterex.sdk.account.impl

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunViewManager
import com.`milavia`.sdk.base.widget.interfaces.IFunView
import com.obterex.sdk.account.view.EuMinorsConfirmView
import com.obterex.sdk.account.view.EuMinorsSendView
import org.json.JSONObject
import java.util.LinkedHashMap

class EuMinorsHelper {
    /**
     * Keyed by the content string, so a second check for the same content replaces the earlier
     * entry.
     */
    private val resetCodeCache = LinkedHashMap<String, JSONObject>()

    fun doCheckAge(bindType: Int, content: String, csc: String, tipMsg: String, listener: ICommonCallback<JSONObject>?) {
        val confirmView = EuMinorsConfirmView(FunSdk.getActivity(), true, tipMsg)
        confirmView.setConfirmCallback(object : ICommonCallback<Boolean> {
            override fun callback(b: Boolean?) {
                if (b == null) {
                    listener?.callback(null)
                } else if (b != true) {
                    val confirmView = EuMinorsSendView(FunSdk.getActivity(), true, bindType, content, csc)
                    confirmView.setConfirmCallback(object : ICommonCallback<Boolean> {
                        override fun callback(b: Boolean?) {
                            // Any answer other than true from the send view leaves the listener
                            // uncalled and the cache unchanged.
                            if (b == true) {
                                val json = JSONObject()
                                FunJson.put(json, "child_finish_valid", 1)
                                resetCodeCache[content] = json
                                listener?.callback(resetCodeCache[content])
                            }
                        }
                    })
                    FunViewManager.showView(confirmView as IFunView?)
                } else {
                    val json = JSONObject()
                    FunJson.put(json, "is_adult", 1)
                    resetCodeCache[content] = json
                    listener?.callback(resetCodeCache[content])
                }
            }

        })
        FunViewManager.showView(confirmView as IFunView?)
    }

    fun closeAllView() {
        FunViewManager.closeView("fp-user-center", "EuMinorsConfirmView")
        FunViewManager.closeView("fp-user-center", "EuMinorsSendView")
    }

    fun getCacheByContent(content: String): JSONObject {
        // Returns a fresh empty object when nothing is cached, so callers never receive null.
        return resetCodeCache[content] ?: JSONObject()
    }

    fun clearViewCache() {
        resetCodeCache.clear()
    }


    companion object {
        private var helper: EuMinorsHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): EuMinorsHelper {
            // Created on first call; @Synchronized keeps concurrent first calls from building two
            // instances.
            if (helper == null) {
                helper = EuMinorsHelper()
            }
            return helper!!
        }
    }


}
