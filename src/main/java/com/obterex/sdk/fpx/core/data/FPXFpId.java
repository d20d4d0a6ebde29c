/*
 * Bundles a numeric fp_id with a ticket and the raw result JSON string.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXFpId {

    public long fp_id;
    public String ticket;
    public String resultJson;
}
