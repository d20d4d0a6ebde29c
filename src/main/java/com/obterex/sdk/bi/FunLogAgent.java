package com.obterex.sdk.bi;

import android.content.Context;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Log agent: events of the game's lifecycle and custom events, one JSON line each, sent in
 * batches to the agent's log server as the BI queue sends them
 * (url?tag=appId.tag&timestamp&num&signature=md5(tag:timestamp:appKey)), when reportSize events
 * wait or reportTime after the first one, and on stop.
 */
public final class FunLogAgent {
    private static final String TAG = "[sdk-log-agent]";
    private static final FunLogAgent instance = new FunLogAgent();

    /**
     * A single thread runs the timed report and the heartbeat one after the other. Both also take
     * this object's lock through report and traceEvent.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Each entry is {tag, JSON line}, oldest first.
     */
    private final ArrayDeque<String[]> events = new ArrayDeque<>();
    private final CoreComponent coreComponent = new CoreComponent();
    private FPLogAgentConfig config;
    private String appsFlyerId;
    private ScheduledFuture<?> pendingReport;
    private ScheduledFuture<?> heartbeat;

    public static FunLogAgent getInstance() {
        return instance;
    }

    public synchronized void init(Context context, FPLogAgentConfig config) {
        this.config = config;
    }

    public synchronized void attachAppsFlyers(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }

    public CoreComponent getCoreComponent() {
        return coreComponent;
    }

    /** Queues one event under a tag ("core", "custom"); the oldest go past maxSize. */
    public synchronized void traceEvent(String tag, String event, Map<String, Object> values) {
        // Events traced before init are dropped, not kept for later.
        if (config == null) {
            KGLog.w(TAG, "FunLogAgent.traceEvent before init: " + event);
            return;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("app_id", config.appId);
            line.put("event", event);
            line.put("ts", System.currentTimeMillis());
            line.put("pkg_channel", config.pkgChannel);
            if (appsFlyerId != null) {
                line.put("appsflyer_id", appsFlyerId);
            }
            line.put("properties", new JSONObject(values));
            events.addLast(new String[]{tag, line.toString()});
            // The oldest entries go first. For example, with maxSize 3 and three waiting, a fourth
            // event pushes out the first.
            while (events.size() > config.maxSize) {
                events.pollFirst();
            }
        } catch (Exception e) {
            KGLog.w(TAG, "FunLogAgent.traceEvent " + event, e);
            return;
        }
        // Only the first event after a report arms the timer, so reportTime counts from the oldest
        // waiting event, not the newest.
        if (events.size() >= config.reportSize) {
            report();
        } else if (pendingReport == null) {
            pendingReport = executor.schedule(this::report, config.reportTime, TimeUnit.MILLISECONDS);
        }
    }

    /** Sends what waits, one request a tag. */
    synchronized void report() {
        // cancel(false) doesn't interrupt a timed report that has already started. That one waits
        // for the lock and then sends whatever is left, which may be nothing.
        if (pendingReport != null) {
            pendingReport.cancel(false);
            pendingReport = null;
        }
        // Each pass takes every entry of the head's tag, so the loop ends once all tags are sent.
        // Lines keep queue order within a tag.
        while (!events.isEmpty()) {
            String tag = events.peekFirst()[0];
            List<String> lines = new ArrayList<>();
            // This walks a copy because the deque is changed inside the loop. Arrays compare by
            // identity, so remove takes exactly this entry.
            for (String[] event : new ArrayList<>(events)) {
                if (event[0].equals(tag)) {
                    lines.add(event[1]);
                    events.remove(event);
                }
            }
            // For example, tag "core" with appId "7" is posted under "7.core".
            post(config.appId + "." + tag, lines);
        }
    }

    private void post(String tag, List<String> lines) {
        String timestamp = Long.toString(System.currentTimeMillis());
        // The same timestamp goes into the query and into the signed text. A failed post is only
        // logged, and its lines are already off the queue.
        String url = config.url + "?tag=" + tag + "&timestamp=" + timestamp + "&num=" + lines.size()
                + "&signature=" + DeviceUtils.md5(tag + ":" + timestamp + ":" + config.appKey);
        // The body holds one JSON object per line.
        new KGRequest().url(url).body(new KGRequestBody().json(String.join("\n", lines))).post().callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(TAG, "FunLogAgent.post " + tag + ": " + response.message());
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(TAG, "FunLogAgent.post " + tag + " failed: " + response);
            }
        }).start();
    }

    /** The game's lifecycle as core events; a heartbeat every heartbeatInterval while resumed. */
    public final class CoreComponent {

        public void launch() {
            traceEvent("core", "launch", new HashMap<>());
        }

        public void login(String userId, Map<String, Object> values, boolean isNew) {
            // The caller's map gets user_id and is_new added, so it must be non-null and writable.
            if (userId != null) {
                values.put("user_id", userId);
            }
            values.put("is_new", isNew);
            traceEvent("core", "login", values);
        }

        public void pay(Map<String, Object> values) {
            traceEvent("core", "pay", values);
        }

        public void onGameStart(Map<String, Object> values) {
            traceEvent("core", "onGameStart", values);
        }

        public void onGameStop() {
            traceEvent("core", "onGameStop", new HashMap<>());
        }

        public void onResume() {
            synchronized (FunLogAgent.this) {
                // A second onResume adds no second heartbeat. Nothing starts before init, or when
                // the interval is zero or less.
                if (heartbeat == null && config != null && config.heartbeatInterval > 0) {
                    // The first beat comes one interval after resume. Each later one comes one
                    // interval after the previous beat ends.
                    heartbeat = executor.scheduleWithFixedDelay(() -> traceEvent("core", "heartbeat", new HashMap<>()),
                            config.heartbeatInterval, config.heartbeatInterval, TimeUnit.MILLISECONDS);
                }
            }
        }

        public void onStop() {
            synchronized (FunLogAgent.this) {
                if (heartbeat != null) {
                    heartbeat.cancel(false);
                    heartbeat = null;
                }
                if (config != null) {
                    // This runs on the executor, so the caller never waits for the lock or the
                    // send.
                    executor.execute(FunLogAgent.this::report);
                }
            }
        }
    }
}
