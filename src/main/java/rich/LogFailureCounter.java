/*
 * Counts consecutive log failures in preferences and records a close time once the configured
 * limit is hit. The success code clears both stored values.
 */
package rich;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogFailureCounter implements LogListener {
    public final LogStore store;

    public LogFailureCounter(LogStore store) {
        this.store = store;
    }

    @Override
    public void onResult(String code, String message, JSONObject data) {
        Config config = this.store.configProvider.getConfig();
        Map map = new HashMap();
        if (code.equals("103000")) {
            map.put("logFailTimes", 0);
            map.put("logCloseTime", 0L);
        } else if (config.logCloseInterval != 0 && config.logFailLimit != 0) {
            int failTimes = Prefs.getInt("logFailTimes", 0);
            ++failTimes;
            // Example: with logFailLimit 3 and two stored failures, failTimes becomes 3, so the
            // counter resets and the close time is stamped.
            if (failTimes < config.logFailLimit) {
                map.put("logFailTimes", failTimes);
            } else {
                // limit reached: reset the counter and remember when logging was closed
                map.put("logFailTimes", 0);
                map.put("logCloseTime", System.currentTimeMillis());
            }
        }

        Prefs.putAll(map);
    }
}
