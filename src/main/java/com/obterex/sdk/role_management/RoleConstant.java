/*
 * Holds the result code value that marks success.
 */
package com.obterex.sdk.role_management;

public class RoleConstant {
    public static final int CODE_OK = 0;

}
