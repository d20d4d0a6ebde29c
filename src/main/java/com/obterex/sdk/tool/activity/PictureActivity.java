/*
 * Gets one image, either picked from the gallery or taken with the camera, optionally crops it,
 * and hands the resulting File, or a failure code, to every callback in the static CALLBACKS map.
 * onCreate reads the source and output size from the intent, names the cache file cropImage,
 * registers the four result launchers and starts the selector once the activity resumes. Results
 * chain through the launchers: a pick is copied into cropImage and then cropped or delivered; a
 * camera shot is written straight into cropImage and then cropped or delivered; a crop is
 * delivered. cropImage and mLaunched are the state shared along that path, and both are saved so
 * that a recreated instance picks up the pending result.
 */
package com.obterex.sdk.tool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.R;
import com.milavia.sdk.base.interfaces.Callback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Failure codes sent to callbacks: -1 for an error or missing intent, -2 for a cancel or an empty
 * crop result, -3 when a permission is denied. A successful File is passed without a code.
 */
public class PictureActivity extends AppCompatActivity {

    /**
     * select picture by {@link android.content.Intent #ACTION_PICK}
     */
    public final static int PICK_IMAGE = 0;
    /**
     * take picture by {@link android.provider.MediaStore #ACTION_IMAGE_CAPTURE}
     */
    public final static int TAKE_PICTURE = PICK_IMAGE + 1;

    /**
     * select picture from
     */
    public static final String IMAGE_FROM_TYPE = "image_from_type";
    /**
     * the Crop loading width
     */
    public static final String OUTPUT_WIDTH = "output_width";
    /**
     * the Crop loading height
     */
    public static final String OUTPUT_HEIGHT = "output_height";

    /**
     * Bundle key for cropImage's absolute path. The launched camera or crop screen writes to that
     * file, so a recreated instance must keep using it.
     */
    private static final String SAVE_CROP_FILE = "SAVE_CROP_FILE";
    private static final String SAVE_LAUNCHED = "SAVE_LAUNCHED";
    /**
     * Keyed by caller id. Every registered callback receives every result, and the map is cleared
     * in onDestroy unless the activity is recreated, so callers must register again for each
     * selection.
     */
    private static final Map<String, Callback<File>> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * A single file in the picture cache dir serves as the camera output, the copy target for a
     * picked image and the crop output.
     */
    private File cropImage;
    /**
     * Set to true just before any launch or permission request, so a recreated instance knows a
     * result is already on its way.
     */
    private boolean mLaunched;

    private int mImageFromType;
    private int mOutputWidth;
    private int mOutputHeight;

    private ActivityResultLauncher<Intent> selectPictureLauncher;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    private ActivityResultLauncher<Uri> takePicture;
    private ActivityResultLauncher<Uri> cropImageLauncher;

    /**
     * These defaults survive only when the intent is null, and onCreate then ends early. Otherwise
     * the size extras default to 0.
     */
    public PictureActivity() {
        mImageFromType = PICK_IMAGE;
        mOutputWidth = 128;
        mOutputHeight = 128;
    }

    /**
     * An empty id or a null callback is ignored. The put is handed to ThreadUtil.runOnUiAfter
     * rather than done on the calling thread, and a repeated id replaces the earlier callback.
     */
    public static void registerSelectCallback(String id, Callback<File> callback) {
        if (TextUtils.isEmpty(id) || callback == null) {
            return;
        }
        ThreadUtil.runOnUiAfter(() -> {
            CALLBACKS.put(id, callback);
        });
    }

    /**
     * Like registration, the removal runs through ThreadUtil.runOnUiAfter, and an empty id is
     * ignored.
     */
    public static void unregisterCallback(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ThreadUtil.runOnUiAfter(() -> {
            CALLBACKS.remove(id);
        });
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onSaveInstanceState]==> recreate after low memory killed");
        outState.putString(SAVE_CROP_FILE, cropImage.getAbsolutePath());
        outState.putBoolean(SAVE_LAUNCHED, mLaunched);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunLog.i("PictureActivity onCreate" + hashCode());
        Intent data = getIntent();
        if (data == null) {
            callback(-1, "data is empty", null);
            return;
        }

        // Any value other than PICK_IMAGE or TAKE_PICTURE starts nothing in startSelector, and the
        // activity stays open with no result.
        mImageFromType = data.getIntExtra(IMAGE_FROM_TYPE, PICK_IMAGE);
        // A width or height of 0, which is also the value when the extra is absent, later skips
        // cropping and delivers the uncropped file.
        mOutputWidth = data.getIntExtra(OUTPUT_WIDTH, 0);
        mOutputHeight = data.getIntExtra(OUTPUT_HEIGHT, 0);

