/*
 * Lists the login account types the SDK knows, each tied to a Group whose api string it returns
 * and to a platform code, "fp" for the non-social types and a short code such as "fb" for social
 * ones. Types are parsed from text with fromString and converted to and from a fixed integer table
 * with fromIntType and toIntType, which use the same table layout.
 */
package com.obterex.sdk.account;

import com.lorlabex.tools.KGLog;

import java.util.Arrays;

public enum ObterexAccountType {

    // Group - Express / Email / Mobile
    Express(Group.Express), Email(Group.Email), Mobile(Group.Mobile),
    // Group - Social
    Facebook(Group.Social, "fb"), VK(Group.Social, "vk"), WeChat(Group.Social, "wx"), GooglePlus(Group.Social, "gp"), LorlaBex(Group.Social, "kg"),
    Twitter(Group.Social, "twitter"), HW(Group.Social, "hw"), MG(Group.Social, "mg"), GoogleGames(Group.Social, "pgs");

    /**
     * Each Group carries the api name that getApi returns for every type in the group.
     */
    public enum Group {
        Express("express_signin"),
        Email("signin"),
        Mobile("todo"),
        Social("login_with_sns");

        private final String api;

        Group(String api) {
            this.api = api;
        }
    }

    private final Group group;
    private final String platform;

    ObterexAccountType(Group group) {
        this.group = group;
        this.platform = "fp";
    }

    ObterexAccountType(Group group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    public Group getGroup() {
        return group;
    }

    public String getApi() {
        return group.api;
    }

    /**
     * Returns the constant's name, e.g. "Facebook" or "GoogleGames", only for the Social group;
     * other types give null.
     */
    public String getSocialType() {
        if (group.equals(Group.Social)) {
            return this.name();
        }
        return null;
    }

    public String getSocialPlatform() {
        return this.platform;
    }

    public static ObterexAccountType fromString(String type) {
        if (type == null) {
            KGLog.w("sdk-log-account", "ObterexAccountType.fromString: name = null");
            return null;
        }

        // Matching is case-insensitive and accepts both the long name and the platform code, so
        // "FB" and "Facebook" both give Facebook; anything unlisted yields null.
        type = type.toLowerCase();
        switch (type) {
            // Express
            case "express":
                return Express;
            case "email":
                return Email;
            case "mobile":
                return Mobile;
            // Social
            case "facebook":
            case "fb":
                return ObterexAccountType.Facebook;
            case "vk":
                return ObterexAccountType.VK;
            case "wechat":
            case "wx":
                return ObterexAccountType.WeChat;
            case "googleplus":
            case "gp":
                return ObterexAccountType.GooglePlus;
            case "lorlabex":
            case "kg":
                return LorlaBex;
            case "twitter":
                return ObterexAccountType.Twitter;
            case "hw":
                return ObterexAccountType.HW;
            case "mg":
                return ObterexAccountType.MG;
            case "googlegames":
            case "pgs":
                return ObterexAccountType.GoogleGames;
            default:
                return null;
        }
    }

    public static ObterexAccountType fromIntType(int type) {
        // The array index is the integer type: 0 Express, 1 Email, 2 Facebook, 7 LorlaBex, 11
        // Twitter, 15 GoogleGames; null slots map to null, and Mobile has no slot.
        ObterexAccountType[] accountTypes = {
                Express,
                Email,
                Facebook,
                VK,
                WeChat,
                GooglePlus,
                null,
                LorlaBex,
                null,
                null,
                null,
                Twitter,
                null,
                HW,
                MG,
                GoogleGames};

        // Any value from 16 up falls back to Express; a negative value is outside the array and
        // throws.
        if (type >= accountTypes.length) {
            return Express;
        }

        return accountTypes[type];
    }

    public static int toIntType(ObterexAccountType type) {
        // This table must stay identical to the one in fromIntType, since this method is its
        // inverse.
        ObterexAccountType[] accountTypes = {
                Express,
                Email,
                Facebook,
                VK,
                WeChat,
                GooglePlus,
                null,
                LorlaBex,
                null,
                null,
                null,
                Twitter,
                null,
                HW,
                MG,
                GoogleGames};

        // indexOf gives -1 for Mobile, which has no slot, and 6, the first null slot, for a null
        // argument; e.g. Twitter gives 11.
        return Arrays.asList(accountTypes).indexOf(type);
    }
}
