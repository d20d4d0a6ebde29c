/*
 * Tab with type value 4 whose chains become selectable gift packs. After the base parsing, each
 * chain gets an OptionalGiftPack.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class OptionalGiftTabInfo extends TabInfo {

    public OptionalGiftTabInfo() {
        super(4);
    }

    @Override
    public void parseJsonObject(JSONObject serverDataObject) throws Exception {
        super.parseJsonObject(serverDataObject);

        if(giftPkgChainInfos == null){
            return;
        }

        for (int i = 0; i < giftPkgChainInfos.size(); i++){
            GiftPkgChainInfo curChain = giftPkgChainInfos.get(i);
            // The cache key combines windowId with the chain's groupId, so each window and group
            // remembers its own selection.
            OptionalGiftPack pack = new OptionalGiftPack(windowId + curChain.groupId, curChain);
            curChain.optionalGiftPack = pack;
        }
    }
}
