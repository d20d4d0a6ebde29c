/*
 * Keeps the SDK's account configuration in a lazily created shared instance and persists it to
 * shared preferences. The server JSON, its save time and the language it was fetched for are
 * stored together by saveConfig. isNeedHttpRequest reads those three values back to decide whether
 * to refetch, and getConfig or getFpConfigCache rebuild an FPConfig from the stored JSON. The
 * country calling-code list is kept under its own key and is copied into the in-memory config when
 * the config has none. isKorea and getDefaultLoginType read only the in-memory config, so they see
 * cached values only after getConfig, setConfig or isNeedHttpRequest has filled it.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {
    // Built-in country calling code list
    public static final String DEFAULT_CSC =
            "[{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"1767\",\"name\":\"Dominica\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"225\",\"name\":\"Côte d'Ivoire\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"262\",\"name\":\"Réunion\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"970\",\"name\":\"Palestine\"}]";
    /**
     * In-memory config, set directly by setConfig or loaded lazily from preferences; null until
     * either happens or when nothing has been saved.
     */
    private FPConfig fpConfig;
    private static ConfigManager instance;

    /**
     * Creates the instance on first call and returns the same object afterwards; no locking is
     * done here.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setConfig(FPConfig config) {
        this.fpConfig = config;
    }

    /**
     * Falls back to the persisted JSON only while the field is null; if nothing was saved it stays
     * null and the load is retried on the next call.
     */
    public FPConfig getConfig() {
        if (fpConfig == null) {
            fpConfig = getInstance().getFpConfigCache();
        }
        return fpConfig;
    }

    /**
     * Checks run in a fixed order: missing ApiKey or AppSecret returns false before anything else,
     * so no request is made without credentials even when the cache is empty or stale; then a
     * language change, an age check and a missing cache each return true.
     */
    public boolean isNeedHttpRequest() {
        long time = FunSPref.getLong(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, 0);
        // Defaults to an empty string, so unless the SDK language is also empty, the first run
        // always takes the language-change branch below.
        String lang = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, "");
        if (FPAccountSDK.getInstance().getFpInfo().ApiKey == null
                || FPAccountSDK.getInstance().getFpInfo().ApiKey.isEmpty()) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] base params error，not http request");
            return false;
        }
        if (FPAccountSDK.getInstance().getFpInfo().AppSecret == null
                || FPAccountSDK.getInstance().getFpInfo().AppSecret.isEmpty()) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] base params error，not http request");
            return false;
        }
        if (FPAccountSDK.getInstance().getFpInfo().ApiKey == null) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] base params error，not http request");
            return false;
        }
        // Compares the language saved with the last config against the current SDK language; for
        // example, a config saved for "en" forces a refetch once the language becomes "ko".
        if (!lang.equals(FPAccountSDK.getInstance().getFpInfo().lang)) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] lang change，need http request");
            return true;
        }
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; with the default time of 0 when nothing
        // was saved, the difference is the whole epoch time and a refetch is requested.
        if ((now - time) > 24 * 60 * 60 * 1000) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache time over，need http request");
            return true;
        }
        // Assigning the result also loads the persisted config into the field as a side effect,
        // which later calls to isKorea and getDefaultLoginType rely on.
        fpConfig = getConfig();
        if (fpConfig == null) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache is null，need http request");
            return true;
        }
        // When the config carries no calling codes, the separately stored list is parsed and
        // attached; if that list parses to an empty array the config's list is left as it was.
        if (fpConfig.cscList == null || fpConfig.cscList.size() == 0) {
            JSONArray array = FunJson.toJArray(getInstance().getFpCscList());
            if (array.length() > 0) {
                List<FPConfig.CscCountry> countries = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // optString returns an empty string for a missing key, so an entry without
                    // "csc" or "name" still becomes a country with empty fields.
                    FPConfig.CscCountry country = new FPConfig.CscCountry(object.optString("csc"), object.optString("name"));
                    countries.add(country);
                }
                fpConfig.cscList = countries;
            }
        }
        // Reached only with a fresh cache of the current language; the method returns false even
        // though it may have just filled cscList.
        FunLog.d("[ConfigManager|isNeedHttpRequest] use cache,not need http request");
        return false;
    }

    /**
     * Uses the field directly without loading the cache, so before any config is loaded it answers
     * email (102), not the server's choice.
     */
    public int getDefaultLoginType() {
        if (fpConfig != null) {
            return fpConfig.defaultLoginType;
        }
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
    }

    /**
     * Stores the raw JSON together with the current time and language; these are the values
     * isNeedHttpRequest compares against. The in-memory field is not touched here, so a caller
     * must also use setConfig for the new values to take effect before the next load.
     */
    public void saveConfig(String config) {
        FunLog.d("[ApiHelper|saveConfig] saveJson:*** {0} ***", config);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP, config);
        FunSPref.putLong(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_TIME, System.currentTimeMillis());
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_REFRESH_LANG, FPAccountSDK.getInstance().getFpInfo().lang);
    }

    /**
     * Builds a new FPConfig from the stored JSON on every call; returns null when the stored
     * string is null or empty.
     */
    public FPConfig getFpConfigCache() {
        String history = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CONFIG_SP);
        if (TextUtils.isEmpty(history)) {
            return null;
        }
        FunLog.i("[CnAccountInternal|getFpConfig] history:[{0}]", history);
        JSONObject obj = FunJson.toJObject(history);
        FPConfig fpConfig = new FPConfig();
        fpConfig.parseFromResponseBodyData(obj);
        return fpConfig;
    }

    /**
     * Overwrites the stored calling-code list that isNeedHttpRequest falls back to when the config
     * has none.
     */
    public void saveCscList(String config) {
        FunLog.d("[ApiHelper|saveCscList] saveJson:*** {0} ***", config);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, config);
    }

    /**
     * Returns an empty string when no list has been saved.
     */
    public String getFpCscList() {
        return FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.CSC_COUNTRY_SP, "");
    }

    /**
     * Value comes from a boolean resource looked up by name, not from the server config.
     */
    public boolean isCnBanShu() {
        return FunResUtil.getBool("com_obterex_user_center_banshu");
    }

    /**
     * True only when the game area is GLOBAL and either the SDK language is "ko" or the loaded
     * config's location country is "KR", both compared ignoring case; a non-GLOBAL area always
     * gives false.
     */
    public boolean isKorea() {
        try {
            if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.GLOBAL) {
                if ("ko".equalsIgnoreCase(FPAccountSDK.getInstance().getFpInfo().lang)) {
                    return true;
                }
                if (fpConfig != null
                        && fpConfig.location != null
                        && "KR".equalsIgnoreCase(fpConfig.location.country)) {
                    return true;
                }
            }
        } catch (Throwable th) {
            Log.w("F+Sdk", "ConfigManager.isKorea error", th);
        }
        return false;
    }
}
