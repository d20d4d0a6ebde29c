/*
 * Turns the init endpoint's JSON reply into an InitResult: the info array becomes AppInfo entries
 * (appId, appSecret, serviceType, rsaKey). Only status "0" saves the result to InitStore and calls
 * initResultSuccess; anything else calls initFailure.
 */
package rich;

import android.text.TextUtils;
import android.util.Log;

import com.rich.oauth.callback.InitResultCallback;
import com.rich.oauth.util.JsonBuildUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitResultHandler implements RequestClient.ResponseHandler {

    public final InitResultCallback initCallback;


    public final InitStore initStore;

    public InitResultHandler(InitStore initStore, InitResultCallback initCallback) {
        this.initStore = initStore;
        this.initCallback = initCallback;
    }

    @Override
    public void onResponse(Object data) {
        JSONObject json = (JSONObject) data;
        // A null reply reports code 55557 and stops before any parsing.
        if (json == null) {
            initCallback.initFailure(JsonBuildUtil.getJsonString(55557, "初始化接口obj为null"));
            return;
        }
        InitResult initBean = new InitResult();
        initBean.status = json.optString("status");
        initBean.msg = json.optString("msg");
        //鉴权appId,serviceType,rsaKey
        JSONArray jsonArray = json.optJSONArray("info");
        ArrayList<InitResult.AppInfo> infoList = new ArrayList<>();
        initBean.appInfoList = infoList;
        // A missing info array leaves an empty list rather than null.
        if (jsonArray != null) {
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                InitResult.AppInfo appInfo1 = new InitResult.AppInfo();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                appInfo1.appId = jsonObject.optString("appId");
                appInfo1.appSecret = jsonObject.optString("appSecret");
                appInfo1.serviceType = jsonObject.optInt("serviceType");
                appInfo1.rsaKey = jsonObject.optString("rsaKey");
                infoList.add(appInfo1);
            }
        }
        if ("0".equals(initBean.status)) {
            initStore.save(initBean);
            initCallback.initResultSuccess(initBean);
            Log.e("RichAuth", "callback.initResultSuccess(initBean)");
        } else {
            String status = json.optString("status");
            // A non-empty status is parsed as the error code, so a non-numeric one throws
            // NumberFormatException; an empty status reports 50016 with msg.
            if (!TextUtils.isEmpty(status)) {
                initCallback.initFailure(JsonBuildUtil.getJsonString(Integer.parseInt(status), json.optString("msg")));

                Log.e("RichAuth", "!TextUtils.isEmpty(status)");
            } else {
                initCallback.initFailure(JsonBuildUtil.getJsonString(50016, json.optString("msg")));
                Log.e("RichAuth", "JsonBuildUtil.getJsonString(50016");
            }
        }
    }


}
