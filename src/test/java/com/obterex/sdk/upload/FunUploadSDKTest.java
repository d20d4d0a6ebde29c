package com.obterex.sdk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorlabex.privacy.Views;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FunUploadSDKTest {

    @Test
    public void uploadsFilesToTheStorage() throws Exception {
        UnityCalls unity = UnityCalls.start();
        Activity activity = unity.activity();
        FunUploadSDK.getInstance().init(activity, new FunUploadSDK.Builder().setServerUrl(unity.server.https())
                .setAppId("adventure").setApiKey("key").setStorage("s3").setGameId("1001").setUserId("u-1").setFpId("fp-1"));
        File image = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        List<Object> results = new CopyOnWriteArrayList<>();
        FunUploadListener listener = new FunUploadListener() {
            @Override
            public void onComplete(List<FPUploadFile> list) {
                results.add(list);
            }

            @Override
            public void onFail(String errorMessage) {
                results.add(errorMessage);
            }

            @Override
            public void process(double process) {
            }
        };

        FunUploadSDK.getInstance().uploadFiles(Arrays.asList(image.getPath(), notes.getPath()), listener);
        Views.until(unity, () -> !results.isEmpty());
        @SuppressWarnings("unchecked")
        List<FPUploadFile> uploaded = (List<FPUploadFile>) results.remove(0);
        assertEquals(1, uploaded.size());
        assertEquals("photo.jpg", uploaded.get(0).getName());
        assertTrue(uploaded.get(0).getUrl().startsWith(unity.server.https() + "/cdn/"));

        FunUploadSDK.getInstance().uploadFilesByUri(Collections.singletonList(notes.getPath() + ".gone"), listener);
        Views.until(unity, () -> !results.isEmpty());
        assertTrue(String.valueOf(results.get(0)).startsWith("error:Not found upload file"));
    }

    @Test
    public void aUriTheResolverCannotQueryEndsInAFailure() throws Exception {
        UnityCalls unity = UnityCalls.start();
        FunUploadSDK.getInstance().init(unity.activity(), new FunUploadSDK.Builder().setServerUrl(unity.server.https())
                .setAppId("adventure").setApiKey("key").setStorage("s3").setGameId("1001").setUserId("u-1").setFpId("fp-1"));
        List<String> failures = new CopyOnWriteArrayList<>();
        FunUploadSDK.getInstance().uploadUriFiles(Collections.singletonList(Uri.parse("content://com.lanvono.adventure.none/images/1")),
                new FunUploadListener() {
                    @Override
                    public void onComplete(List<FPUploadFile> list) {
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        failures.add(errorMessage);
                    }

                    @Override
                    public void process(double process) {
                    }
                });
        Views.until(unity, () -> !failures.isEmpty());
        assertTrue(failures.get(0).startsWith("error:Not found upload file"));
    }
}
