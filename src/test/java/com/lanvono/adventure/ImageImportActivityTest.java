package com.lanvono.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityCalls;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageImportActivityTest {

    /** Each test has its own data folder; FileProvider keeps the roots of the first one it saw. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ActivityController<ImageImportActivity> importing(UnityCalls unity, int type, String url) {
        Intent intent = new Intent(unity.activity(), ImageImportActivity.class).putExtra("type", type)
                .putExtra("width", 64).putExtra("height", 48).putExtra("gameobject", "Avatar").putExtra("function", "OnImage")
                .putExtra("url", url).putExtra("token", "tok-5").putExtra("language_permission_desc", "Allow the camera?")
                .putExtra("language_confirm", "OK");
        return Robolectric.buildActivity(ImageImportActivity.class, intent).setup();
    }

    /** Answers the activity that the import started for a result, and returns the next one. */
    private static ShadowActivity.IntentForResult answer(UnityCalls unity, ImageImportActivity activity, String action, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        unity.idle(100);
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    @Test
    public void aCameraPictureIsCroppedAndItsPathSentToUnity() throws Exception {
        UnityCalls unity = UnityCalls.start();
        ImageImportActivity activity = importing(unity, 0, null).get();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        unity.idle(100);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        unity.idle(100);

        ShadowActivity.IntentForResult crop = answer(unity, activity, MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertEquals(64, crop.intent.getIntExtra("outputX", 0));
        assertEquals(48, crop.intent.getIntExtra("outputY", 0));
        answer(unity, activity, "com.android.camera.action.CROP",
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        String path = unity.await("OnImage", 2000);
        assertTrue(path.endsWith("image_import/temp.jpg") && new File(path).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureWithNoCropAppEndsTheImportWithNoPath() throws Exception {
        UnityCalls unity = UnityCalls.start();
        shadowOf(unity.activity().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ImageImportActivity activity = importing(unity, 1, null).get();
        unity.idle(100);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The device has no app that takes the crop action.
        shadowOf(activity.getApplication()).checkActivities(true);
        answer(unity, activity, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("", unity.await("OnImage", 2000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGalleryPictureIsUploadedWhenUnityIsAbsent() throws Exception {
        UnityCalls unity = UnityCalls.start();
        shadowOf(unity.activity().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ImageImportActivity activity = importing(unity, 1, unity.server.https() + "/upload/icon").get();
        unity.idle(100);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(unity, activity, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        UnityPlayer.currentActivity = null;
        answer(unity, activity, "com.android.camera.action.CROP", new Intent());
        unity.idle(1500);

        GameServer.Request upload = null;
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                if (request.path.equals("/upload/icon")) {
                    upload = request;
                }
            }
        }
        String body = upload.text();
        assertTrue(body.contains("name=\"token\"\r\n\r\ntok-5\r\n"));
        assertTrue(body.contains("name=\"icon\"; filename=\"icon.dat\""));
        assertTrue(activity.isFinishing());
    }
}
