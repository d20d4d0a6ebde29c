/*
 * Scales a dimension from a design of axureWidth by axureHeight to a device of deviceWidth by
 * deviceHeight, using separate ratios for each axis.
 */
package com.lorlabex.tools;

@Deprecated()
public class SizeAdapter {

    private final int mDeviceWidth;
    private final int mDeviceHeight;
    private final int mAxureWidth;
    private final int mAxureHeight;

    public SizeAdapter(int deviceWidth, int deviceHeight, int axureWidth, int axureHeight) {
        mDeviceWidth = deviceWidth;
        mDeviceHeight = deviceHeight;
        mAxureWidth = axureWidth;
        mAxureHeight = axureHeight;
    }

    public int widthMatch(int axureWidth) {
        // Multiplies before dividing to keep integer precision: device width 1080, design width
        // 360 and an input of 100 give 108000 / 360 = 300. A zero design size throws
        // ArithmeticException, and a very large product can overflow int.
        return mDeviceWidth * axureWidth/mAxureWidth;
    }

    public int heightMatch(int axureHeight) {
        return mDeviceHeight * axureHeight/mAxureHeight;
    }
}
