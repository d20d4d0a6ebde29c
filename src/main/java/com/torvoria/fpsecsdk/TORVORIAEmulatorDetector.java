package com.torvoria.fpsecsdk;

/**
 * Native 层模拟器检测（JNI 版本）
 * 
 * 使用方法：
 *   boolean isEmulator = TORVORIAEmulatorDetector.nativeIsEmulator();
 */
public class TORVORIAEmulatorDetector {
    
    static {
        // Loading happens when the class is first used, so a missing library fails at that point.
        System.loadLibrary("fpsecsdk");
    }
    
    /**
     * Native 层检测是否为模拟器
     * 
     * @return true: 模拟器, false: 真机
     */
    public static native boolean nativeIsEmulator();
}
