/*
 * Deprecated interface with a calculated scale and int and float size conversions, without
 * currentScale.
 */
package com.lorlabex.tools;

@Deprecated
public interface ICalculateScale {

    float calculateScale();

    int realSize(float size);

    float realSizeF(float size);

}
