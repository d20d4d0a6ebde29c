/*
 * Holds the login and account settings read from a server response body, together with a built-in
 * table of country calling codes. A caller creates an FPConfig and calls parseFromResponseBodyData
 * with the body's data object. That call fills the scalar fields, appends to the two type lists
 * and passes the two agreement strings to FunSPref.putStr. It returns the same instance so it can
 * be chained. getCscList does not depend on parsing: the parser never writes cscList, so the first
 * call fills it from the embedded JSON table and later calls return that same list.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are public and mutable. The list fields and location start as empty objects rather
 * than null, so callers can iterate or read them before any parse has run.
 */
public class FPConfig {

    /**
     * Read from default_login_type. It is 0 when the key is missing or its value can't be read as
     * a number, because optInt falls back to 0.
     */
    public int defaultLoginType;
    /**
     * Read from default_mobile_csc and mobile_csc_country_list_url. When the key is absent,
     * optString returns the empty string rather than null.
     */
    public String defaultMobileCsc, mobileCscUrl;
    /**
     * Each is copied from a key of the same name: icon, privacy_agreement, user_agreement and
     * tips_url. Each becomes an empty string when its key is absent.
     */
    public String icon, privacyAgreement, userAgreement, tipsUrl;
    /**
     * Set only when quick_login_config is a JSON object. Otherwise it keeps its previous value,
     * which is false on a new instance.
     */
    public boolean enableQuickLogin;
    /**
     * Filled in response order from login_support_type_list. The parser appends and never clears,
     * so parsing twice into one instance repeats the entries.
     */
    public List<Integer> loginSupportTypeList = new ArrayList<>();
    /**
     * Read from switch_passport_need_choose_role; false when the key is missing.
     */
    public boolean switchPassportNeedChooseRole;
    /**
     * Stays empty until getCscList fills it; the parser never touches it.
     */
    public List<CscCountry> cscList = new ArrayList<>();
    /**
     * Filled like loginSupportTypeList but from bind_support_type_list. It is also appended to,
     * not cleared, on each parse.
     */
    public List<Integer> bindSupportTypeList = new ArrayList<>();
    /**
     * Never replaced. The parser only overwrites its two fields, and only when the response
     * carries a location object.
     */
    public Location location = new Location();

    /**
     * Reads every field except cscList from bodyData and returns this, so it can follow new
     * FPConfig() directly. Missing keys fall back to the opt defaults (0, false or empty string)
     * instead of failing the parse.
     */
    public FPConfig parseFromResponseBodyData(JSONObject bodyData) {
        defaultLoginType = bodyData.optInt("default_login_type");
        defaultMobileCsc = bodyData.optString("default_mobile_csc");
        switchPassportNeedChooseRole = bodyData.optBoolean("switch_passport_need_choose_role");
        mobileCscUrl = bodyData.optString("mobile_csc_country_list_url");
        icon = bodyData.optString("icon");
        privacyAgreement = bodyData.optString("privacy_agreement");
        userAgreement = bodyData.optString("user_agreement");
        tipsUrl = bodyData.optString("tips_url");
        // The agreement strings go to FunSPref.putStr under the keys privacy_agreement and
        // user_agreement, using the activity from FunSdk.getActivity(). This happens on every
        // parse, even when both values are empty strings.
        FunSPref.putStr(FunSdk.getActivity(), "privacy_agreement", privacyAgreement);
        FunSPref.putStr(FunSdk.getActivity(), "user_agreement", userAgreement);
        // When quick_login_config is absent or isn't an object, optJSONObject yields null and
        // enableQuickLogin is left unchanged.
        JSONObject quickLoginConfig = bodyData.optJSONObject("quick_login_config");
        if (quickLoginConfig != null) {
            enableQuickLogin = quickLoginConfig.optBoolean("enable_quick_login");
        }


        // Each element goes through optInt, so an element that isn't a number is added as 0 rather
        // than skipped. For example, [1, "x", 3] adds 1, 0 and 3.
        JSONArray jArray = FunJson.optJArray(bodyData, "login_support_type_list");
        for (int i = 0; i < jArray.length(); i++) {
            loginSupportTypeList.add(jArray.optInt(i));
        }

        // Same conversion for the bind types: non-numeric elements become 0, and the results are
        // appended after any existing entries.
        JSONArray jbArray = FunJson.optJArray(bodyData, "bind_support_type_list");
        for (int i = 0; i < jbArray.length(); i++) {
            bindSupportTypeList.add(jbArray.optInt(i));
        }

        // The location block is read with the FunJson helpers. When it is absent, continent and
        // country keep their earlier values, which are null on a fresh instance.
        JSONObject jo = FunJson.optJObject(bodyData, "location");
        if (jo != null) {
            location.continent = FunJson.optString(jo, "continent");
            location.country = FunJson.optString(jo, "country");
        }

        // Returning this lets the caller write new FPConfig().parseFromResponseBodyData(data) in
        // one expression.
        return this;
    }

