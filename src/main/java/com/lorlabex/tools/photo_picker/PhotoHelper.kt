/*
 * Lets a caller pick images or videos through PhotoPickerActivity and get the chosen files back,
 * and also detects an image file's type from its first bytes. A caller builds a Config, then
 * openAlbum stores the callback in the shared mCallback, prepares a cache folder on a worker
 * thread the first time, and starts the picker activity with the config passed as intent extras.
 * The picker returns its results through handleDataCallback, which delivers them on the UI thread
 * once and then drops the callback. MediaInfo records where each picked item came from and the
 * file it goes to under the cache folder.
 */
package com.lorlabex.tools.photo_picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Size
import com.lorlabex.tools.FileUtil
import com.lorlabex.tools.KGLog
import com.lorlabex.tools.ThreadUtil
import java.io.File
import java.io.FileInputStream

object PhotoHelper {

    /**
     * Only one pending callback is held, so a second openAlbum before results arrive replaces the
     * first, and the first then never receives results.
     */
    private var mCallback: ICallback<List<MediaInfo>>? = null


    /**
     * Set once the cache folder has been wiped and recreated. The object lives for the whole
     * process, so later opens skip the wipe and keep files from earlier picks.
     */
    private var mEnvReady = false


    @JvmStatic
    fun checkPicMime(filePath: String, iBack: ICallback<String>) {
        // Reading happens on a worker thread, and every outcome, including a failed open or read,
        // reaches iBack on the UI thread.
        ThreadUtil.start {
            try {
                FileInputStream(filePath).use { fis ->
                    val bs = ByteArray(8)
                    // If the file is shorter than the checked bytes, the unread slots stay zero,
                    // so the file gets the empty result unless its first bytes already match.
                    fis.read(bs, 0, 8)
                    fis.close()
                    // PNG and JPEG file signatures
                    if (bs[0] == (-119).toByte() && bs[1] == 80.toByte() && bs[2] == 78.toByte() && bs[3] == 71.toByte()) {
                        ThreadUtil.runOnUI { iBack.onResult("PNG") }
                    } else if (bs[0] == 0xFF.toByte() && bs[1] == 0xD8.toByte() && bs[2] == 0xFF.toByte()) {
                        ThreadUtil.runOnUI { iBack.onResult("JPG") }
                    } else {
                        ThreadUtil.runOnUI { iBack.onResult("") }
                    }
                }
            } catch (e: Throwable) {
                // Any error, such as a missing path, reports an empty string instead of throwing.
                ThreadUtil.runOnUI { iBack.onResult("") }
            }
        }
    }

    @JvmStatic
    fun openAlbum(activity: Activity, config: Config, iCallback: ICallback<List<MediaInfo>>?) {
        KGLog.d(TAG, "PhotoHelper::openAlbum > $config")
        // The callback is stored only after the folder is ready, and the activity is started from
        // the UI thread.
        initTmpDir(activity) {
            mCallback = iCallback
            val intent = Intent(activity, PhotoPickerActivity::class.java)
            intent.putExtra("media_type", config.mediaType)
            intent.putExtra("count", config.count)
            intent.putExtra("is_crop", config.isCrop)
            intent.putExtra("crop_width", config.cropWidth)
            intent.putExtra("crop_height", config.cropHeight)
            intent.putExtra("crop_format", config.cropOutFormat)
            activity.startActivity(intent)
        }
    }


    fun interface ICallback<T> {
        fun onResult(t: T)
    }


    /**
     * Called from the picker side. Clearing the callback after delivery means each openAlbum
     * delivers a list at most once.
     */
    internal fun handleDataCallback(list: List<MediaInfo>) {
        ThreadUtil.runOnUI {
            mCallback?.onResult(list)
            mCallback = null
        }
    }


    internal fun tmpDir(context: Context): File {
        return FileUtil.getAppCacheDir(context, "sdk.photo.picker")
    }


    /**
     * done always runs on the UI thread, either right away when the folder is ready or after it
     * has been deleted and recreated in the background.
     */
    private fun initTmpDir(activity: Activity, done: () -> Unit) {
        if (mEnvReady) {
            ThreadUtil.runOnUI { done() }
            return
        }
        ThreadUtil.start {
            val tmpDir = tmpDir(activity)
            FileUtil.delete(tmpDir)
            FileUtil.createFolder(tmpDir)
            mEnvReady = true
            ThreadUtil.runOnUI { done() }
        }
    }


    class Config {

        internal var mediaType: String? = null
            private set

        internal var count = 1
            private set

        private var isCropRequested = false

        /**
         * Worked out on each read, so crop and ofImage may be called in any order. For example,
         * ofImage(1).crop(300, 200) gives true, while ofImage(3).crop(300, 200) or
         * ofVideo().crop(300, 200) gives false.
         */
        internal val isCrop: Boolean
            get() {
                return if (mediaType == MEDIA_IMAGE && count == 1) isCropRequested else false
            }

        internal var cropWidth = 0
            private set

        internal var cropHeight = 0
            private set

        internal var cropOutFormat: String? = "jpg"
            private set

        fun ofImage(count: Int = 1): Config {
            this.count = fixCount(count)
            this.mediaType = MEDIA_IMAGE
            return this
        }

        fun ofVideo(count: Int = 1): Config {
            this.count = fixCount(count)
            this.mediaType = MEDIA_VIDEO
            return this
        }

        fun ofAll(count: Int = 1): Config {
            this.count = fixCount(count)
            this.mediaType = MEDIA_ALL
            return this
        }

        fun ofCustom(mimeType: String, count: Int = 1): Config {
            this.count = fixCount(count)
            this.mediaType = mimeType
            return this
        }

        fun cropOutFormat(suffix: String?): Config {
            cropOutFormat = suffix
            return this
        }

        fun crop(width: Int, height: Int): Config {
            cropWidth = width
            cropHeight = height
            // A zero or negative side, as in crop(0, 200), turns the crop request off but still
            // stores both values.
            isCropRequested = cropWidth > 0 && cropHeight > 0
            return this
        }

        fun crop(size: Size): Config {
            return crop(size.width, size.height)
        }

        fun openAlbum(activity: Activity, iCallback: ICallback<List<MediaInfo>>?) {
            PhotoHelper.openAlbum(activity, this, iCallback)
        }

        /**
         * A count of -5 or 0 becomes 1, and larger values pass unchanged with no upper limit.
         */
        private fun fixCount(count: Int): Int {
            if (count < 1) {
                return 1  // 至少选择一个
            }
            return count
        }

        override fun toString(): String {
            return "Config(mediaType=$mediaType, count=$count, isCrop=$isCrop, cropWidth=$cropWidth, cropHeight=$cropHeight)"
        }
    }

    class MediaInfo(
        internal val fromUri: Uri,
        @JvmField val fileName: String,
        @JvmField val size: Long,
        outDir: File,
    ) {

        /**
         * Built from outDir and fileName when the object is created; the file need not exist yet,
         * which is what fileValid checks.
         */
        @JvmField
        val file = File(outDir, fileName)

        fun fileValid(): Boolean {
            return file.exists() && file.isFile
        }

        override fun toString(): String {
            return "MediaInfo(fromUri=$fromUri, fileName='$fileName', size=$size, file=$file)"
        }
    }


    const val MEDIA_IMAGE = "image"

    const val MEDIA_VIDEO = "video"


    const val MEDIA_ALL = "all"

    const val TAG = "sdk-log-PhotoPicker"

}
