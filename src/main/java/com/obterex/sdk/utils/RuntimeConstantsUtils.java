/*
 * Keeps the SDK's runtime endpoints, API versions and environment name in mutable static fields,
 * starting from built-in defaults that reset restores. update merges a delivered key/value map
 * into those fields, and the getters resolve the final endpoint by checking the ObterexSdk static
 * overrides first and then whether environment is "sandbox". The language helpers map the default
 * Locale to a fixed table of supported codes and English display names, falling back to "en" or
 * "English". All state is static, so the latest update or reset applies to every caller.
 */
package com.obterex.sdk.utils;

import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * RuntimeConstantsUtils 类用于管理应用程序的运行时常量。
 * 该类包含了一些静态变量，存储了应用程序的运行时配置信息。
 */
public class RuntimeConstantsUtils {
    /**
     * These defaults are repeated literally in reset, so a changed default must be edited in both
     * places.
     */
    private static String configVersion = "4.0";
    private static String configEndpoint = "https://config.sdk-vendor.example/api/config";
    /**
     * configEndpointDev and the two dev passport endpoints are written only by reset; update never
     * changes them.
     */
    private static String configEndpointDev = "https://config-stage.sdk-vendor.example/api/config";
    private static String passportServerEndpoint = "https://passport.sdk-vendor.example/server_api.php";
    private static String passportClientEndpoint = "https://passport.sdk-vendor.example/client_api.php";
    private static String passportServerEndpointDev = "https://passport-dev.sdk-vendor.example/server_api.php";
    private static String passportClientEndpointDev = "https://passport-dev.sdk-vendor.example/client_api.php";
    private static String passportVersion = "3";
    /**
     * Only "production" makes isProduction true and only "sandbox" switches the getters to the dev
     * endpoints; any other value selects endpoints as production does.
     */
    private static String environment = "production";

    /**
     * Keys are mostly two-letter language codes, with zh_CN and zh_TW for the two Chinese scripts;
     * values are English names, filled once in the static block and not changed afterwards.
     */
    private static final Map<String, String> supportedLanguages;

    static {
        supportedLanguages = new HashMap<String, String>();

        supportedLanguages.put("ar", "Arabic");
        supportedLanguages.put("nl", "Dutch");
        supportedLanguages.put("en", "English");
        supportedLanguages.put("fr", "French");
        supportedLanguages.put("de", "German");
        supportedLanguages.put("id", "Indonesian");
        supportedLanguages.put("it", "Italian");
        supportedLanguages.put("ja", "Japanese");
        supportedLanguages.put("ko", "Korean");
        supportedLanguages.put("nb", "Norwegian");
        supportedLanguages.put("pl", "Polish");
        supportedLanguages.put("pt", "Portuguese");
        supportedLanguages.put("ru", "Russian");
        supportedLanguages.put("zh_CN", "Simplified Chinese");
        supportedLanguages.put("es", "Spanish");
        supportedLanguages.put("sv", "Swedish");
        supportedLanguages.put("th", "Thai");
        supportedLanguages.put("zh_TW", "Traditional Chinese");
        supportedLanguages.put("tr", "Turkish");
    }

    /**
     * 重置运行时常量为默认值。
     */
    public static void reset() {
        // Restores every field to its initializer value; supportedLanguages and the ObterexSdk
        // overrides, which the getters still prefer, are left as they are.
        passportClientEndpointDev = "https://passport-dev.sdk-vendor.example/client_api.php";
        passportServerEndpointDev = "https://passport-dev.sdk-vendor.example/server_api.php";
        passportClientEndpoint = "https://passport.sdk-vendor.example/client_api.php";
        passportServerEndpoint = "https://passport.sdk-vendor.example/server_api.php";
        passportVersion = "3";
        configEndpointDev = "https://config-stage.sdk-vendor.example/api/config";
        configEndpoint = "https://config.sdk-vendor.example/api/config";
        configVersion = "4.0";
        environment = "production";
    }

    /**
     * 更新运行时常量。
     *
     * @param runtime 包含要更新的运行时常量的 Map。
     */
    public static void update(Map<String, String> runtime) {
        // A null map changes nothing and also skips the log lines at the end.
        if (runtime == null) {
            return;
        }

        // Outside sandbox, an endpoint set on ObterexSdk overrides the delivered value; inside
        // sandbox the delivered value is always taken.
        if (runtime.containsKey("passport_client_api_endpoint")) {
            // environment here is still the value from before this call, since the map's own
            // environment key is applied further down; e.g. a map with environment=sandbox
            // received while in production uses the non-sandbox rule for this endpoint.
            if ("sandbox".equals(environment)) {
                passportClientEndpoint = runtime.get("passport_client_api_endpoint");
            } else {
                // The override is copied into the field, so it stays there even if
                // ObterexSdk.passportClientEndpoint is later cleared, until reset or another
                // update replaces it.
                if (ObterexSdk.passportClientEndpoint != null) {
                    RuntimeConstantsUtils.passportClientEndpoint = ObterexSdk.passportClientEndpoint;
                } else {
                    RuntimeConstantsUtils.passportClientEndpoint = runtime.get("passport_client_api_endpoint");
                }
            }
        }

        // Same rules as the client endpoint, with ObterexSdk.passportServerEndpoint as the
        // override.
        if (runtime.containsKey("passport_server_api_endpoint")) {
            if ("sandbox".equals(environment)) {
                passportServerEndpoint = runtime.get("passport_server_api_endpoint");
            } else {
                if (ObterexSdk.passportServerEndpoint != null) {
                    RuntimeConstantsUtils.passportServerEndpoint = ObterexSdk.passportServerEndpoint;
                } else {
                    RuntimeConstantsUtils.passportServerEndpoint = runtime.get("passport_server_api_endpoint");
                }
            }
        }

        // Versions, environment and config_endpoint are taken as delivered with no override check;
        // a key present with a null value stores null.
        if (runtime.containsKey("passport_version")) {
            RuntimeConstantsUtils.passportVersion = runtime.get("passport_version");
        }

        if (runtime.containsKey("config_version")) {
            RuntimeConstantsUtils.configVersion = runtime.get("config_version");
        }

        // Applied after the endpoint branches, so it affects later update calls and the getters
        // but not the endpoint choice made above.
        if (runtime.containsKey("environment")) {
            RuntimeConstantsUtils.environment = runtime.get("environment");
        }

        // Only the production config endpoint is updated; in sandbox getConfigEndpoint returns
        // configEndpointDev instead.
        if (runtime.containsKey("config_endpoint")) {
            RuntimeConstantsUtils.configEndpoint = runtime.get("config_endpoint");
        }
        // The logged endpoints come from the getters, so they show resolved values after overrides
        // and the new environment, not the raw map entries.
        KGLog.i("sdk-log-core", "RuntimeConstantsUtils.update # Environment: " + environment);
        KGLog.i("sdk-log-core", "RuntimeConstantsUtils.update # FPCS API Endpoint: " + getConfigEndpoint());
        KGLog.i("sdk-log-core", "RuntimeConstantsUtils.update # Passport Client API Endpoint: " + getPassportClientEndpoint());
        KGLog.i("sdk-log-core", "RuntimeConstantsUtils.update # Passport Server API Endpoint: " + getPassportServerEndpoint());
    }

