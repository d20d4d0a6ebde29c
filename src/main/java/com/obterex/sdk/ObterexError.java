/*
 * Lists SDK errors as constants, each with an integer code and a default English message. fromCode
 * maps a code back to its constant. getLocalizedErrorMsg builds a string-resource name from the
 * code and reads it through the current activity. toJsonString bundles the code, both messages and
 * any extras. Each enum constant is one shared instance, so setExtra and setData change state that
 * every later user of that constant sees, including later toJsonString calls.
 */
package com.obterex.sdk;

import android.app.Activity;

import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is an enum of all SDK errors, in order to make each error more explicit
 */
public enum ObterexError {

    // Internal SDK errors
    ErrorNone(0, "No error" ),
    /**
     * Codes below 1000 gain a leading zero in their resource name; for example, SdkNotInstall
     * looks up fp__error_0100.
     */
    SdkNotInstall(100, "SDK install failed" ),
    FailedToConnectToConfigServer(101, "Failed to connect to config server" ),
    InvalidConfigRequestData(102, "Config server request data failed" ),
    FailedToParseConfig(103, "Parse config failed" ),
    InvalidConfigData(104, "Invalid game config" ),
    ReflectionError(105, "Reflection error" ),
    NoLocalConfigFound(106, "No local configuration found" ),

    // Obterex general errors 1101~1199
    WrongSignature( 1101, "Signature incorrect" ),
    FailedCreateID( 1102, "Failed to create ObteRex ID, please try again later" ),
    WrongGameID( 1103, "Incorrect game ID" ),
    WrongEmail( 1104, "Invalid email" ),
    WrongPassword( 1105, "Incorrect password" ),
    WrongGUID( 1106, "Invalid GUID" ),
    EmailExisted( 1107, "Email has already been used" ),
    FailedCreateAccount( 1108, "Failed to create account" ),
    AccountBound( 1109, "This account has already been bound" ),
    EmailNotFound( 1110, "Unable to find email" ),
    LoginFailed( 1111, "Login failed" ),
    PasswordLength( 1112, "Password length error" ),
    FailedResetPassword( 1113, "Reset password failed" ),
    WrongResetPasswordToken( 1114, "Reset password failed due to invalid token" ),
    EmptyResetPasswordToken( 1115, "Reset password failed due to empty token" ),
    PasswordNotChanged( 1116, "New password is similar to old one" ),
    FailedChangePassword( 1117, "Change password failed" ),
    FailedAccountNotFound( 1118, "Account not found" ),
    FailedResetPasswordEmail( 1119, "Couldn't send password reset email to your email address" ),
    FailedWrongGameSetting( 1120, "Invalid game settings" ),
    FailedResetPasswordTemp( 1121, "You have reset your password too many times, please try again later" ),
    EmptyFPID( 1122, "Empty FPID" ),
    WrongPlatformId( 1123, "Incorrect platform ID" ),
    FailedToBindWithSocialID( 1124, "Bind with Social ID failed" ),
    ReachLoginLimit( 1125, "Login limit exceeded" ),
    EmailTooLong( 1126, "Email too long" ),
    /**
     * Sits after 1126 in declaration order. fromCode checks every constant, so order only matters
     * where codes repeat.
     */
    ERROR_MULTI_FPID_FOUND( 1155, "platform Id hava multi fpid!" ),

    // Obterex account errors
    AccountCanceled( 990001, "Account is in cooling off period" ),

    // session errors
    EmptySession( 1127, "Session is empty" ),
    SessionNotFound( 1128, "Session not found" ),
    SessionExpired( 1129, "Session expired" ),
    SessionAppMismatch( 1130, "Session and current game ID mismatch" ),

