/*
 * Runs a transparent, view-less picker flow that launches the system photo picker, copies each
 * chosen item into a temporary directory, then either opens an external crop activity or converts
 * HEIC/HEIF files to JPEG before finishing and handing the result list to
 * PhotoHelper.handleDataCallback. Intent extras choose the media type, the item count and the crop
 * settings. mAwaitingResult suppresses a second launch after recreation, so a pending result goes
 * to the re-registered callback instead. During a crop, mCropInfo and mCropCallback hold the
 * in-flight item and are cleared in onCropComplete.
 */
package com.lorlabex.tools.photo_picker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.lorlabex.tools.FileUtil
import com.lorlabex.tools.KGLog
import com.lorlabex.tools.ThreadUtil
import com.lorlabex.tools.photo_picker.PhotoHelper.MediaInfo
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class PhotoPickerActivity : AppCompatActivity() {

    /**
     * Intent extra keys read in onCreate, plus the Bundle keys used to restore a pending crop
     * after the activity is recreated.
     */
    companion object {
        private const val TAG = "sdk-log-PhotoPicker"
        private const val PARAM_COUNT = "count"
        private const val PARAM_IS_CROP = "is_crop"
        private const val PARAM_MEDIA_TYPE = "media_type"
        private const val PARAM_CROP_WIDTH = "crop_width"
        private const val PARAM_CROP_HEIGHT = "crop_height"
        private const val PARAM_CROP_FORMAT = "crop_format"
        private const val CROP_FORMAT_PNG = "png"
        private const val CROP_FORMAT_JPG = "jpg"
        private const val STATE_CROP_URI = "state_crop_uri"
        private const val STATE_CROP_NAME = "state_crop_name"
    }

    /**
     * True only between a recreation and the next picker or crop result; while true, no launcher
     * is started again.
     */
    private var mAwaitingResult = false
    private var mCropInfo: MediaInfo? = null

    private var mOutDir: File? = null
    /**
     * The column order matters: queryMediaInfo reads the name at index 0 and the size at index 1.
     */
    private val mQueryBackKeys = arrayOf(
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.SIZE,
    )

    private var mCrop = false
    private var mCropWidth = 0
    private var mCropHeight = 0
    private var mCropOutFormat: String? = null
    private var mCropCallback: ActivityResultCallback<ActivityResult>? = null
    private var mCropLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means a picker or crop activity was already started before
        // recreation.
        mAwaitingResult = null != savedInstanceState
        val content = FrameLayout(this)
        content.setBackgroundColor(Color.TRANSPARENT)
        setContentView(content)

        mCrop = intent.getBooleanExtra(PARAM_IS_CROP, false)
        // Width and height both default to 128 and are passed as both the crop aspect ratio and
        // the output size.
        mCropWidth = intent.getIntExtra(PARAM_CROP_WIDTH, 128)
        mCropHeight = intent.getIntExtra(PARAM_CROP_HEIGHT, 128)
        mCropOutFormat = intent.getStringExtra(PARAM_CROP_FORMAT)?.lowercase(Locale.ENGLISH)

        val paramMediaType = intent.getStringExtra(PARAM_MEDIA_TYPE)
        // Without a media type, the flow finishes at once with an empty list.
        if (paramMediaType.isNullOrEmpty()) {
            finishAndCallback(emptyList())
            return
        }
        // Any other value is passed as a single MIME type, for example "image/png".
        val mediaType = when (paramMediaType) {
            "all" -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
            "image" -> ActivityResultContracts.PickVisualMedia.ImageOnly
            "video" -> ActivityResultContracts.PickVisualMedia.VideoOnly
            else -> ActivityResultContracts.PickVisualMedia.SingleMimeType(paramMediaType)
        }
        // A count of 1, 0 or a negative number takes the single-pick path; only counts above 1 use
        // setMaxItems.
        val paramCount = intent.getIntExtra(PARAM_COUNT, 1)

        // Both launchers are registered inside onCreate, because the result registry requires
        // registration before the activity is started.
        runCatching {
            if (paramCount > 1) {
                multipleChoose(
                    PickVisualMediaRequest.Builder().setMediaType(mediaType).setMaxItems(paramCount).build(),
                    ActivityResultContracts.PickMultipleVisualMedia()
                )
            } else {
                singleChoose(
                    PickVisualMediaRequest.Builder().setMediaType(mediaType).build(),
                    ActivityResultContracts.PickVisualMedia()
                )
            }
            if (mCrop) {
                mCropLauncher = registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result -> mCropCallback?.onActivityResult(result) }
                // If a crop was pending, handleCropImage rebuilds the callback; mAwaitingResult is
                // true here, so the crop activity is not launched again.
                val cropUri = savedInstanceState?.getString(STATE_CROP_URI)
                val cropName = savedInstanceState?.getString(STATE_CROP_NAME)
                if (null != cropUri && null != cropName) {
                    // The size is re-read from the copied file in the temp directory, since only
                    // the Uri and the name were saved.
                    handleCropImage(MediaInfo(Uri.parse(cropUri), cropName, File(outDir(), cropName).length(), outDir()))
                }
            }
        }.onFailure {
            // A failure to register or launch reports an empty list so the caller still gets a
            // callback.
            KGLog.e(TAG, "PhotoPickerActivity::onCreate > launch fail", it)
            finishAndCallback(emptyList())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // mCropInfo is non-null only while a crop is pending, so nothing is saved otherwise.
        mCropInfo?.let {
            outState.putString(STATE_CROP_URI, it.fromUri.toString())
            outState.putString(STATE_CROP_NAME, it.fileName)
        }
    }

    private fun singleChoose(
        intput: PickVisualMediaRequest,
        contract: ActivityResultContract<PickVisualMediaRequest, Uri?>
    ) {
        // A null Uri means the user cancelled, which ends the flow with an empty list.
        return registerForActivityResult(contract) { uri: Uri? ->
            mAwaitingResult = false
            KGLog.d(TAG, "PhotoPickerActivity::singleChoose > uri: $uri")
            if (null == uri) {
                onSelectComplete(emptyList())
                return@registerForActivityResult
            }
            batchHandleUri(listOf(uri)) { list -> onSelectComplete(list) }
        }.let { if (!mAwaitingResult) it.launch(intput) }
    }

    private fun multipleChoose(
        input: PickVisualMediaRequest,
        contract: ActivityResultContract<
                PickVisualMediaRequest,
                List<@kotlin.jvm.JvmSuppressWildcards Uri>
                >
    ) {
        // An empty list means the user cancelled or picked nothing.
        return registerForActivityResult(contract) { uris ->
            mAwaitingResult = false
            KGLog.d(TAG, "PhotoPickerActivity::multipleChoose > uris: $uris")
            if (uris.isEmpty()) {
                onSelectComplete(emptyList())
                return@registerForActivityResult
            }
            batchHandleUri(uris) { list -> onSelectComplete(list) }
        }.let { if (!mAwaitingResult) it.launch(input) }
    }

    private fun onSelectComplete(list: List<MediaInfo>) {
        // Cropping uses only the first picked item, and it is posted to the UI thread because
        // batchHandleUri calls back from a ThreadUtil.start block.
        if (mCrop) {
            if (list.isEmpty()) {
                finishAndCallback(list)
                return
            }
            ThreadUtil.runOnUI { handleCropImage(list[0]) }
        } else {
            handleHeicConversion(list)
        }
    }

    private fun handleHeicConversion(list: List<MediaInfo>) {
        if (list.isEmpty()) {
            finishAndCallback(list)
            return
        }
        ThreadUtil.start {
            val outList = ArrayList<MediaInfo>()
            list.forEach {
                // The extension is lowercased, so "IMG_1.HEIC" matches and becomes
                // "IMG_1_<millis>.jpg" in the temp directory.
                val ext = it.file.extension.lowercase(Locale.ENGLISH)
                if (ext != "heic" && ext != "heif") {
                    outList.add(it)
                    return@forEach
                }
                val outName = "${it.file.nameWithoutExtension}_${System.currentTimeMillis()}.jpg"
                val outfile = File(outDir(), outName)
                FileUtil.delete(outfile)
                toJPG(it.file, outfile)
                // When the JPEG is missing or empty, the original HEIC entry is kept, so the list
                // length always equals the input length.
                if (outfile.exists() && outfile.length() > 0) {
                    outList.add(MediaInfo(it.fromUri, outName, outfile.length(), outDir()))
                } else {
                    KGLog.w(TAG, "PhotoPickerActivity::handleHeicConversion > convert HEIC to JPG failed, use original file")
                    outList.add(it)
                }
            }
            finishAndCallback(outList)
        }
    }

    private fun finishAndCallback(list: List<MediaInfo>) {
        // finish() only schedules the activity to close, so the callback below still runs.
        finish()
        PhotoHelper.handleDataCallback(list)
    }

    @Suppress("DEPRECATION")
    private fun handleCropImage(info: MediaInfo) {
        runCatching {
            mCropInfo = info
            // This same Uri is both the crop input and EXTRA_OUTPUT, so the crop app writes its
            // result over the copied file.
            val uri = FileUtil.getUriForFile(this, info.file)
            if (!info.fileValid()) {
                KGLog.w(TAG, "PhotoPickerActivity::handleCropImage > info.file invalid")
            }
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", mCropWidth)
            intent.putExtra("aspectY", mCropHeight)
            intent.putExtra("scale", true)
            intent.putExtra("outputX", mCropWidth)
            intent.putExtra("outputY", mCropHeight)
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("return-data", false)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The callback is stored in a field, not passed to the launcher, so that a recreated
            // activity can reattach it through handleCropImage.
            mCropCallback = ActivityResultCallback<ActivityResult> {
                KGLog.d(TAG, "PhotoPickerActivity::handleCropImage > onActivityResult: $it")
                if (Activity.RESULT_OK != it.resultCode) {
                    onCropComplete(emptyList())
                    return@ActivityResultCallback
                }
                // With no output format, the result is the overwritten file itself, and its length
                // is read again because the crop changed it.
                if (mCropOutFormat.isNullOrEmpty()) {
                    val newInfo = MediaInfo(info.fromUri, info.fileName, info.file.length(), outDir())
                    onCropComplete(listOf(newInfo))
                    return@ActivityResultCallback
                }
                val path = info.file.path
                // The name keeps the source base name, for example "cat.jpg" cropped to png gives
                // "cat_<millis>_crop.png"; a name without an extension uses the full file name
                // instead.
                PhotoHelper.checkPicMime(path) { mime ->
                    val outName = if (info.file.extension.isEmpty()) {
                        "${info.fileName}_${System.currentTimeMillis()}_crop.${mCropOutFormat}"
                    } else {
                        "${info.file.nameWithoutExtension}_${System.currentTimeMillis()}_crop.${mCropOutFormat}"
                    }
                    val outfile = File(outDir(), outName)
                    FileUtil.delete(outfile)
                    // If the detected MIME label already equals the requested format, ignoring
                    // case, the file is only moved; a failed rename ends the crop with an empty
                    // list.
                    if (mime.equals(mCropOutFormat, true)) {
                        val isMoveSuc = info.file.renameTo(outfile)
                        if (!isMoveSuc) {
                            onCropComplete(emptyList())
                            return@checkPicMime
                        }
                        onCropComplete(listOf(MediaInfo(info.fromUri, outName, outfile.length(), outDir())))
                        return@checkPicMime
                    }
                    // Re-encoding runs on a ThreadUtil.start block, and the reported length is
                    // whatever convertOutFormat managed to write.
                    ThreadUtil.start {
                        convertOutFormat(info.file, outfile)
                        onCropComplete(listOf(MediaInfo(info.fromUri, outName, outfile.length(), outDir())))
                    }
                }
            }
            if (!mAwaitingResult) mCropLauncher?.launch(intent)
        }.exceptionOrNull()?.let {
            KGLog.w(TAG,"PhotoPickerActivity::handleCropImage > crop image failed", it)
            Toast.makeText(
                this,
                "Your device doesn't support the crop action!",
                Toast.LENGTH_SHORT
            ).show()
            onCropComplete(emptyList())
        }
    }

    private fun onCropComplete(list: List<MediaInfo>) {
        KGLog.d(TAG, "PhotoPickerActivity::onCropComplete > $list")
        // Clearing both fields keeps onSaveInstanceState from saving a crop that has already
        // finished.
        mCropCallback = null
        mCropInfo = null
        finishAndCallback(list)
    }

    private fun batchHandleUri(list: List<Uri>, done: (List<MediaInfo>) -> Unit) {
        // Items whose query or copy fails are dropped silently, so the list passed to done can be
        // shorter than the input, or empty.
        ThreadUtil.start {
            val outList = ArrayList<MediaInfo>()
            list.forEach { uri ->
                val media = queryMediaInfo(uri)
                if (null == media) {
                    return@forEach
                }
                if (!copyUriToFile(media)) {
                    return@forEach
                }
                outList.add(media)
            }
            done(outList)
        }
    }

    private fun outDir(): File {
        // The directory comes from PhotoHelper.tmpDir once, is created if missing, and is then
        // reused from the cache for every later call.
        if (null == mOutDir) {
            mOutDir = PhotoHelper.tmpDir(this)
            if (!mOutDir!!.exists() || mOutDir!!.isFile) {
                mOutDir!!.mkdirs()
            }
        }
        return mOutDir!!
    }

    private fun queryMediaInfo(uri: Uri): MediaInfo? = runCatching {
        // A null cursor or a cursor with no rows yields null; the inner returns leave
        // queryMediaInfo itself, since runCatching is inline.
        val cursor = this.contentResolver?.query(uri, mQueryBackKeys, null, null, null)
            ?: return null
        cursor.use {
            if (it.moveToFirst()) {
                val fileName = it.getString(0)
                val fileSize = it.getLong(1)
                return MediaInfo(uri, fileName, fileSize, outDir())
            }
        }
        null
    }.onFailure {
        KGLog.e(TAG, "PhotoPickerActivity::queryMediaInfo > query fail", it)
    }.getOrNull()

    private fun copyUriToFile(info: MediaInfo): Boolean = runCatching {
        // The stream is copied into info.file in 8 KiB chunks; a null input stream returns false,
        // and any I/O exception is logged and also returns false.
        this.contentResolver?.openInputStream(info.fromUri)?.use { input ->
            FileOutputStream(info.file).use { output ->
                val buffer = ByteArray(1024 * 8)
                var len: Int
                while (input.read(buffer).also { ret -> len = ret } != -1) {
                    output.write(buffer, 0, len)
                }
                output.flush()
                KGLog.d(TAG, "PhotoPickerActivity::copyUriToFile > ${info}")
            }
            true
        } ?: false
    }.onFailure {
        KGLog.e(TAG, "PhotoPickerActivity::copyUriToFile > fail", it)
    }.getOrDefault(false)

    private fun convertOutFormat(file: File, outfile: File) {
        when {
            // Any format other than "png" or "jpg" is encoded as PNG, though the output file name
            // still carries the requested extension.
            mCropOutFormat == CROP_FORMAT_PNG -> toPNG(file, outfile)
            mCropOutFormat == CROP_FORMAT_JPG -> toJPG(file, outfile)
            else -> toPNG(file, outfile)
        }
    }

    private fun toPNG(file: File, outfile: File) {
        runCatching {
            // The file is decoded at full size in ARGB_8888, then written with quality 100, a
            // value the PNG format ignores because it is lossless.
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(file.path, options)

            // An existing output file is deleted first so FileOutputStream writes a fresh file.
            if (outfile.exists() && outfile.isFile) {
                outfile.delete()
            }

            FileOutputStream(outfile).use {
                val format = Bitmap.CompressFormat.PNG
                bitmap.compress(format, 100, it)
                it.flush()
            }
            // The bitmap is recycled only after a successful write; errors are logged and leave
            // outfile missing or partial, which callers detect by its length.
            bitmap.recycle()
        }.onFailure {
            KGLog.e(TAG, "PhotoPickerActivity::toPNG > fail", it)
        }
    }

    private fun toJPG(file: File, outfile: File) {
        runCatching {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inJustDecodeBounds = false
            // Decoding and writing mirror toPNG, but the output is JPEG at quality 100, and any
            // transparency is lost in that encoding.
            val bitmap = BitmapFactory.decodeFile(file.path, options)

            if (outfile.exists() && outfile.isFile) {
                outfile.delete()
            }

            FileOutputStream(outfile).use {
                val format = Bitmap.CompressFormat.JPEG
                bitmap.compress(format, 100, it)
                it.flush()
            }
            bitmap.recycle()
        }.onFailure {
            KGLog.e(TAG, "PhotoPickerActivity::toJPG > fail", it)
        }
    }

}
