/*
 * Shared string constants: the extend key read from the init and openCommunity JSON, and names of
 * URL match rules.
 */
package com.lorlabex.sdk_community;

public class KGConstant {

  public static final String EXTEND =  "extend";

  public static class UrlMatchRule{
    public static final String FullMatch = "FullMatch";
    public static final String StartsWith = "StartsWith";
    public static final String EndsWith = "EndsWith";
    public static final String PartialMatch = "PartialMatch";
  }

}