    // mobile number and platform errors
    BadPlatformToken( 1131, "Platform token error" ),
    BadPlatformType( 1132, "Platform type error" ),
    InvalidPlatformToken( 1133, "Platform token invalid" ),
    PlatformIdFpidMismatch( 1134, "Platform ID and Obterex ID do not match" ),
    PlatformInfoNotFound( 1135, "Platform information is not found" ),
    BadMobileCountryCode( 1136, "Mobile country code is invalid" ),
    BadMobileNumber( 1137, "Mobile number is invalid" ),
    MobileExist( 1138, "This mobile number has been taken" ),
    MobileNotFound( 1139, "This mobile number does not exist" ),
    FailedGenerateConfirmCode( 1140, "Failed to generate confirmation code" ),
    BadConfirmCode( 1141, "Confirmation code is invalid" ),
    MobileNotConfirmed( 1142, "This mobile number has not been confirmed" ),
    FailedResetPasswordMobile( 1143, "Failed to reset password for this mobile number" ),

    InvalidSession(1150, "InvalidSession"),                      //这个错误是指 session过期或者session失效
    /**
     * getLocalizedErrorMsg reads the fp__error_1204 resource for this constant, not one named
     * after 1151.
     */
    InvalidParameters( 1151, "InvalidParameters" ),              //这个错误是指的 登录时账号密码错误
    /**
     * Localized through the fp__error_1128 resource rather than its own code.
     */
    InvalidAuthToken( 1152, "InvalidAthToken"),
    RepeatBind( 1153, "RepeatBind"),
    KGAccountOverflow(1154, "KGAccountOverflow"),


    // Unknown Account type error
    UnknownAccountType( 1200, "Account type unknown" ),

    // Account related errors 12XX
    UserNotLoggedIn( 1201, "User not logged in" ),
    UserAlreadyLoggedIn( 1202, "User already logged in" ),
    LoginInProgress( 1203, "Another login currently in progress" ),
    WrongLoginParams( 1204, "Login parameters invalid" ),
    FailedLoginAccount( 1205, "Login failed" ),
    AccountBoundToOther( 1206, "Bind account failed" ),
    FailedToConnectToAccountServer( 1207, "Connect to account server failed" ),
    FailedToParseAccountResponse( 1208, "Failed to parse account response data" ),
    UserCanceledAction( 1209, "UserCanceledAction" ),

    //创号相关错误码范围 99XXXX
    CreateNewAccountError(990100, "Connect to account server failed"),

    // Wechat errors 20XX
	WechatClientIssue( 2000, "WeChat: Client error" ),
	WechatUserCancel(2001, "WeChat: User cancelled action" ),
	WechatLoginFailed(2002, "WeChat: User login failed" ),
	WechatDiffId(2003, "WeChat: Inconsistent WeChat accounts" ),
	WechatNotInWhiteList(2004, "WeChat: Not in White List" ),
	WechatAccountBoundToOther(2005, "WeChat: Obterex ID is already bound to another account" ),
	WechatGetUserDataFailed(2006, "WeChat: Failed to get user data" ),
	WechatException(2007, "WeChat: Undefined exception" ),
	WechatGetFriendsDataFailed(2008, "WeChat: Get friends data failed"),


    // Facebook errors 21XX
    FacebookNotLoggedIn( 2100, "Facebook: User not logged in" ),
    FacebookLoginFailed(2101, "Facebook: User login failed" ),
    FacebookGetUserDataFailed(2102, "Facebook: Failed to get user data" ),
    FacebookSendRequestError(2103, "Facebook: Failed to send game invite" ),
    FacebookUserCanceledAction(2104, "Facebook: User cancelled action" ) ,
    FacebookException(2105, "Facebook: User cancelled action" ) ,
    FacebookAccountBoundToOther(2106, "Facebook: ObteRex ID is already bound to another account" ),
    FacebookGetFriendsDataFailed(2107, "Facebook: Get friends data failed" ),
    FacebookNeedUserFriendsPermission(2108, "Facebook: Friends permission required"),