    /**
     * 获取配置 API 端点。优先级： 1、ObterexSdk配置 下发数据 2、开发环境
     *
     */
    public static String getConfigEndpoint() {
        // Priority: ObterexSdk setting, then the sandbox endpoint, then the production endpoint.
        if (ObterexSdk.configServerEndpoint != null) {
            // The ObterexSdk value wins in every environment, including sandbox.
            return ObterexSdk.configServerEndpoint;
        } else if ("sandbox".equals(environment)) {
            return configEndpointDev;
        } else {
            return configEndpoint;
        }
    }

    /**
     * 获取配置 API 版本。
     */
    public static String getConfigVersion() {
        return configVersion;
    }

    /**
     * 获取环境信息。
     */
    public static String getEnvironment() {
        return environment;
    }

    /**
     * 获取 Passport API 客户端端点。优先级： 1、SDK 设置 2、SDK 默认
     *
     * @return Passport API 客户端端点。
     */
    public static String getPassportClientEndpoint() {
        // In sandbox the value stored by update is never returned; the ObterexSdk setting or the
        // dev default is used.
        if ("sandbox".equals(getEnvironment())) {
            if (ObterexSdk.passportClientEndpoint != null) {
                return ObterexSdk.passportClientEndpoint;
            } else {
                return passportClientEndpointDev;
            }
        } else {
            // Outside sandbox the field is returned, holding either the built-in default or the
            // value stored by update.
            if (ObterexSdk.passportClientEndpoint != null) {
                return ObterexSdk.passportClientEndpoint;
            } else {
                return passportClientEndpoint;
            }
        }
    }

    /**
     * 获取 Passport API 服务器端点。优先级： 1、SDK 设置 2、SDK 默认
     */
    public static String getPassportServerEndpoint() {
        // Mirrors getPassportClientEndpoint: sandbox yields the override or the dev default,
        // otherwise the override or the field set by update.
        if ("sandbox".equals(getEnvironment())) {
            if (ObterexSdk.passportServerEndpoint != null) {
                return ObterexSdk.passportServerEndpoint;
            } else {
                return passportServerEndpointDev;
            }
        } else {
            if (ObterexSdk.passportServerEndpoint != null) {
                return ObterexSdk.passportServerEndpoint;
            } else {
                return passportServerEndpoint;
            }
        }
    }

    /**
     * 获取 Passport API 版本。
     */
    public static String getPassportVersion() {
        return passportVersion;
    }

    /**
     * 检查当前环境是否为生产环境。
     */
    public static boolean isProduction() {
        // True from the start; becomes false once update stores any other environment string, and
        // reset makes it true again.
        return "production".equals(environment);
    }

    /**
     * 获取当前系统设置的语言代码。
     */
    public static String getLanguageCode() {
        // Any code that is not a map key, including plain "zh", which is not a key, falls back to
        // "en".
        String language_code = DeviceUtils.getLanguage(Locale.getDefault());
        if (supportedLanguages.containsKey(language_code)) {
            return language_code;
        }
        return "en";
    }

    public static String getLanguageTag() {
        String language_code = DeviceUtils.getLanguage(Locale.getDefault());
        // Chinese is split by the full locale string: zh_CN or zh_SG give Simplified Chinese, any
        // other zh locale such as zh_HK gives Traditional Chinese.
        if (language_code.equals("zh")) {
            String locale_string = Locale.getDefault().toString();
            if (locale_string.equals("zh_CN") || locale_string.equals("zh_SG")) {
                language_code = "zh_CN";
            } else {
                language_code = "zh_TW";
            }
        }
        // Codes missing from the map, e.g. "vi", return "English".
        if (supportedLanguages.containsKey(language_code)) {
            return supportedLanguages.get(language_code);
        }
        return "English";
    }


    public static String getLanguageNameWithLanguageCode(String languageCode) {
        // Expects a map key as given, such as "zh_CN" rather than "zh"; null or unknown codes give
        // "English".
        if (languageCode != null && supportedLanguages.containsKey(languageCode)) {
            return supportedLanguages.get(languageCode);
        }
        return "English";
    }
}