        if (savedInstanceState != null) {
            // recreate after low memory killed
            FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> recreate after low memory killed");
            // A fresh timestamped file, <millis>_crop.png, is built only as the fallback for when
            // the saved path key is absent. In a recreated instance cropImage starts out null, so
            // the file path is the default.
            File cacheDir = FPPictureSelector.getCacheDir(this);
            String name = System.currentTimeMillis() + "_crop.png";
            File file = new File(cacheDir, name);
            String savedCrop = savedInstanceState.getString(SAVE_CROP_FILE, cropImage != null ? cropImage.getAbsolutePath() : file.getAbsolutePath());
            cropImage = new File(savedCrop);
            mLaunched = savedInstanceState.getBoolean(SAVE_LAUNCHED);
        } else {
            File cacheDir = FPPictureSelector.getCacheDir(this);
            String name = System.currentTimeMillis() + "_crop.png";
            cropImage = new File(cacheDir, name);
            FunLog.d("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> create PictureActivity");
        }

        // Placeholder view with a small centered text, seen behind the pick, camera or crop
        // screens.
        RelativeLayout contentView = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(this);
        textView.setText(R.string.fp_tools__take_picture_upload);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.addView(textView, textParams);
        setContentView(contentView, params);

        // The launchers must be registered here, before the activity is started, because androidx
        // refuses registration once the lifecycle has reached STARTED.
        registerActivityResult();
        // A recreated instance is handed the result of what the first one launched, so the
        // selector starts again only if nothing was launched yet.
        if (!mLaunched) {
            startSelector();
        }
    }

    private void startSelector() {
        // Also called from the permission result once every permission is granted, which runs the
        // camera path a second time.
        switch (mImageFromType) {
            case PICK_IMAGE:
                pickImage();
                break;
            case TAKE_PICTURE:
                takePicture();
                break;
            default:
                break;
        }
    }

    private void takePicture() {
        // When the camera permission is missing, checkPermission shows a dialog and returns false.
        // The shot is then taken only after the grant brings the flow back through startSelector.
        if (checkPermission(Manifest.permission.CAMERA)) {
            Uri uri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);
            // The launch waits for onResume, and the observer removes itself so it fires once. An
            // observer added while the activity is already resumed is caught up to RESUMED at
            // once, so the permission-grant path launches right away.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    DefaultLifecycleObserver.super.onResume(owner);
                    getLifecycle().removeObserver(this);
                    // Marked before launching, so state saved while the camera is in front records
                    // that a result is pending.
                    mLaunched = true;
                    try {
                        takePicture.launch(uri);
                    } catch (Exception e) {
                        callback(-1, "takePicture onResume is error :" + e.getMessage(), null);
                    }
                }
            });
        }
    }

    private void pickImage() {
        // Same deferred launch as takePicture, but with no permission check: an ACTION_PICK intent
        // for any image type.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                mLaunched = true;
                selectPictureLauncher.launch(intent);
            }
        });
    }


    /**
     * An exception thrown by launch, for example when no app handles the crop action, is reported
     * as code -1 and finishes the activity.
     */
    private void cropImage(final Uri uri) {
        if (cropImageLauncher != null) {
            try {
                cropImageLauncher.launch(uri);
            } catch (Exception e) {
                callback(-1, "cropImage is error :" + e.getMessage(), null);
            }
        } else {
            FunLog.w("cropImageLauncher is null");
        }
    }

    /**
     * Finishes first and then notifies. A non-null file goes to callback(), otherwise onFail(code,
     * msg) is called. The values are copied into a list, so changes to the map during delivery do
     * not affect this pass. With no callbacks the activity still finishes.
     */
    private void callback(int code, String msg, File data) {
        finish();
        if (CALLBACKS.isEmpty()) {
            return;
        }
        List<Callback<File>> callbacks = new ArrayList<>(CALLBACKS.values());
        for (Callback<File> callback : callbacks) {
            if (data != null) {
                callback.callback(data);
            } else {
                callback.onFail(code, msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each launcher is unregistered before super.onDestroy, and a null check covers the return
        // in onCreate that happens before registration.
        if (requestPermissionLauncher != null) {
            requestPermissionLauncher.unregister();
        }
        if (selectPictureLauncher != null) {
            selectPictureLauncher.unregister();
        }
        if (takePicture != null) {
            takePicture.unregister();
        }
        if (cropImageLauncher != null) {
            cropImageLauncher.unregister();
        }
        super.onDestroy();
        FunLog.i("=tool=  PictureSelector  onDestroy" + hashCode());
        // Callbacks are kept through a configuration recreate, so the recreated instance delivers
        // the pending result; any other destroy clears them until callers register again.
        if (!isChangingConfigurations()) {
            CALLBACKS.clear();
        }
    }


    private void registerActivityResult() {
        // Guards against registering the launchers twice on the same instance.
        if (selectPictureLauncher != null) return;
        selectPictureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            // Success needs RESULT_OK and a content URI. Anything else, including a back press, is
            // reported as -2.
            if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
                FunLog.i("=tool=  PictureSelector selectPicture" + result);
                // get select image file from album ContentProvider ,need copy to our cache
                ThreadUtil.exec(() -> {
                    try {
                        // Runs on a background thread through ThreadUtil.exec. The copy counts
                        // only if it reports success and leaves a non-empty file. Every outcome is
                        // posted back to the UI thread, because both cropping and callback start
                        // or finish activities.
                        boolean saveDone = FPIOUtil.copyStreamToFile(getContentResolver().openInputStream(data.getData()), new FileOutputStream(cropImage));
                        if (saveDone && cropImage.exists() && cropImage.length() > 0) {
                            if (mOutputWidth != 0 && mOutputHeight != 0) {
                                // crop
                                ThreadUtil.runOnUi(() -> {
                                    cropImage(FPFileProvider.getUriForFile(PictureActivity.this, FPFileProvider.getAuthority(), cropImage));
                                });
                            } else {
                                ThreadUtil.runOnUi(() -> callback(0, "success", cropImage));
                            }
                        } else {
                            ThreadUtil.runOnUi(() -> callback(-1, "copy file failed", null));
                        }
                    } catch (Exception e) {
                        // copying failed, crop the picked uri directly
                        ThreadUtil.runOnUi(() -> cropImage(data.getData()));
                    }
                });
            } else {
                callback(-2, "user cancel", null);
                FunLog.i("=tool=  PictureSelector selectPicture isEmpty" + hashCode());
            }
        });

        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                    // A null or empty map, as after an interrupted request, does nothing, and the
                    // activity stays open with no result.
                    if (permissions != null && !permissions.isEmpty()) {
                        List<String> permissionDenied = new ArrayList<>();
                        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                            if (!Boolean.TRUE.equals(entry.getValue())) {
                                permissionDenied.add(entry.getKey());
                            }
                        }
                        if (permissionDenied.isEmpty()) {
                            startSelector();
                        } else {
                            // A single denied entry is enough to fail the whole request with a
                            // toast and code -3.
                            Toast.makeText(this, getText(R.string.fp_tools__take_picture_permission_failed), Toast.LENGTH_LONG).show();
                            callback(-3, "user denied permission ", null);
                        }
                    }
                });

        takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(), picked -> {
            FunLog.i("=tool=  PictureSelector  takePicture:" + picked);
            // With no registered callbacks the camera result is dropped, and this handler does not
            // finish the activity.
            if (CALLBACKS.isEmpty()) return;
            if (Boolean.TRUE.equals(picked)) {
                // Cropping needs both sizes non-zero. For example, width 200 and height 100 ask
                // for a 200:100 aspect and a 200x100 pixel output.
                if (mOutputWidth != 0 && mOutputHeight != 0) {
                    cropImage(FPFileProvider.getUriForFile(PictureActivity.this, FPFileProvider.getAuthority(), cropImage));
                } else {
                    callback(0, "success", cropImage);
                }
            } else {
                callback(-2, "user cancel", null);
            }
        });

        cropImageLauncher = registerForActivityResult(new ActivityResultContract<Uri, File>() {
            @Override
            public Intent createIntent(@NonNull Context context, Uri input) {
                // Generic crop action. EXTRA_OUTPUT is set to the input URI, so the cropped image
                // overwrites the file it was read from, and the read and write grants let the crop
                // app reach that URI.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(input, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", mOutputWidth);
                intent.putExtra("aspectY", mOutputHeight);
                intent.putExtra("outputX", mOutputWidth);
                intent.putExtra("outputY", mOutputHeight);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            public File parseResult(int i, @Nullable Intent intent) {
                if (i == Activity.RESULT_OK) {
                    if (cropImage.exists()) {
                        return cropImage;
                    } else {
                        try {
                            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                            if (bitmap != null && saveBitmapToFile(bitmap, cropImage)) {
                                return cropImage;
                            }
                        } catch (Exception e) {
                            callback(-1, "get bitmap failed", null);
                            FunLog.w("[PictureActivity|onActivityResult]==> get bitmap failed", e);
                            return null;
                        }
                    }
                }
                callback(-2, "user cancel", null);
                return null;
            }
        }, file -> {
            if (file == null) return;
            // Success is delivered with a null message, and because the file is non-null only
            // callback() is called.
            callback(0, null, file);
        });
    }


    /**
     * Replaces any existing file with the bitmap, written as JPEG at quality 100. Any exception is
     * logged and turns into false, which parseResult reports as a cancel.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File file) {
        try {

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();

            FPIOUtil.close(outputStream);

            return true;
        } catch (Exception e) {
            FunLog.w("[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + file, e);
        }
        return false;
    }

    /**
     * Returns true only when every permission is granted, and an empty list counts as granted. At
     * the first missing one it shows a non-cancelable dialog whose OK button requests the whole
     * list, stops checking and returns false.
     */
    private boolean checkPermission(String... permissions) {
        boolean permissionGranted = true;
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            int checkResult = ContextCompat.checkSelfPermission(this, permission);
            permissionGranted = checkResult == PackageManager.PERMISSION_GRANTED;
            if (!permissionGranted) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.fp_tools__take_picture_permission_desc)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    mLaunched = true;
                                    requestPermissionLauncher.launch(permissions);
                                }
                        )
                        .setCancelable(false)
                        .create().show();
                break;
            }
        }
        return permissionGranted;
    }

}
