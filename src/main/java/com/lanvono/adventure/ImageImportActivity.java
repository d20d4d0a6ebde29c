package com.lanvono.adventure;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.support.KGFileProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final static int REQUEST_PERMISSION_CODE = 0x01;
    private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = {
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = {
            "android.permission.CAMERA"
    };

    protected int REQUEST_CODE_IMAGE_CAPTURE = 2000;
    protected int REQUEST_CODE_IMAGE_PICK    = 2001;
    protected int REQUEST_CODE_IMAGE_CROP    = 2002;

    protected String LOG_SCHEME      = "TestCamera";
    /**
     * Any value other than 0 or 1 makes startWork finish immediately without sending a callback.
     */
    protected int m_workType         = 0; //0: camera, 1: pick from gallery
    protected int m_outputImageWidth = 256;
    protected int m_outputImageHeight= 256;

    protected String m_callbackGameObjectName = null;
    protected String m_callbackFunctionName = null;
    protected String m_token = null;
    protected String m_url = null;
    protected boolean m_requestProcessed = false;
    protected String m_languagePermissionDesc = null;
    protected String m_languagePermissionFailed = null;
    protected String m_languageConfirm = null;

    protected void onCreate(Bundle state) {

        super.onCreate(state);

        // The permission lists are static and rewritten on every onCreate. PermissionUtil maps
        // them to names that fit the running platform, which is why the result handler accepts
        // several storage permission names.
        ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_CAPTURE_IMAGE);
        ALL_PERMISSIONS_FOR_PICK_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_PICK_IMAGE);

        Intent intent = getIntent();

        m_workType = intent.getIntExtra("type", 0);
        // The intent defaults of 128 replace the field defaults of 256 whenever the extras are
        // absent.
        m_outputImageWidth = intent.getIntExtra("width", 128);
        m_outputImageHeight = intent.getIntExtra("height", 128);
        m_callbackGameObjectName = intent.getStringExtra("gameobject");
        m_callbackFunctionName = intent.getStringExtra("function");
        m_url = intent.getStringExtra("url");
        m_token = intent.getStringExtra("token");
        m_languagePermissionDesc = intent.getStringExtra("language_permission_desc");
        m_languagePermissionFailed = intent.getStringExtra("language_permission_failed");
        m_languageConfirm = intent.getStringExtra("language_confirm");

        Log.d(LOG_SCHEME, m_url==null?"null url":m_url);

        // After a low-memory recreation the picker or camera was already launched, so work is not
        // restarted. The pending result still arrives through onActivityResult.
        if(state != null && state.getBoolean("low_memory_killed")) {
            Log.d(LOG_SCHEME, "recreate after low memory killed");
        } else {
            Log.d(LOG_SCHEME, "onCreate");
            m_requestProcessed = false;
            // If any permission is missing, work starts later from onRequestPermissionsResult
            // rather than here.
            if(requestPermissions())
                startWork();
        }

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addContentView(layout, params);

        // An empty layout is enough because the activity only hosts the system pickers and
        // dialogs.
        setContentView(layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Any saved state marks this instance as a recreation. onCreate then skips the permission
        // prompt and the second launch.
        out.putBoolean("low_memory_killed", true);
    }

    public boolean requestPermissions() {
        Log.d(LOG_SCHEME, "requestPermissions");
        String[] allNeedPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        if(m_workType == 1) {
            allNeedPermissions = ALL_PERMISSIONS_FOR_PICK_IMAGE;
        }
        for(String permission:allNeedPermissions) {
            if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                final String[] requestedPermissions = allNeedPermissions;
                // The dialog cannot be cancelled, so the only way forward is the confirm button,
                // which issues the system request. The request code 1 matches
                // REQUEST_PERMISSION_CODE.
                new AlertDialog.Builder(ImageImportActivity.this).setMessage(m_languagePermissionDesc)
                        .setCancelable(false).setPositiveButton(m_languageConfirm, (dialog, which) -> ActivityCompat.requestPermissions(ImageImportActivity.this, requestedPermissions, 1)).create().show();
                Log.d(LOG_SCHEME, "requestPermissions return false");
                return false;
            }
        }
        Log.d(LOG_SCHEME, "requestPermissions return true");
        return true;
    }

    public void startWork() {
        Log.d(LOG_SCHEME, "startWork");
        switch(m_workType) {
            case 0:
                Log.d(LOG_SCHEME, "requestCaptureImage");
                requestCaptureImage(m_outputImageWidth, m_outputImageHeight);
                break;
            case 1:
                Log.d(LOG_SCHEME, "requestPickImage");
                requestPickImage(m_outputImageWidth, m_outputImageHeight);
                break;
            default:
                finish();
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each flow asks for one kind of permission only: photo access defaults to granted for
        // the camera flow and camera for the pick flow, so that neither is blocked by the other.
        boolean hasPhotoPermission = m_workType == 0;
        boolean hasCamera = true;

        for (int i = 0; i < permissions.length; i++) {
           if ("android.permission.CAMERA".equals(permissions[i])) {
                hasCamera = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (!hasPhotoPermission) {
                if (("android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        || ("android.permission.READ_MEDIA_IMAGES".equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        || ("android.permission.READ_EXTERNAL_STORAGE".equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    hasPhotoPermission = true;
                }
            }
        }

        if (hasPhotoPermission && hasCamera) {
            startWork();
        } else {
            Toast.makeText(this, m_languagePermissionFailed, Toast.LENGTH_LONG).show();
            notifyImageImportResult(false, "");
        }
    }

    public void requestCaptureImage(final int width, final int height) {
        // Both launchers post to the UI thread, so they are safe to call from other threads.
        runOnUiThread(() -> _requestCaptureImage(width, height));
    }

    public void requestPickImage(final int width, final int height) {
        runOnUiThread(() -> _requestPickImage(width, height));
    }
    protected String getTempOutputFilePath() {
        File tempImage = null;
        // External app storage is preferred. Internal storage is used when no external medium is
        // mounted.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempImage = getExternalFilesDir("image_import");
        } else {
            File tempPath = getFilesDir();
            tempImage = new File(tempPath, "image_import");
        }

        if(tempImage != null && (!tempImage.exists() || !tempImage.isDirectory()))
            tempImage.mkdirs();

        // Every flow shares this single path, so each new import overwrites the previous image.
        String path  = tempImage + "/temp.jpg";
        Log.d("sdk-log", "[ImageImportActivity|getTempOutputFilePath]==> " + path);
        return path;
    }

    protected Uri getTempOutputUri() {
        Log.d(LOG_SCHEME, "getTempOutputUri");
        File file = new File(getTempOutputFilePath());
        try {
            // The file is created up front so the provider and the camera have an existing target
            // to write into.
            if(!file.exists()){
                file.createNewFile();
            }
        } catch(Exception e) {
            Log.e(LOG_SCHEME, "[ImageImportActivity|getTempOutputUri]==> create new file failed", e);
        }

        // The authority must match a provider declared in the manifest under this package name
        // plus ".kg.tools.fileprovider", or getUriForFile fails.
        Uri uri = KGFileProvider.getUriForFile(this, getPackageName() + ".kg.tools.fileprovider", file);

        return uri;
    }
    protected void _requestCaptureImage(int width, int height) {
        try {
            m_outputImageWidth = width;
            m_outputImageHeight = height;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri tempUri = getTempOutputUri();
                grantUriPermission(getPackageName(), tempUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getTempOutputFilePath())));
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);

        } catch (Exception e) {
            Log.e(LOG_SCHEME, "open camera failed!", e);
            notifyImageImportResult(false, "");
            Toast.makeText(this, "open camera failed!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void _requestPickImage(int width, int height) {

        try {
            m_outputImageWidth = width;
            m_outputImageHeight = height;

            File temp = new File(getTempOutputFilePath());
            // A stale image from an earlier import is removed before picking, so it cannot be
            // returned if the copy fails.
            if(temp.exists())
                temp.delete();

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
        } catch (Exception e) {
            Log.e(LOG_SCHEME, "open albun failed", e);
            notifyImageImportResult(false, "");
            Toast.makeText(this, "open album failed!", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    protected void requestCropImage(Uri uri) {

        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The aspect ratio comes straight from the output size. For example, 256 by 128
            // requests a 2:1 crop scaled to 256x128 pixels.
            intent.putExtra("aspectX", m_outputImageWidth);
            intent.putExtra("aspectY", m_outputImageHeight);
            intent.putExtra("outputX", m_outputImageWidth);
            intent.putExtra("outputY", m_outputImageHeight);
            intent.putExtra("return-data", true);
            intent.putExtra("output", uri);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
        } catch(Exception e) {
            Log.e(LOG_SCHEME, "error: requestCropImage", e);
            Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT).show();
            notifyImageImportResult(false, "");
        }

    }

    protected boolean saveBitmapToFile(Bitmap bitmap, String path) {

        try {
            File temp = new File(path);
            // The old file is replaced, not appended to. JPEG quality 100 keeps the maximum
            // quality.
            if(temp.exists())
                temp.delete();
            temp.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch(Exception e) {
            Log.e(LOG_SCHEME, String.format("saveBitmapToFile failed : %s", path));
            return false;
        }
    }

    protected Bitmap loadBitmapByUri(Uri source) {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), source);
            saveBitmapToFile(bitmap, getTempOutputFilePath());
        } catch(Exception e) {
            Log.e(LOG_SCHEME, "ERROR: loadBitmapByUri");
        }

        return bitmap;
    }

    protected void copyUriToFile(Uri source, String outputPath) {

        try {
            File temp = new File(outputPath);
            if(temp.exists())
                temp.delete();

            InputStream input = getContentResolver().openInputStream(source);
            FileOutputStream output = new FileOutputStream(outputPath);
            // The copy uses 1 KB chunks. read returns -1 only at end of stream, and each write
            // uses the count actually read.
            byte[] buffer = new byte[1024];
            int offset = 0;
            while((offset =  input.read(buffer)) != -1) {
                output.write(buffer, 0, offset);
            }
            input.close();
            output.flush();
            output.close();
        } catch(Exception e) {
            Log.e(LOG_SCHEME, "ERROR: copyUriToFile", e);
        }
    }

    protected void notifyImageImportResult(boolean success, final String imagePath) {
        // Only the first call reports a result. Later calls, such as a crop failure after an error
        // was already sent, are ignored.
        if(!m_requestProcessed) {
            Log.e(LOG_SCHEME,UnityPlayer.currentActivity == null ? "current activity is null" : "current activity is not null");
            // With a live Unity activity, the path goes back to the game object through
            // UnitySendMessage. Otherwise, only a successful import is uploaded directly to m_url.
            if(UnityPlayer.currentActivity != null) {
                try {
                    Log.i(LOG_SCHEME, "[notifyImageImportResult]==> " + m_callbackGameObjectName + "||" + m_callbackFunctionName + "||" + imagePath);
                    UnityPlayer.UnitySendMessage(m_callbackGameObjectName, m_callbackFunctionName, imagePath);
                } catch(Exception e) {
                    Log.e(LOG_SCHEME, "UnitPlayer.UnitSendMessage Error :" + e.getMessage());
                }
                finish();
            }
            else if(success) {
                // The upload runs off the UI thread because network access on the main thread is
                // rejected by Android. finish() happens in finally, so the activity closes even if
                // the upload fails.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> fields = new HashMap<>();
                            fields.put("token", m_token);
                            fields.put("class", "Callback");
                            fields.put("method", "uploadIcon");

                            File file = new File(imagePath);
                            FileInputStream fileInputStream = new FileInputStream(file);
                            byte[] bytes = new byte[fileInputStream.available()];
                            fileInputStream.read(bytes, 0, fileInputStream.available());
                            fileInputStream.close();

                            HashMap<String, byte[]> fileFields = new HashMap<>();
                            fileFields.put("icon", bytes);

                            doHttpPost(m_url, fields, fileFields);
                        } catch(Exception e) {
                            Log.d(LOG_SCHEME, "error: notifyImageImportResult|run", e);
                        }
                        finally {
                            finish();
                        }
                    }
                }).start();
            }
            else {
                finish();
            }
            // This is set as soon as the upload thread starts, not when it completes, so a second
            // call cannot start another upload.
            m_requestProcessed = true;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            try {
                if(requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
                    // The camera wrote to the temp file through EXTRA_OUTPUT, so its URI is
                    // rebuilt here instead of being read from data.
                    Uri uri = getTempOutputUri();
                    Log.d(LOG_SCHEME, "REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");
                    this.requestCropImage(uri);
                }
                if(requestCode == REQUEST_CODE_IMAGE_PICK) {
                    Uri uri = data.getData();
                    // The picked image is copied into the app's own temp file first. Crop then
                    // works on a provider URI this app can grant read and write access to.
                    copyUriToFile(uri, getTempOutputFilePath());
                    Log.d(LOG_SCHEME, "REQUEST_CODE_PICK_PHOTO RESULT_OK");
                    requestCropImage(getTempOutputUri());
                }
                if(requestCode == REQUEST_CODE_IMAGE_CROP) {
                    Bitmap bnp = null;
                    try {
                        // return-data asks the crop activity to put a small Bitmap in the "data"
                        // extra. If it is absent, the cropped file at the temp URI is read
                        // instead.
                        bnp = (Bitmap)data.getExtras().get("data");
                    } catch(Exception e) {
                        Log.e(LOG_SCHEME, "[onActivityResult|crop]==> getExtras.get(data) failed", e);
                        bnp = null;
                    }

                    if(bnp == null) {
                        try {
                            bnp = loadBitmapByUri(getTempOutputUri());
                        } catch (Exception e) {
                            Log.e(LOG_SCHEME, "[onActivityResult|crop]==> loadBitmapByUri failed", e);
                        }
                    }
                    // The result is always rewritten to the temp file, so the callback path has
                    // one fixed location for both crop outcomes.
                    boolean saved = saveBitmapToFile(bnp, getTempOutputFilePath());
                    notifyImageImportResult(saved, saved ? getTempOutputFilePath() : "");
                }
            }catch (Exception e) {
                Log.e(LOG_SCHEME, "error: onActivityResult", e);
                notifyImageImportResult(false, "");
            }
        }
        else {
            Log.e(LOG_SCHEME, "[onActivityResult]==> result_failed");
            notifyImageImportResult(false, "");
        }
    }

    protected void doHttpPost(final String url, final HashMap<String, String> fields, HashMap<String, byte[]> fileFields) {

        HttpURLConnection httpURLConnection = null;
        // Every part starts with "--" plus this boundary and CRLF, and the body ends with
        // "--boundary--". The header's boundary value must match that text exactly.
        final String boundary = "boundary";

        try {
            URL data = new URL(url);
            httpURLConnection = (HttpURLConnection) data.openConnection();
        } catch(Exception e) {
            Log.d(LOG_SCHEME, "error: doHttpPost", e);
            return;
        }

        try {
            httpURLConnection.setRequestProperty("accept","*/*");
            httpURLConnection.setRequestProperty("connection","Keep-Alive");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");

            OutputStream ostream = httpURLConnection.getOutputStream();
            StringBuffer sb = new StringBuffer();
            // Text fields go first, one part each. The byte fields follow, each sent as a file
            // named after its key with a ".dat" suffix, for example icon.dat.
            for(Map.Entry<String, String> entry : fields.entrySet()) {
                sb.append("--").append(boundary).append("\r\n")
                        .append("Content-Type: text/plain; charset=\"utf-8\"\r\n")
                        .append("Content-disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                        .append(entry.getValue()).append("\r\n");
            }
            ostream.write(sb.toString().getBytes());
            for(Map.Entry<String, byte[]> entry : fileFields.entrySet()) {
                sb.delete(0, sb.length());
                sb.append("--").append(boundary).append("\r\n")
                        .append("Content-Type: ").append("application/octet-stream").append("\r\n")
                        .append("Content-disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                        .append("; filename=\"").append(entry.getKey()).append(".dat\"").append("\r\n\r\n");
                ostream.write(sb.toString().getBytes());
                ostream.write(entry.getValue());
                ostream.write("\r\n".getBytes());
            }
            sb.delete(0, sb.length());
            sb.append("--").append(boundary).append("--\r\n");
            ostream.write(sb.toString().getBytes());
            ostream.flush();
            ostream.close();

            // Reading the response is what completes the request, so the body is only sent once
            // this returns.
            String state = httpURLConnection.getResponseMessage();

            Log.d(LOG_SCHEME, "response code: " + state);
        } catch(Exception e) {
            Log.d(LOG_SCHEME, "error: doHttpPost|connect", e);
        } finally {
            try {
                // The connection is always released, even when writing the body threw.
                httpURLConnection.disconnect();
            }catch (Exception e) {
                Log.d(LOG_SCHEME, "error: doHttpPost", e);
            }
        }
    }

    /**
     * The back key is consumed so the user cannot leave mid-flow without a result being reported.
     * Other keys return false and get no handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