    // Vk errors 22XX 
    VkNotLoggedIn(2200, "VK: User not logged in"),
    VkLoginFailed(2201, "VK: User login failed"),
    VkCaptchaError(2202, "VK: Captcha error"),
    VkAccessDenied(2203, "VK: Access denied"),
    VkAcceptUserTokenFailed(2204, "VK: Accept user token failed"),
    VkReceiveNewTokenFailed(2205, "VK: Get user token failed"),
    VkRenewTokenFailed(2206, "VK: Token renew failed"),
    VkException(2207, "VK: Undefined exception"),
    VkUserCanceledAction(2208, "VK: User cancelled action"),
    VkGetUserDataFailed( 2209, "VK: Failed to get user data" ),
    VkAccountBoundToOther(2210, "VK: Account is already bound to another account" ),
    VkGetFriendsDataFailed(2211, "VK: Get friends data failed"),
   

    // GooglePlus errors 23XX
    GooglePlusCurrentPersonIsNull(2300, "Google Plus: Get current user data failed"),
    GooglePlusGetAccessTokenFailed(2301, "Google Plus: Get user token failed"),
    GooglePlusConnectionFailed(2302, "Google Plus: Connection failed"),
    GooglePlusAccountBoundToOther(2303, "Google Plus: Account is already bound to another account"),


    // LorlaBex errors 24XX
    LorlaBexAuthFailed( 2400, "LorlaBex: Auth failed" ),
    LorlaBexLoginFailed( 2401, "LorlaBex: Login failed" ),

    // Twitter errors 25XX
    TwitterGetUserDataFailed(2500, "Twitter: Failed to get user data" ),
    TwitterUserCanceledAction(2501, "Twitter: User cancelled action" ),
    TwitterAccountBoundToOther(2502, "Twitter: Account is already bound to another account" ),


    // Huawei errors 26XX
    HuaweiNotFountFM(2600, "Huawei: Failed to get user data" ),
    HuaweiUserCanceled(2601, "Huawei: User cancelled" ),
    HuaweiAccountBoundToOther(2602, "Huawei: Account is already bound to another account" ),


    // IAP errors 30XX
    FailedToConnectPaymentServer(3000, "Connection to payment server failed" ),
    InvalidPaymentRequestData(3001, "Payment request data invalid" ),
    FailedToParsePaymentResponse(3002, "Failed to parse payment response data" ),
    UnsuccessfulPaymentResponsedata(3003, "Payment server response invalid" ),
    /**
     * These two sit outside the 30XX range and share the 3003 message text, so only the constant
     * or the code tells them apart.
     */
    PaymentCancel(50001,  "Payment server response invalid" ),
    PaymentFail( 50002, "Payment server response invalid" ),


    // Get Local packages errors
    NonSuccessGetLocalPackagesResponse(3900, "Non-successful get_local_pacakges response"),
    ErrorParsingGetLocalPackagesResponse(3901, "Error parsing get_local_pacakges response"),
    ErrorSendingGetLocalPackagesRequest(3902, "Error sending get_local_pacakges request"),


    // Google IAP errors 31XX
    InitGoogleIabFailed(3100, "Google Iab: Initialization error" ),
    GoogleIabFailedToBuy(3101, "Google Iab: Purchase failed" ),
    GoogleAccountNotConfigured(3102, "Google Iab: Google account not configured" ),
    GoogleIabFailedToConsume( 3103, "Google Iab: Unable to complete purchase" ),
    GoogleIabUserCanceled(3104, "Google Iab: User canceld the purchase" ),
    GoogleIabItemUnavailable(3105, "Google Iab: The item is not available" ),
    GoogleIabAlreadyOwned(3106, "Google Iab: The item is already owned, you could try restart the game to get the item" ),


    // Flexion IAP errors 32XX
    InitFlexionIabFailed(3200, "Flexion Iab: Initialization error"),
    FlexionIabFailToPay(3201, "Flexion Iab: Purchase failed"),
    FlexionIabUserCanceled(3202, "User canceled!"),


    // IAP errors 39XX
    InitIabFailed(3900, "Iab: Initialization error"),
    IabFailToPay(3901, "Iab: Purchase failed"),
    IabUserCanceled(3902, "Iab: User canceled!"),


