// Stand-in for the network probe library (a native traceroute and ping library, not part of this
// build): it keeps the callbacks that the BI module registers for the probe's results. The app
// declares the library present only through the bool fp__net_probe_exists, which this build
// leaves out, so no probe runs.
package com.obterex.sdk.net_probe;

public final class NetProbe {

    public static final class Addr {
        public String ip;
    }

    public interface TraceRouteCallback {
        void onTraceRoute(Addr addr, String traceRouteLog);
    }

    public interface PingCallback {
        void onPing(Addr addr, int latency);
    }

    private static TraceRouteCallback traceRouteCallback;
    private static PingCallback pingCallback;

    public static void setTraceRouteCallback(TraceRouteCallback callback) {
        traceRouteCallback = callback;
    }

    public static void setPingCallback(PingCallback callback) {
        pingCallback = callback;
    }
}
