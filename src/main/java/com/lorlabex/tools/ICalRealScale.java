/*
 * Interface pairing a current and a calculated scale with int and float size conversions.
 */
package com.lorlabex.tools;

public interface ICalRealScale {

    float currentScale();

    float calculateScale();

    int realSize(float size);

    float realSizeF(float size);

}
