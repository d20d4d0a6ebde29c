/*
 * Turns one GiftPkgChainInfo into selectable options. Packs are grouped by payId: the first pack
 * of each payId goes into selectGiftPkgList, and giftPkgInfoMap keeps every pack with that payId
 * in input order. swapGiftPkg picks the pack at one position within every group at once. It stores
 * that position in a static map keyed by preGiftId, so a new instance with the same key restores
 * the position. curGiftPkgIndex, set by the caller, chooses which group the getCur methods read.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可选礼包
 */
public class OptionalGiftPack {
    /***
     * key : preGiftId
     */
    private static Map<String, Integer> selectIdCacheMap = new HashMap<>();

    /**
     * Key into the static selection cache, so instances built with the same key share the
     * remembered position.
     */
    private String preGiftId;

    /**
     * The chosen position within each payId group. It starts at 0 or at the cached value, but the
     * constructor does not apply it to selectGiftPkgList; only swapGiftPkg does.
     */
    private int index = 0;
    /***
     * 选中礼包
     */
    public List<GiftPkgInfo> selectGiftPkgList = new ArrayList<>();

    /***
     * key : payId
     */
    private Map<String, List<GiftPkgInfo>> giftPkgInfoMap = new HashMap<>();

    /**
     * Must lie within selectGiftPkgList's bounds before any getCur method is called, or List.get
     * throws IndexOutOfBoundsException.
     */
    public int curGiftPkgIndex;

    public OptionalGiftPack(String preGiftId, GiftPkgChainInfo giftPkgInfos){
        this.preGiftId = preGiftId;
        handleData(giftPkgInfos);
    }

    private void handleData(GiftPkgChainInfo giftPkgInfos){
        if(giftPkgInfos == null || giftPkgInfos.giftPkgInfos == null){
            return;
        }

        // Groups keep the order in which each payId first appears. E.g. payIds A, B, A give
        // selectGiftPkgList [A1, B1] and groups A→[A1, A2], B→[B1].
        for (GiftPkgInfo info : giftPkgInfos.giftPkgInfos){
            List<GiftPkgInfo> tempList = giftPkgInfoMap.get(info.payId);

            // 第一次添加
            if(tempList == null){
                tempList = new ArrayList<>();

                selectGiftPkgList.add(info);
                giftPkgInfoMap.put(info.payId, tempList);
            }

            tempList.add(info);
        }

        // The cache is static, so it lasts across instances for the life of the process.
        if(selectIdCacheMap.containsKey(preGiftId)){
            Integer intIndex = selectIdCacheMap.get(preGiftId);// 缓存策略
            index = intIndex == null ? 0 : intIndex;
        }
    }

    public List<GiftPkgInfo> getByPayId(String payId){
        return giftPkgInfoMap.get(payId);
    }


    public List<GiftPkgInfo> getCurGiftPackList(){
        String payId = selectGiftPkgList.get(curGiftPkgIndex).payId;
        return giftPkgInfoMap.get(payId);
    }

    public GiftPkgInfo getCurGiftPack(){
        return selectGiftPkgList.get(curGiftPkgIndex);
    }

    public int getCurGiftSelectIndex(){
        String payId = selectGiftPkgList.get(curGiftPkgIndex).payId;
        List<GiftPkgInfo> list = giftPkgInfoMap.get(payId);
        // Falls back to 0 when the remembered position does not fit the current group. E.g. index
        // 2 with a group of 2 packs returns 0.
        return list == null || list.size() <= index ? 0 : index;
    }

    /**
     * Each group with an entry at this position switches to it; shorter groups keep their current
     * pack. E.g. index 1 with group sizes 2 and 1 changes only the first group. The position is
     * cached even if no group could use it, including negative values.
     */
    public void swapGiftPkg(int index){
        for (int i = 0; i < selectGiftPkgList.size(); i++){
            GiftPkgInfo cur = selectGiftPkgList.get(i);

            List<GiftPkgInfo> list = giftPkgInfoMap.get(cur.payId);
            if(list == null || list.size() <= index || index < 0){
                continue;
            }
            GiftPkgInfo newInfo = list.get(index);
            selectGiftPkgList.set(i, newInfo);
        }

        // 保存缓存
        selectIdCacheMap.put(preGiftId, index);
        // The parameter shadows the field, so "this" is needed to store it.
        this.index = index;
    }

    /***
     * @return  获取选中的礼包
     */
    public List<GiftPkgInfo> getSelectGiftPkgList() {
        return selectGiftPkgList;
    }
}