    // BI errors 40XX
    BiNoSuchEvent(4000, "BI: No such BI event"),
    BiEventPropertiesNotValid(4001, "BI: BI event properties are not valid"),

    /**
     * Returned by fromCode for any code that no constant carries.
     */
    ErrorUnspecific(9999, "Unspecific error");

    /**
     * Runs once per constant when the enum class loads; no method reassigns errorCode or errorMsg
     * afterwards.
     */
    ObterexError( int code, String msg ) {
        errorCode = code;
        errorMsg = msg;
    }


    public int getIntValue()
    {
        return errorCode;
    }

    /**
     * Method to get SDK error enum from a int error code
     *
     * @param errorCode A error code in int
     * @return ObterexError enum   to get this enum, just use follow:
     *  example    ObterexError.fromCode(102)     ==>     ObterexError.InvalidConfigRequestData
     *
     */
    public static ObterexError fromCode( int errorCode )
    {
        // Linear scan in declaration order; the first equal code wins. For example, fromCode(3900)
        // gives NonSuccessGetLocalPackagesResponse and fromCode(42) gives ErrorUnspecific.
        for( ObterexError err : values() ) {
            if ( err.getIntValue() == errorCode )
                return err;
        }
        return ErrorUnspecific;
    }

    /**
     * Stored on the shared constant, so it stays until overwritten and appears in every later
     * toJsonString for this error.
     */
    public void setExtra ( String extra ) {
        this.extra = extra;
    }

    /**
     * Shared like extra; it is serialized as a nested object under "data".
     */
    public void setData ( JSONObject data ) {
        this.data = data;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public String getLocalizedErrorMsg()
    {
        // Must return an activity: it is dereferenced below, outside the try, so a null here
        // throws instead of falling back to errorMsg.
        Activity activity = ContextUtils.getCurrentActivity();
        // Three constants use another code's resource: InvalidParameters uses 1204,
        // InvalidAuthToken 1128 and CreateNewAccountError 1207. The rest use their own code,
        // zero-padded when below 1000. For example, 102 gives fp__error_0102, ErrorNone gives
        // fp__error_00, 1101 gives fp__error_1101 and 990001 gives fp__error_990001. getIdentifier
        // returns 0 when no such resource exists.
        int id = this == ObterexError.InvalidParameters ?
                activity.getResources().getIdentifier( "fp__error_1204", "string", activity.getPackageName() ):
                this == ObterexError.InvalidAuthToken ?
                        activity.getResources().getIdentifier( "fp__error_1128", "string", activity.getPackageName() ):
                        this == ObterexError.CreateNewAccountError ?
                                activity.getResources().getIdentifier( "fp__error_1207", "string", activity.getPackageName() ):
                                activity.getResources().getIdentifier( "fp__error_" + (( this.errorCode / 1000 == 0 )
                                        ? "0" + this.errorCode
                                        : Integer.toString( this.errorCode )), "string", activity.getPackageName() );
        try {
            // If UIUtil.getString throws, the catch logs the constant's name, code and message and
            // returns the default English message.
            return UIUtil.getString(activity, id);
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[ObterexError|getLocalizedErrorMsg]==> not found resources id >>> name=" + name() + " & errCode=" + errorCode + " & msg=" + errorMsg);
            return errorMsg;
        }
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put( "errorCode", errorCode );
            obj.put( "errorMsg", errorMsg );
            // Calls getLocalizedErrorMsg, so serializing also needs a current activity.
            obj.put( "errorLocalizedMsg", getLocalizedErrorMsg() );
            // extra and data are written only when set; they come from earlier setExtra or setData
            // calls on this shared constant.
            if ( null != extra )
                obj.put( "extra", extra );
            if ( null != data )
                obj.put( "data", data );

            return obj.toString();
        } catch (JSONException e) {
            KGLog.w("sdk-log-core", "[ObterexError|toJsonString]==> error to json string failed", e);
            // Returns null instead of a string if any put fails, so callers must allow for null.
            return null;
        }
    }

    private int errorCode;
    private String errorMsg;
    private String extra;
    private JSONObject data;
}
