/*
 * Holds one process-wide store of game, device, user and product data, reached through
 * getInstance. Game and user data stay as long-lived objects that the update methods copy fields
 * into. Device data is rebuilt from DeviceUtils on each getDeviceData call. The product list is
 * filled by addProduct or, while it is empty, loaded lazily from the "fpx_product_list"
 * preference, which holds a JSON array of JSON strings.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.DeviceUtils;
import com.obterex.sdk.fpx.core.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FPXData {

    private FPXGameData mGameData;
    private FPXDeviceData mDeviceData;
    private FPXUserData mUserData;
    private List<FPXProductData> mProductData;

    public FPXData() {
        mGameData = new FPXGameData();
        mDeviceData = new FPXDeviceData();
        mUserData = new FPXUserData();
        mProductData = new ArrayList<>();
    }

    /**
     * The nested holder class is initialised on the first call, and JVM class initialisation
     * creates its one shared instance then.
     */
    public static FPXData getInstance() {
        return FPXData.InstanceImpl.mInstance;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public String getDeviceDataString() {
        return DeviceUtils.getDeviceInfos();
    }

    /**
     * Overwrites the cached field with a fresh DeviceUtils read on every call, so an object
     * returned earlier is no longer the stored one.
     */
    public FPXDeviceData getDeviceData() {
        mDeviceData = DeviceUtils.getDeviceInfo();
        return mDeviceData;
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void updateGameData(FPXGameData gameData) {
        mGameData.update(gameData);
    }

    public void updateUserData(FPXUserData userInfo) {
        mUserData.update(userInfo);
    }

    /**
     * remove relies on equals, which compares productId only, so a product with an existing id
     * replaces the old entry and moves to the end of the list.
     */
    public void addProduct(FPXProductData data) {
        mProductData.remove(data); // 通过equals和hashcode判断是同一个data，进行覆盖操作
        mProductData.add(data);
    }

    /**
     * Preferences are read only while the list is empty. A JSONException stops at the bad entry
     * and keeps the entries added before it. Products given to addProduct are not written to
     * preferences here.
     */
    public List<FPXProductData> getProductList() {
        if (mProductData == null || mProductData.isEmpty()) {
            String productListJson = PreferenceTools.getString("fpx_product_list", "");
            if (!productListJson.isEmpty()) {
                try {
                    JSONArray productListJSONArray = FunJson.toJArray(productListJson);
                    for (int i = 0; i < productListJSONArray.length(); i++) {
                        String productStr = productListJSONArray.getString(i);
                        FPXProductData productData = new FPXProductData();
                        productData.parseJson(productStr);
                        mProductData.add(productData);
                    }
                } catch (JSONException e) {
                    FunLog.d("[DATA|ProductList] getProductList fail:" + e.getMessage());
                }
            }
        }
        return mProductData;
    }

    /**
     * Resets game and user data to fresh defaults while keeping device and product data.
     */
    public void clear() {
        if (mGameData != null) {
            mGameData = new FPXGameData();
        }
        if (mUserData != null) {
            mUserData = new FPXUserData();
        }
    }

    private static class InstanceImpl {
        private static final FPXData mInstance = new FPXData();
    }
}
