/*
 * Categories for BI events; getTagSuffix maps Core to ".core".
 */
package com.obterex.sdk.bi.events;

public enum EventTag {
    Core,
    Finance,
    Custom,
    Action,
    ;

    public String getTagSuffix() {
        return "." + name().toLowerCase();
    }
}
