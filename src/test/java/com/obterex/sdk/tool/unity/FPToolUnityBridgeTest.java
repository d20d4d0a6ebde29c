package com.obterex.sdk.tool.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.activity.PermissionActivity;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FPToolUnityBridgeTest {

    private static final String BRIDGE = "com.obterex.sdk.tool.unity.FPToolUnityBridge ";
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    /** Each test is a new process: the statics of the test before keep its activity and folders. */
    @Before
    public void forgetTheTestBefore() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field folder = FPPictureSelector.class.getDeclaredField("cacheDir");
        folder.setAccessible(true);
        folder.set(null, null);
        Field activity = FPToolUnityBridge.class.getDeclaredField("currentActivity");
        activity.setAccessible(true);
        activity.set(null, null);
    }

    /** The next activity of that class that the app started. */
    private static Intent started(UnityCalls unity, Class<?> activity) {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && activity.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
            unity.idle(20);
        }
        throw new AssertionError("not started: " + activity);
    }

    /** The PictureActivity that the bridge started, and the picker or camera intent it then sent. */
    private static ShadowActivity.IntentForResult started(UnityCalls unity, Activity[] picture) {
        picture[0] = Robolectric.buildActivity(PictureActivity.class, started(unity, PictureActivity.class)).setup().get();
        return shadowOf(picture[0]).getNextStartedActivityForResult();
    }

    @Test
    public void aPictureIsSelectedTakenAndSavedToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app's file provider and the phone's media provider, which Android runs beside the app.
        Robolectric.buildContentProvider(FPFileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".fp.tools.provider", PackageManager.GET_META_DATA));
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"FPTool\"");
        Activity[] picture = new Activity[1];

        File gallery = new File(app.getCacheDir(), "gallery.png");
        Files.write(gallery.toPath(), PICTURE);
        unity.run(BRIDGE + "selectPicture 0 0 0 0");
        ShadowActivity.IntentForResult pick = started(unity, picture);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picture[0]).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        JSONObject selected = new JSONObject(unity.await("FPSDKToolCallback", 3000));
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(selected.getString("imagePath")).toPath()));

        unity.run(BRIDGE + "selectPicture 1 0 0 0");
        unity.idle(50);
        ShadowActivity.IntentForResult camera = started(unity, picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(PICTURE);
        }
        shadowOf(picture[0]).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        JSONObject taken = new JSONObject(unity.await("FPSDKToolCallback", 3000));
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(taken.getString("imagePath")).toPath()));

        FPToolUnityBridge.savePicture(null, PICTURE, 0);
        Robolectric.buildActivity(PermissionActivity.class, started(unity, PermissionActivity.class)).setup();
        assertEquals(1, new JSONObject(unity.await("FPSDKToolCallback", 3000)).getInt("code"));
        assertArrayEquals(PICTURE, Files.readAllBytes(media.file(savedPicture()).toPath()));
    }

    @Test
    public void aPictureTakenWhileThePictureScreenIsRecreatedReachesUnity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"FPTool\"");
        unity.run(BRIDGE + "selectPicture 1 0 0 0");
        ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class, started(unity, PictureActivity.class)).setup();
        ShadowActivity.IntentForResult camera = shadowOf(picture.get()).getNextStartedActivityForResult();

        picture.recreate();
        shadowOf(picture.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(new JSONObject(unity.await("FPSDKToolCallback", 3000)).getString("imagePath").endsWith("_crop.png"));
        assertTrue(picture.get().isFinishing());
    }

    @Test
    public void aRecreatedPictureScreenDoesNotOpenTheCameraAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "selectPicture 1 0 0 0");
        ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class, started(unity, PictureActivity.class)).setup();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picture.get()).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        picture.recreate();
        assertNull(shadowOf(picture.get()).getNextStartedActivityForResult());
        picture.pause().stop().destroy();
    }

    @Test
    public void aPermissionAnsweredAfterThePermissionScreenIsRecreatedSavesThePicture() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"FPTool\"");
        FPToolUnityBridge.savePicture(null, PICTURE, 0);
        ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, started(unity, PermissionActivity.class)).setup();

        permission.recreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.get().onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, new JSONObject(unity.await("FPSDKToolCallback", 3000)).getInt("code"));
    }

    /** The first picture saved to the album. */
    private static Uri savedPicture() {
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    }
}
