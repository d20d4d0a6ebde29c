/*
 * Builds the workflow nodes for the gift store's startup callbacks, each a WorkNode with its own
 * id wrapping a Worker. Every worker signals completion through workNode.onCompleted, either at
 * once or from a KGConfig ready listener. All of them read shared state from the KGGiftStore
 * singleton and its config.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.workflow.IWorkNode;
import com.lorlabex.tools.workflow.WorkNode;
import com.lorlabex.tools.workflow.Worker;

import org.json.JSONObject;

public final class WorkNodeFactory {

    /**
     * Distinct ids, one for each of the four nodes built below.
     */
    private static final int CALLBACK_POPUP_DATA        = 0X1;
    private static final int CALLBACK_INIT_DATA         = 0X2;
    private static final int CHECK_IS_READY             = 0X3;
    private static final int CALLBACK_TIPS_DATA         = 0X4;


    /**
     * Completes once the config reports popup data ready. It then sends the host callback code 0,
     * message "ok" and data type "popup", unless popup is 0 and no pop trigger info is found.
     */
    public WorkNode buildCallbackPopupDataWorkNode() {

        return WorkNode.build(CALLBACK_POPUP_DATA, new Worker() {
            @Override
            public void doWork(IWorkNode workNode) {

                KGGiftStore.get().getConfig().setPopupReadyListener(new KGConfig.OnReadyListener() {
                    @Override
                    public void onReady() {

                        // Completion comes before the check, so the node is completed whether or
                        // not a popup callback is sent.
                        workNode.onCompleted();

                        if (KGGiftStore.get().getConfig().popup == 0
                            && KGGiftStore.get().getConfig().findPopTriggerInfo() == null) return;

                        JSONObject callbackJson = new JSONObject();
                        JsonUtil.put(callbackJson, "code", 0);
                        JsonUtil.put(callbackJson, "message", "ok");

                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "type", "popup");
                        JsonUtil.put(callbackJson, "data", data);

                        KGGiftStore.get().getCallback().onGiftStoreCallback(callbackJson);
                    }
                });
            }
        });
    }


    public WorkNode buildCallbackInitDataWorkNode() {

        return WorkNode.build(CALLBACK_INIT_DATA, new Worker() {
            @Override
            public void doWork(IWorkNode workNode) {

                // The init data callback runs synchronously before the node is completed.
                KGGiftStore.get().callbackInitData();

                workNode.onCompleted();
            }
        });
    }


    public WorkNode buildCallbackTipsWorkNode() {

        return WorkNode.build(CALLBACK_TIPS_DATA, new Worker() {
            @Override
            public void doWork(IWorkNode workNode) {

                // The node completes immediately; the config's tipsTask is only posted to the main
                // thread with a 3000 ms delay, so completion does not wait for it.
                workNode.onCompleted();

                ThreadPools.getInstance().getMainHandler().postDelayed(KGGiftStore.get().getConfig().tipsTask, 3000);
            }
        });
    }


    public WorkNode buildCheckIsReady() {

        return WorkNode.build(CHECK_IS_READY, new Worker() {
            @Override
            public void doWork(IWorkNode workNode) {

                // When the config is already ready the node completes at once; otherwise
                // completion waits for the ready listener.
                if (KGGiftStore.get().getConfig().isReady()) {

                    workNode.onCompleted();
                    return;
                }

                KGGiftStore.get().getConfig().setOnReadyListener(new KGConfig.OnReadyListener() {
                    @Override
                    public void onReady() {
                        workNode.onCompleted();
                    }
                });
            }
        });
    }
}
