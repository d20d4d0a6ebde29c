/*
 * Defines two no-argument operations: an OAID lookup and application-time initialisation.
 */
package com.lorlabex.tools.oaid.internal;

public interface IOaidHelper {

    void getOaid();

    void ApplicationInit();

}
