package com.obterex.sdk.fpx.core.utils;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.fpx.core.FPXInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void theScreenIsReadFromTheApplicationContext() {
        FPXInternal.getInstance().appOnCreate(RuntimeEnvironment.getApplication());

        assertEquals("470*320", DeviceUtils.getScreenResolution());
        assertEquals("1.0", DeviceUtils.getScreenDensity());
    }
}
