/*
 * Names the event strings the log agent reports: launch, login, pay, game start and game stop.
 */
package com.obterex.sdk.fpx.core.log_agent;

public class LogAgentContract {

    public static final String EVENT_LAUNCH = "launch";

    //账号相关
    public static final String EVENT_LOGIN = "login";

    //支付相关
    public static final String EVENT_PAY = "pay";

    public static final String EVENT_GAME_START = "onGameStart";

    public static final String EVENT_GAME_STOP = "onGameStop";
}