    /**
     * Holder for the continent and country strings from the response's location object. Both stay
     * null until a response that contains location is parsed.
     */
    public static class Location {
        public String continent;
        public String country;
    }

    /**
     * Builds the country list lazily. If cscList is null or empty, it is replaced by a new list
     * filled from the embedded JSON; otherwise the existing list is returned unchanged. The caller
     * receives the field itself, not a copy, so anything it adds or removes is seen by later
     * calls.
     */
    public List<CscCountry> getCscList() {
        List<CscCountry> oldList = cscList;
        // An empty list is treated like null. A list emptied by a caller, or left empty because
        // the parse below failed, is rebuilt on the next call.
        if (oldList == null || oldList.size() == 0) {
            // A fresh list is assigned before filling, so the list previously held in cscList
            // (oldList) is not modified.
            cscList = new ArrayList<>();
            // Each entry pairs a calling-code string (csc) with a display name. Codes are not
            // unique: "1" appears for both Canada and United States, and "7" for both Kazakhstan
            // and Russia, so a lookup by code can match more than one entry. Entries keep the
            // order written here, which is not sorted by code.
            String countryListStr = "[{\"csc\":\"244\",\"name\":\"Angola\"}," +
                    "{\"csc\":\"93\",\"name\":\"Afghanistan\"}," +
                    "{\"csc\":\"355\",\"name\":\"Albania\"}," +
                    "{\"csc\":\"213\",\"name\":\"Algeria\"}," +
                    "{\"csc\":\"376\",\"name\":\"Andorra\"}," +
                    "{\"csc\":\"1264\",\"name\":\"Anguilla\"}," +
                    "{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"}," +
                    "{\"csc\":\"54\",\"name\":\"Argentina\"}," +
                    "{\"csc\":\"374\",\"name\":\"Armenia\"}," +
                    "{\"csc\":\"61\",\"name\":\"Australia\"}," +
                    "{\"csc\":\"43\",\"name\":\"Austria\"}," +
                    "{\"csc\":\"994\",\"name\":\"Azerbaijan\"}," +
                    "{\"csc\":\"1242\",\"name\":\"The Bahamas\"}," +
                    "{\"csc\":\"973\",\"name\":\"Bahrain\"}," +
                    "{\"csc\":\"880\",\"name\":\"Bangladesh\"}," +
                    "{\"csc\":\"1246\",\"name\":\"Barbados\"}," +
                    "{\"csc\":\"375\",\"name\":\"Belarus\"}," +
                    "{\"csc\":\"32\",\"name\":\"Belgium\"}," +
                    "{\"csc\":\"501\",\"name\":\"Belize\"}," +
                    "{\"csc\":\"229\",\"name\":\"Benin\"}," +
                    "{\"csc\":\"1441\",\"name\":\"Bermuda\"}," +
                    "{\"csc\":\"591\",\"name\":\"Bolivia\"}," +
                    "{\"csc\":\"267\",\"name\":\"Botswana\"}," +
                    "{\"csc\":\"55\",\"name\":\"Brazil\"}," +
                    "{\"csc\":\"673\",\"name\":\"Brunei\"}," +
                    "{\"csc\":\"359\",\"name\":\"Bulgaria\"}," +
                    "{\"csc\":\"226\",\"name\":\"Burkina Faso\"}," +
                    "{\"csc\":\"95\",\"name\":\"Myanmar\"}," +
                    "{\"csc\":\"257\",\"name\":\"Burundi\"}," +
                    "{\"csc\":\"237\",\"name\":\"Cameroon\"}," +
                    "{\"csc\":\"1\",\"name\":\"Canada\"}," +
                    "{\"csc\":\"1345\",\"name\":\"Cayman Islands\"}," +
                    "{\"csc\":\"236\",\"name\":\"Central African Republic\"}," +
                    "{\"csc\":\"235\",\"name\":\"Chad\"}," +
                    "{\"csc\":\"56\",\"name\":\"Chile\"}," +
                    "{\"csc\":\"86\",\"name\":\"China\"}," +
                    "{\"csc\":\"57\",\"name\":\"Colombia\"}," +
                    "{\"csc\":\"243\",\"name\":\"the DRC\"}," +
                    "{\"csc\":\"682\",\"name\":\"Cook Islands\"}," +
                    "{\"csc\":\"506\",\"name\":\"Costa Rica\"}," +
                    "{\"csc\":\"53\",\"name\":\"Cuba\"}," +
                    "{\"csc\":\"357\",\"name\":\"Cyprus\"}," +
                    "{\"csc\":\"420\",\"name\":\"Czech Republic\"}," +
                    "{\"csc\":\"45\",\"name\":\"Denmark\"}," +
                    "{\"csc\":\"253\",\"name\":\"Djibouti\"}," +
                    "{\"csc\":\"1767\",\"name\":\"Dominica\"}," +
                    "{\"csc\":\"593\",\"name\":\"Ecuador\"}," +
                    "{\"csc\":\"20\",\"name\":\"Egypt\"}," +
                    "{\"csc\":\"503\",\"name\":\"El Salvador\"}," +
                    "{\"csc\":\"372\",\"name\":\"Estonia\"}," +
                    "{\"csc\":\"251\",\"name\":\"Ethiopia\"}," +
                    "{\"csc\":\"679\",\"name\":\"Fiji\"}," +
                    "{\"csc\":\"358\",\"name\":\"Finland\"}," +
                    "{\"csc\":\"33\",\"name\":\"France\"}," +
                    "{\"csc\":\"594\",\"name\":\"French Guiana\"}," +
                    "{\"csc\":\"241\",\"name\":\"Gabon\"}," +
                    "{\"csc\":\"220\",\"name\":\"The Gambia\"}," +
                    "{\"csc\":\"995\",\"name\":\"Georgia\"}," +
                    "{\"csc\":\"49\",\"name\":\"Germany\"}," +
                    "{\"csc\":\"233\",\"name\":\"Ghana\"}," +
                    "{\"csc\":\"350\",\"name\":\"Gibraltar\"}," +
                    "{\"csc\":\"30\",\"name\":\"Greece\"}," +
                    "{\"csc\":\"1473\",\"name\":\"Grenada\"}," +
                    "{\"csc\":\"1671\",\"name\":\"Guam\"}," +
                    "{\"csc\":\"502\",\"name\":\"Guatemala\"}," +
                    "{\"csc\":\"224\",\"name\":\"Guinea\"}," +
                    "{\"csc\":\"592\",\"name\":\"Guyana\"}," +
                    "{\"csc\":\"509\",\"name\":\"Haiti\"}," +
                    "{\"csc\":\"504\",\"name\":\"Honduras\"}," +
                    "{\"csc\":\"852\",\"name\":\"Hong Kong\"}," +
                    "{\"csc\":\"36\",\"name\":\"Hungary\"}," +
                    "{\"csc\":\"354\",\"name\":\"Iceland\"}," +
                    "{\"csc\":\"91\",\"name\":\"India\"}," +
                    "{\"csc\":\"62\",\"name\":\"Indonesia\"}," +
                    "{\"csc\":\"98\",\"name\":\"Iran\"}," +
                    "{\"csc\":\"964\",\"name\":\"Iraq\"}," +
                    "{\"csc\":\"353\",\"name\":\"Ireland\"}," +
                    "{\"csc\":\"972\",\"name\":\"Israel\"}," +
                    "{\"csc\":\"39\",\"name\":\"Italy\"}," +
                    "{\"csc\":\"225\",\"name\":\"C\u00f4te d'Ivoire\"}," +
                    "{\"csc\":\"1876\",\"name\":\"Jamaica\"}," +
                    "{\"csc\":\"81\",\"name\":\"Japan\"}," +
                    "{\"csc\":\"962\",\"name\":\"Jordan\"}," +
                    "{\"csc\":\"855\",\"name\":\"Cambodia\"}," +
                    "{\"csc\":\"7\",\"name\":\"Kazakhstan\"}," +
                    "{\"csc\":\"254\",\"name\":\"Kenya\"}," +
                    "{\"csc\":\"82\",\"name\":\"South Korea\"}," +
                    "{\"csc\":\"965\",\"name\":\"Kuwait\"}," +
                    "{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"}," +
                    "{\"csc\":\"856\",\"name\":\"Laos\"}," +
                    "{\"csc\":\"371\",\"name\":\"Latvia\"}," +
                    "{\"csc\":\"961\",\"name\":\"Lebanon\"}," +
                    "{\"csc\":\"266\",\"name\":\"Lesotho\"}," +
                    "{\"csc\":\"231\",\"name\":\"Liberia\"}," +
                    "{\"csc\":\"218\",\"name\":\"Libya\"}," +
                    "{\"csc\":\"423\",\"name\":\"Liechtenstein\"}," +
                    "{\"csc\":\"370\",\"name\":\"Lithuania\"}," +
                    "{\"csc\":\"352\",\"name\":\"Luxembourg\"}," +
                    "{\"csc\":\"853\",\"name\":\"Macao\"}," +
                    "{\"csc\":\"261\",\"name\":\"Madagascar\"}," +
                    "{\"csc\":\"265\",\"name\":\"Malawi\"}," +
                    "{\"csc\":\"60\",\"name\":\"Malaysia\"}," +
                    "{\"csc\":\"960\",\"name\":\"Maldives\"}," +
                    "{\"csc\":\"223\",\"name\":\"Mali\"}," +
                    "{\"csc\":\"356\",\"name\":\"Malta\"}," +
                    "{\"csc\":\"1670\",\"name\":\"Mariana Islands\"}," +
                    "{\"csc\":\"596\",\"name\":\"Martinique\"}," +
                    "{\"csc\":\"230\",\"name\":\"Mauritius\"}," +
                    "{\"csc\":\"52\",\"name\":\"Mexico\"}," +
                    "{\"csc\":\"373\",\"name\":\"Moldova\"}," +
                    "{\"csc\":\"377\",\"name\":\"Monaco\"}," +
                    "{\"csc\":\"976\",\"name\":\"Mongolia\"}," +
                    "{\"csc\":\"1664\",\"name\":\"Montserrat\"}," +
                    "{\"csc\":\"212\",\"name\":\"Morocco\"}," +
                    "{\"csc\":\"258\",\"name\":\"Mozambique\"}," +
                    "{\"csc\":\"264\",\"name\":\"Namibia\"}," +
                    "{\"csc\":\"674\",\"name\":\"Nauru\"}," +
                    "{\"csc\":\"977\",\"name\":\"Nepal\"}," +
                    "{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"}," +
                    "{\"csc\":\"31\",\"name\":\"Netherlands\"}," +
                    "{\"csc\":\"64\",\"name\":\"New Zealand\"}," +
                    "{\"csc\":\"505\",\"name\":\"Nicaragua\"}," +
                    "{\"csc\":\"227\",\"name\":\"Niger\"}," +
                    "{\"csc\":\"234\",\"name\":\"Nigeria\"}," +
                    "{\"csc\":\"850\",\"name\":\"North Korea\"}," +
                    "{\"csc\":\"47\",\"name\":\"Norway\"}," +
                    "{\"csc\":\"968\",\"name\":\"Oman\"}," +
                    "{\"csc\":\"92\",\"name\":\"Pakistan\"}," +
                    "{\"csc\":\"507\",\"name\":\"Panama\"}," +
                    "{\"csc\":\"675\",\"name\":\"Papua New Guinea\"}," +
                    "{\"csc\":\"595\",\"name\":\"Paraguay\"}," +
                    "{\"csc\":\"51\",\"name\":\"Peru\"}," +
                    "{\"csc\":\"63\",\"name\":\"Philippines\"}," +
                    "{\"csc\":\"48\",\"name\":\"Poland\"}," +
                    "{\"csc\":\"689\",\"name\":\"French Polynesia\"}," +
                    "{\"csc\":\"351\",\"name\":\"Portugal\"}," +
                    "{\"csc\":\"1787\",\"name\":\"Puerto Rico\"}," +
                    "{\"csc\":\"974\",\"name\":\"Qatar\"}," +
                    "{\"csc\":\"262\",\"name\":\"R\u00e9union\"}," +
                    "{\"csc\":\"40\",\"name\":\"Romania\"}," +
                    "{\"csc\":\"7\",\"name\":\"Russia\"}," +
                    "{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"}," +
                    "{\"csc\":\"684\",\"name\":\"American Samoa\"}," +
                    "{\"csc\":\"685\",\"name\":\"Samoa\"}," +
                    "{\"csc\":\"378\",\"name\":\"San Marino\"}," +
                    "{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"}," +
                    "{\"csc\":\"966\",\"name\":\"Saudi Arabia\"}," +
                    "{\"csc\":\"221\",\"name\":\"Senegal\"}," +
                    "{\"csc\":\"248\",\"name\":\"Seychelles\"}," +
                    "{\"csc\":\"232\",\"name\":\"Sierra Leone\"}," +
                    "{\"csc\":\"65\",\"name\":\"Singapore\"}," +
                    "{\"csc\":\"421\",\"name\":\"Slovakia\"}," +
                    "{\"csc\":\"386\",\"name\":\"Slovenia\"}," +
                    "{\"csc\":\"677\",\"name\":\"Solomon Islands\"}," +
                    "{\"csc\":\"252\",\"name\":\"Somalia\"}," +
                    "{\"csc\":\"27\",\"name\":\"South Africa\"}," +
                    "{\"csc\":\"34\",\"name\":\"Spain\"}," +
                    "{\"csc\":\"94\",\"name\":\"Sri Lanka\"}," +
                    "{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"}," +
                    "{\"csc\":\"249\",\"name\":\"Sudan\"}," +
                    "{\"csc\":\"597\",\"name\":\"Suriname\"}," +
                    "{\"csc\":\"268\",\"name\":\"Eswatini\"}," +
                    "{\"csc\":\"46\",\"name\":\"Sweden\"}," +
                    "{\"csc\":\"41\",\"name\":\"Switzerland\"}," +
                    "{\"csc\":\"963\",\"name\":\"Syria\"}," +
                    "{\"csc\":\"886\",\"name\":\"Taiwan\"}," +
                    "{\"csc\":\"992\",\"name\":\"Tajikistan\"}," +
                    "{\"csc\":\"255\",\"name\":\"Tanzania\"}," +
                    "{\"csc\":\"66\",\"name\":\"Thailand\"}," +
                    "{\"csc\":\"228\",\"name\":\"Togo\"}," +
                    "{\"csc\":\"676\",\"name\":\"Tonga\"}," +
                    "{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"}," +
                    "{\"csc\":\"216\",\"name\":\"Tunisia\"}," +
                    "{\"csc\":\"90\",\"name\":\"Turkey\"}," +
                    "{\"csc\":\"993\",\"name\":\"Turkmenistan\"}," +
                    "{\"csc\":\"256\",\"name\":\"Uganda\"}," +
                    "{\"csc\":\"380\",\"name\":\"Ukraine\"}," +
                    "{\"csc\":\"971\",\"name\":\"United Arab Emirates\"}," +
                    "{\"csc\":\"44\",\"name\":\"United Kingdom\"}," +
                    "{\"csc\":\"1\",\"name\":\"United States\"}," +
                    "{\"csc\":\"598\",\"name\":\"Uruguay\"}," +
                    "{\"csc\":\"998\",\"name\":\"Uzbekistan\"}," +
                    "{\"csc\":\"58\",\"name\":\"Venezuela\"}," +
                    "{\"csc\":\"84\",\"name\":\"Vietnam\"}," +
                    "{\"csc\":\"967\",\"name\":\"Yemen\"}," +
                    "{\"csc\":\"263\",\"name\":\"Zimbabwe\"}," +
                    "{\"csc\":\"260\",\"name\":\"Zambia\"}," +
                    "{\"csc\":\"970\",\"name\":\"Palestine\"}]";
            // Any failure while parsing is caught and printed. The method still returns cscList,
            // which may hold only the entries added before the failure.
            try {
                JSONArray jsonArray = FunJson.toJArray(countryListStr);
                // An empty array adds nothing and leaves the list empty, so the next call builds
                // it again.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is expected to be an object with csc and name. If an
                        // element isn't an object, jo is null, the constructor call below throws,
                        // and the catch ends the loop, keeping the entries added so far.
                        JSONObject jo = jsonArray.optJSONObject(i);
                        // Both values are read with optString, so an object that lacks csc or name
                        // yields an entry with an empty string in that slot.
                        cscList.add(new CscCountry(
                                jo.optString("csc"),
                                jo.optString("name")));
                    }
                }
            } catch (Throwable e) {
                // The exception is only printed, not rethrown, so callers can't tell a partial
                // list from a complete one except by its size.
                e.printStackTrace();
            }
        }
        // Returns the live field, which is shared by every caller of this method.
        return cscList;
    }

    /**
     * Pairs a calling code with a country name. The constructor stores both exactly as given, with
     * no checks or normalising.
     */
    public static class CscCountry {
        public String csc;
        public String name;

        public CscCountry(String csc, String name) {
            this.csc = csc;
            this.name = name;
        }
    }

}
