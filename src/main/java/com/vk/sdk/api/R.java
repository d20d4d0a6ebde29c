package com.vk.sdk.api;

public final class R
{
  private R() {}
  
  public static final class bool
  {
    public static int com_vk_sdk_init_provider_enabled = 2131034114;
    
    private bool() {}
  }
  
  public static final class id
  {
    public static int progress = 2131362428;
    public static int webView = 2131362621;
    
    private id() {}
  }
  
  public static final class layout
  {
    public static int vk_webview_auth_dialog = 2131558585;
    
    private layout() {}
  }
  
  public static final class string
  {
    public static int vk_captcha_hint = 2131821477;
    public static int vk_confirm = 2131821478;
    public static int vk_message_login_error = 2131821479;
    public static int vk_retry = 2131821480;
    
    private string() {}
  }
  
  public static final class style
  {
    public static int VK_Transparent = 2131886613;
    
    private style() {}
  }
}
