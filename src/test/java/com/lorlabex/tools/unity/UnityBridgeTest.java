package com.lorlabex.tools.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.media.MediaProvider;
import com.lorlabex.tools.activity.KillerActivity;
import com.lorlabex.tools.photo_picker.PhotoPickerActivity;
import com.lorlabex.tools.premission.PermissionSplashActivity;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private static final String BRIDGE = "com.lorlabex.tools.unity.UnityBridge ";
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    private static String eventTitle(Application app) {
        try (Cursor cursor = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void calendarEventsAreAddedReadBackChangedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        UnityCalls unity = UnityCalls.start();
        // Each test has a new launcher activity in one process: the SDK's base takes it, as FunBaseAgent.init does in a new one.
        com.milavia.sdk.base.FunSdk.setActivity(unity.activity());

        unity.run(BRIDGE + "insertCalendar \"{\\\"calendarName\\\":\\\"Adventure\\\",\\\"data\\\":[{\\\"title\\\":\\\"Raid\\\","
                + "\\\"start\\\":1900000000000,\\\"end\\\":1900003600000,\\\"offset\\\":10}]}\" \"Game\" \"OnCalendarInsert\"");
        JSONObject inserted = new JSONObject(unity.await("OnCalendarInsert", 5000));
        assertEquals(0, inserted.getInt("code"));
        String id = inserted.getJSONArray("data").getJSONObject(0).getString("id");
        assertEquals("Raid", eventTitle(app));

        unity.run(BRIDGE + "getCalendarSynStatus \"{\\\"calendarName\\\":\\\"Adventure\\\"}\" \"Game\" \"OnCalendarStatus\"");
        assertEquals(0, new JSONObject(unity.await("OnCalendarStatus", 5000)).getInt("code"));

        unity.run(BRIDGE + "updateCalendar \"{\\\"calendarName\\\":\\\"Adventure\\\",\\\"data\\\":[{\\\"id\\\":\\\"" + id + "\\\","
                + "\\\"title\\\":\\\"Boss raid\\\",\\\"start\\\":1900000000000,\\\"end\\\":1900003600000}]}\" \"Game\" \"OnCalendarUpdate\"");
        assertEquals(0, new JSONObject(unity.await("OnCalendarUpdate", 5000)).getInt("code"));
        assertEquals("Boss raid", eventTitle(app));

        unity.run(BRIDGE + "deleteCalendarById \"{\\\"data\\\":[{\\\"id\\\":\\\"" + id + "\\\"}]}\" \"Game\" \"OnCalendarDelete\"");
        assertEquals(0, new JSONObject(unity.await("OnCalendarDelete", 5000)).getInt("code"));
        assertEquals(null, eventTitle(app));
    }

    @Test
    public void deviceLevelComesFromTheBundledConfigThenFromTheServer() throws Exception {
        UnityCalls unity = UnityCalls.start();
        JSONObject bundled = new JSONObject((String) unity.run(BRIDGE + "getDeviceLevelConfig"));
        assertTrue(bundled.getJSONObject("device_type").has("Pixel 7"));

        unity.run(BRIDGE + "syncRemoteDeviceLevelData \"{\\\"baseUrl\\\":\\\"${http}\\\",\\\"game\\\":\\\"adventure\\\","
                + "\\\"gameId\\\":\\\"1001\\\",\\\"pkgChannel\\\":\\\"google\\\"}\"");
        JSONObject synced = bundled;
        for (int i = 0; i < 100 && !synced.getJSONObject("device_type").has("Pixel 8"); i++) {
            unity.idle(50);
            synced = new JSONObject((String) unity.run(BRIDGE + "getDeviceLevelConfig"));
        }
        assertTrue(synced.getJSONObject("device_type").has("Pixel 8"));

        // Within minInterval (a day by default) of the last sync, a second sync asks nothing.
        long asked = unity.server.requests.stream().filter(r -> r.path.equals("/sdkapi/config")).count();
        unity.run(BRIDGE + "syncRemoteDeviceLevelData \"{\\\"baseUrl\\\":\\\"${http}\\\",\\\"game\\\":\\\"adventure\\\","
                + "\\\"gameId\\\":\\\"1001\\\",\\\"pkgChannel\\\":\\\"google\\\"}\"");
        unity.idle(300);
        assertEquals(asked, unity.server.requests.stream().filter(r -> r.path.equals("/sdkapi/config")).count());
    }

    @Test
    public void theBundledDeviceLevelConfigIsReported() throws Exception {
        UnityCalls unity = UnityCalls.start();
        assertEquals(true, unity.run(BRIDGE + "hasDeviceLevelConfig"));
    }

    @Test
    public void aPermissionIsAskedAndTheAnswerGoesToUnity() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"KGTools\"");
        unity.run(BRIDGE + "requestDevicePermission \"{\\\"permissions\\\":[2]}\"");
        unity.idle(600);
        Intent asked = shadowOf(unity.activity()).getNextStartedActivity();
        assertEquals(PermissionSplashActivity.class.getName(), asked.getComponent().getClassName());

        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        JSONObject answer = new JSONObject(unity.await("nativeKGToolsPermissionsResult", 3000));
        assertEquals(2, answer.getJSONArray("permissions").getInt(0));
        assertEquals(1, answer.getJSONArray("grantResults").getInt(0));
        assertTrue((Boolean) unity.run(BRIDGE + "hasDevicePermission \"[2]\""));
    }

    @Test
    public void aDeniedPermissionIsReportedAsDenied() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"KGTools\"");
        unity.run(BRIDGE + "requestDevicePermission \"{\\\"permissions\\\":[3]}\"");
        unity.idle(600);
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class,
                shadowOf(unity.activity()).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        JSONObject answer = new JSONObject(unity.await("nativeKGToolsPermissionsResult", 3000));
        assertEquals(3, answer.getJSONArray("permissions").getInt(0));
        assertEquals(2, answer.getJSONArray("grantResults").getInt(0));
        assertFalse((Boolean) unity.run(BRIDGE + "hasDevicePermission \"[3]\""));
    }

    @Test
    public void restartHandsTheProcessToKillerActivity() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "restart");
        Intent killer = shadowOf(unity.activity()).getNextStartedActivity();
        assertEquals(KillerActivity.class.getName(), killer.getComponent().getClassName());
        assertEquals(android.os.Process.myPid(), killer.getIntExtra("main_process_pid", -1));
        assertTrue(unity.activity().isFinishing());
    }

    @Test
    public void theAlbumIsOpenedAndThePickedPictureGoesToUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "hero.png");
        values.put(MediaStore.MediaColumns.SIZE, PICTURE.length);
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Files.write(media.file(picture).toPath(), PICTURE);
        UnityCalls unity = UnityCalls.start();

        unity.run(BRIDGE + "openAlbum \"{\\\"media_type\\\":\\\"image\\\",\\\"count\\\":1}\" \"Game\" \"OnAlbum\"");
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            unity.idle(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        JSONObject album = new JSONObject(unity.await("OnAlbum", 3000));
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(album.getJSONArray("data").getString(0)).toPath()));
    }

    @Test
    public void theFoldListenerGetsTheWindowState() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"KGTools\"");
        unity.run(BRIDGE + "registerFoldScreenListener \"OnFoldChanged\"");
        JSONObject fold = new JSONObject(unity.await("OnFoldChanged", 3000));
        assertEquals("CLOSE", fold.getString("state"));
        assertTrue(fold.getInt("width") > 0);
    }

    @Test
    public void theInAppReviewIsAskedOfThePlayStore() throws Exception {
        UnityCalls unity = UnityCalls.start();
        assertTrue((Boolean) unity.run(BRIDGE + "isSupportedInAppReview"));
        unity.run(BRIDGE + "openInAppReview");
        unity.idle(200);
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("requestInAppReview (" + RuntimeEnvironment.getApplication().getPackageName() + ")")));
    }

    @Test
    public void vibrateShakesThePhoneForTheGivenTime() throws Exception {
        UnityCalls unity = UnityCalls.start();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Application.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        unity.run(BRIDGE + "executeShakeFeedback 0 300");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
