/*
 * Parses a JSON array of activity tasks into TaskInfo objects, one per element in array order.
 * Each task gets its ids, param_x, description, goto link, status, progress and an exact decimal
 * probability, and each task's probability is logged as it is parsed.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfo {
    public int        activity_id;
    public String     activity_task_id;
    public int        param_x;
    public String     desc;
    public String     goTo;
    public int        status;
    public int        process;
    public BigDecimal probability_val;

    /**
     * Never touches its own fields; every element gets a fresh TaskInfo. An element that is not a
     * JSON object comes back null from optJSONObject and makes parseTaskInfo throw
     * NullPointerException.
     */
    public List<TaskInfo> parseTaskArray(JSONArray arrTask) {
        List<TaskInfo> result = new ArrayList<>();
        for (int i = 0; i < arrTask.length(); i++) {
            JSONObject task = arrTask.optJSONObject(i);
            TaskInfo   info = parseTaskInfo(task);
            result.add(info);
        }
        return result;
    }

    private TaskInfo parseTaskInfo(JSONObject task) {
        TaskInfo info = new TaskInfo();
        info.activity_id = task.optInt("activity_id");
        info.activity_task_id = task.optString("activity_task_id");
        // param_x must be an integer string. A missing key gives "", which throws
        // NumberFormatException just as "1.5" would, and the exception is not caught here.
        info.param_x = Integer.parseInt(task.optString("param_x"));
        info.desc = task.optString("desc");
        info.goTo = task.optString("goto");
        info.status = task.optInt("status");
        info.process = task.optInt("process");

        String probability_val = task.optString("probability_val");

        // An absent or empty probability becomes 0. A value such as "0.25" is kept exactly as
        // BigDecimal 0.25, and a non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(probability_val)) {
            info.probability_val = new BigDecimal(probability_val);
        } else {
            info.probability_val = new BigDecimal(0);
        }
        // toPlainString avoids exponent notation, so a value of "1E-7" is logged as 0.0000001.
        KGLog.i("[sdk-log-gift-store]", info.activity_task_id + " probability_val = " + info.probability_val.toPlainString());
        return info;
    }
}
