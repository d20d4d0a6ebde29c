/*
 * Copies a file packed in the APK assets to a path on disk. The asset may be stored whole or split
 * into numbered pieces named name.sub0, name.sub1 and so on. The pieces are appended in index
 * order as raw bytes, with no decompression step. Progress is kept in one static field that the
 * copy loop writes and GetUnZipProgress_01 reads. A separate helper reports whether the screen has
 * a display cutout.
 */
package lorlabex.com.androidutility;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtility {
    public static String LOG_TAG = "AndroidUtility";
    /**
     * Smallest copy buffer that UnzipAssets will use, in bytes.
     */
    private static int MinmunBufferSize = 102400;
    /**
     * Progress from 0 to 1 of the latest copy, shared by all callers; it keeps its last value
     * after a copy finishes or fails.
     */
    private static float UnzipProcess_01;
    public static boolean UnzipAssets(Activity context, String zipFileName, String outpath, int decompressBufferLen) {
        Log.d(LOG_TAG, "UnzipAssets BEGIN " + zipFileName + " -> " + outpath);
        // Requests at or below the minimum are raised to it: 4096 becomes 102400, while 200000 is
        // kept. Calling UnzipAssetsFromApk directly skips this floor.
        if (decompressBufferLen <= MinmunBufferSize)
            decompressBufferLen = MinmunBufferSize;
        return UnzipAssetsFromApk(context, zipFileName, outpath, decompressBufferLen) ? true : false;
    }
    /**
     * True when the asset exists whole or as at least a .sub0 piece.
     */
    public static boolean IsZipAssetExistInApk(Activity context, String fileName) {
        return IsAssetExistInApk(context, fileName, true) ? true : false;
    }
    /**
     * Returns whatever SetUnzipProgress last stored; see the progress sequence in
     * UnzipAssetsFromApk.
     */
    public static float GetUnZipProgress_01(Activity act) {
        return UnzipProcess_01;
    }

    /**
     * With checkSubFiles true, this delegates to GetAllSubFilePath so split assets count. With
     * false, it tests only the exact name by opening it, and any exception, such as a missing
     * asset, gives false.
     */
    public static boolean IsAssetExistInApk(Activity activity, String fullPathFile, boolean checkSubFiles) {
        if (checkSubFiles)
            return GetAllSubFilePath(activity, fullPathFile).size() > 0 ? true : false;
        else {
            Log.d(LOG_TAG, "IsAssetExistInApk: " + fullPathFile);
            boolean ret = true;
            try {
                InputStream stream = activity.getAssets().open(fullPathFile);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                        // the asset exists even if closing fails
                    }
                } else {
                    ret = false;
                }
            } catch (Exception ex) {
                ret = false;
            }
            Log.d(LOG_TAG, "IsAssetExistInApk Return " + ret);
            return ret;
        }
    }

    /**
     * Returns [fullPathFile] when that exact asset exists. Otherwise it probes .sub0, .sub1 and so
     * on, stopping at the first missing index: with sub0, sub1 and sub3 present, the result is
     * [.sub0, .sub1]. An empty list means neither form was found.
     */
    private static List<String> GetAllSubFilePath(Activity doctor, String fullPathFile) {
        List<String> ret = new ArrayList<>();
        try {
            doctor.getAssets();
            if (IsAssetExistInApk(doctor, fullPathFile, false)) {
                ret.add(fullPathFile);
            } else {
                int i = 0;
                while (true) {
                    String subFile = fullPathFile + ".sub" + i;
                    if (IsAssetExistInApk(doctor, subFile, false))
                        ret.add(subFile);
                    else break;
                    i++;
                }
            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "GetAllSubFilePath Exception :" + ex.getMessage());
        }
        return ret;
    }
    /**
     * Calls with totalCount zero or less leave the stored progress unchanged.
     */
    private static void SetUnzipProgress(final int totalCount, final float curCount) {
        if (totalCount > 0) {
            UnzipProcess_01 = curCount;
        }
    }

    /**
     * Creates or truncates outPath and appends every piece from GetAllSubFilePath to it in order.
     * Returns false when nothing is found or when any step throws.
     */
    public static boolean UnzipAssetsFromApk(Activity act, String zipFileAtAssets, String outPath, int decompressBufferLen) {
        Log.d(LOG_TAG, "UnzipAssetsFromApk: " + zipFileAtAssets + " -> " + outPath);
        boolean result = false;
        final File f = new File(outPath);
        try {
            final List<String> subFiles = GetAllSubFilePath(act, zipFileAtAssets);
            final int fileCount = subFiles.size();
            if (fileCount <= 0) {
                Log.d(LOG_TAG, "Can not find in apk: " + zipFileAtAssets);
                return false;
            }
            // If outPath has no parent, getParent returns null, the File constructor throws, and
            // the catch below returns false.
            File outFileDir = new File(f.getParent());
            if (!outFileDir.exists())
                outFileDir.mkdirs();

            FileOutputStream outFile = new FileOutputStream(f);
            AssetManager am = act.getAssets();
            SetUnzipProgress(fileCount, 0f);
            byte[] buffer = new byte[decompressBufferLen];
            for (int i = 0; i < fileCount; ++i) {
                final String file = subFiles.get(i);
                InputStream inZip = am.open(file);
                int numBytesRead = 0;
                while ((numBytesRead = inZip.read(buffer)) != -1) {
                    outFile.write(buffer, 0, numBytesRead);
                }
                // Progress after piece i is i/fileCount. With 4 pieces the sequence is 0, 0, 0.25,
                // 0.5, 0.75, and then 1 from the line after the loop.
                SetUnzipProgress(fileCount, i / (float)fileCount);
                inZip.close();
            }
            SetUnzipProgress(fileCount, 1);
            outFile.flush();
            outFile.close();
            result = true;
        } catch (Exception ex) {
            Log.d(LOG_TAG, "end with exception");
            // Removes the partly written output, so a failed copy leaves no truncated file behind.
            f.delete();
            Log.w(LOG_TAG, "UnzipAssetsFromApk Failed: " + zipFileAtAssets + "  Exception: " + ex.getMessage());
            return false;
        }
        Log.d(LOG_TAG, "UnzipAssetsFromApk Success:" + zipFileAtAssets);
        return result;
    }

    /**
     * Below API 28 this returns false. Otherwise it returns true when the decor view's root window
     * insets report a display cutout. An exception, for example null insets before the view is
     * attached, is logged and yields false.
     */
    public static boolean ScreenCutoutExist(Activity act)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final View decorView = act.getWindow().getDecorView();
                final DisplayCutout displayCutout =
                        decorView.getRootWindowInsets().getDisplayCutout();
                if ( displayCutout != null) {
                    final List<Rect> cutoutRectList =
                            displayCutout.getBoundingRects();
                    decorView.getRootWindowInsets();
                    if (cutoutRectList != null ||cutoutRectList.size() > 0) {
                        Log.d(LOG_TAG,"screenCutoutExist return True");
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG,"screenCutoutExist Exception:"+e.getMessage());
        }
        Log.d(LOG_TAG,"screenCutoutExist return False");
        return false;

    }
}
