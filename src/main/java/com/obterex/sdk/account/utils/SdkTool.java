/*
 * Persists a generated identifier in local storage, converts a null string to an empty one, and
 * maps account types to short lowercase labels for reporting.
 */
package com.obterex.sdk.account.utils;

import android.text.TextUtils;

import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.UUID;

public final class SdkTool {

  /**
   * Returns the stored value under key "guid"; if it is missing or empty, an MD5 of a random UUID
   * is stored, so later calls return the same value until the storage is cleared.
   */
  public static String obtainGuid() {
    String guid = LocalStorageUtils.retrieve("guid", null);
    if (TextUtils.isEmpty(guid)) {
      guid = DeviceUtils.md5(UUID.randomUUID().toString());
      LocalStorageUtils.save("guid", guid);
    }
    return guid;
  }

  public static String fixNull(String string) {
    return string == null ? "" : string;
  }


  /**
   * Express, Email and Mobile all map to "device"; any other type, including null, yields "".
   */
  public static String toBiName(ObterexAccountType type) {
    if (type == ObterexAccountType.Express || type == ObterexAccountType.Email || type == ObterexAccountType.Mobile) {
      return "device";
    } else if (type == ObterexAccountType.Facebook) {
      return "facebook";
    } else if (type == ObterexAccountType.VK) {
      return "vk";
    } else if (type == ObterexAccountType.WeChat) {
      return "wechat";
    } else if (type == ObterexAccountType.GooglePlus) {
      return "google";
    } else if (type == ObterexAccountType.LorlaBex) {
      return "obterexID";
    } else if (type == ObterexAccountType.Twitter) {
      return "twitter";
    } else if (type == ObterexAccountType.MG) {
      return "mg";
    }
    return "";
  }
}
