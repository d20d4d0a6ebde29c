/*
 * Holds the permission types to request, each with a GRANTED or DENIED status, plus the hint texts
 * shown around the request. It is built from varargs or a JSON string and carried to
 * PermissionSplashActivity as a Serializable intent extra. There it is flattened into Android
 * permission names and updated from the system's grant results. The status map is returned by
 * reference, so PermissionUtil.callbackPermissions receives the activity's updates.
 */
package com.lorlabex.tools.premission;

import android.content.Context;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionParam implements Serializable {
    /**
     * Each type has one entry; a repeated type keeps a single key.
     */
    private final Map<PermissionType, Integer> permission = new HashMap<>();
    private       String                       goHint;
    private       String                       contentHint;
    private       String                       forbidHint;
    private       boolean                      isShowPushPermissionGuide;

    public PermissionParam(PermissionType... types) {
        if (types != null) {
            for (PermissionType type : types) {
                if (type != null) {
                    // Notification status is read from the current setting. An already enabled
                    // notification starts as GRANTED, and setGrantResult then never re-checks it.
                    if (type == PermissionType.PERMISSION_NOTIFICATION) {
                        this.permission.put(type, PermissionUtil.isNotificationEnable(KGTools.getActivity()) ? KGPermissionStatus.GRANTED : KGPermissionStatus.DENIED);
                    } else {
                        this.permission.put(type, KGPermissionStatus.DENIED);
                    }
                }
            }
        }
    }

    public PermissionParam(String jsonStr) {
        final JSONObject jObj = JsonUtil.buildJSONObject(jsonStr);
        final JSONArray jArr = jObj.optJSONArray("permissions");
        if(jArr != null && jArr.length() > 0) {
            for (int i = 0; i < jArr.length(); i++) {
                // Non-integer entries become -1 and unknown codes return null, so both are
                // skipped.
                final PermissionType type = PermissionType.getPermissionByCode(jArr.optInt(i, -1));
                if (type != null) {
                    if (type == PermissionType.PERMISSION_NOTIFICATION) {
                        this.permission.put(type, PermissionUtil.isNotificationEnable(KGTools.getActivity()) ? KGPermissionStatus.GRANTED : KGPermissionStatus.DENIED);
                    } else {
                        this.permission.put(type, KGPermissionStatus.DENIED);
                    }
                }
            }
        }

        final JSONObject alertJObj = jObj.optJSONObject("alert");
        if(alertJObj != null ) {
            this.goHint = alertJObj.optString("go");
            this.contentHint = alertJObj.optString("content");
            this.forbidHint = alertJObj.optString("forbid");
            // Only the integer 1 turns the guide on; a missing alert object leaves every hint
            // null.
            this.isShowPushPermissionGuide = alertJObj.optInt("show_push_permission_guide") == 1;
        }
    }

    //只包含指定的权限
    public boolean onlyContainsPermission(PermissionType type) {
        // True only when the map has exactly one entry and that entry is type.
        return this.permission.containsKey(type) && this.permission.size() == 1;
    }

    public String getGoHint() {
        return goHint;
    }

    public Map<PermissionType, Integer> getPermissionParamType() {
        return this.permission;
    }

    public String[] getAndroidPermissions() {
        // The zero-length array lets toArray allocate one of the right size; an empty map gives an
        // empty array.
        String[] perStrArr = new String[]{};
        if (this.permission != null) {
            final Set<PermissionType> enums = this.permission.keySet();
            List<String> perList = new ArrayList<>();
            for (PermissionType type : enums) {
                if (type != null) {
                    // Names come in HashMap key order; below API 33, notification adds no names.
                    perList.addAll(type.getPermissions());
                }
            }
            perStrArr = perList.toArray(perStrArr);
        }
        return perStrArr;
    }

    public String getContentHint() {
        return contentHint;
    }

    public String getForbidHint() {
        return forbidHint;
    }

    public boolean showPushPermissionGuide() {
        return this.isShowPushPermissionGuide;
    }

    public void setGoHint(String goHint) {
        this.goHint = goHint;
    }

    public void setContentHint(String contentHint) {
        this.contentHint = contentHint;
    }

    public void setForbidHint(String forbidHint) {
        this.forbidHint = forbidHint;
    }

    public void setDefaultHint(Context ctx) {
        // A null context leaves the current hints as they are.
        if (ctx != null) {
            setContentHint(UIUtil.getString(ctx, "kg_tool__common_permission_content"));
            setForbidHint(UIUtil.getString(ctx, "kg_tool__common_permission_forbid"));
            setGoHint(UIUtil.getString(ctx, "kg_tool__common_permission_go"));
        }
    }

    @Override
    public String toString() {
        return "PermissionParam{" +
                "permission='" + this.permission.keySet() + "'" +
                "goHint='" + goHint + '\'' +
                ", contentHint='" + contentHint + '\'' +
                ", forbidHint='" + forbidHint + '\'' +
                '}';
    }

    public void setGrantResult(String[] permissions, int[] grantResults) {
        // A null permissions array leaves every status as it was.
        if (permissions != null) {
            for (Map.Entry<PermissionType, Integer> entry : this.permission.entrySet()) {
                final PermissionType type = entry.getKey();
                final int state = entry.getValue();
                // Only DENIED entries are re-checked, so a GRANTED status is kept whatever the
                // results say.
                if (KGPermissionStatus.DENIED == state) {
                    // put on an existing key replaces the value without a structural change, so
                    // this loop over entrySet does not throw ConcurrentModificationException.
                    this.permission.put(type, type.checkGrantResult(permissions, grantResults));
                }
            }
        }
    }
}
