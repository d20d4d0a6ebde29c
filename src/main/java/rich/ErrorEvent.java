/*
 * Extends the base event's JSON with an optional nested event object and the exception stack
 * trace, under the keys "event" and "exceptionStackTrace".
 */
package rich;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends BaseEvent {
    public JSONObject event = null;
    public JSONArray stackTrace;
    public static ArrayList events = new ArrayList();

    public ErrorEvent() {
    }

    @Override
    public void setStackTrace(JSONArray stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        // A JSONException from put is printed and swallowed, so the base JSON is still returned.
        try {
            json.put("event", this.event);
            json.put("exceptionStackTrace", this.stackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
