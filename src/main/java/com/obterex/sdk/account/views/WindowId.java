package com.obterex.sdk.account.views;

/**
 * The popup windows of the account module; BaseWindow.createWindowById makes each.
 */
public enum WindowId {
  MainLogin,
  EmailLogin,
  Register,
  BindAccount,
  BindAccountWithEmail,
  ResetPassword,
  ChangePassword,
  SwitchAccount,
  UserCenter,
  SwitchToBoundAccount,
  AccountMismatch
}
