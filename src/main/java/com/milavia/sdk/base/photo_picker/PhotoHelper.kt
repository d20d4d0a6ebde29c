/*
 * Builds picker options, opens a picker activity, relays the picked media to a caller, and detects
 * whether an image is PNG or JPG from its first bytes. A caller chains Config's ofImage, ofVideo,
 * ofAll or ofCustom with crop and outMimeType, then calls openAlbum. openAlbum first gets the temp
 * cache directory ready, then stores the callback in the shared mCallback and starts
 * PhotoPickerActivity with the options as intent extras. handleDataCallback hands a list to the
 * stored callback on the UI thread and then clears it, so each openAlbum is answered at most once.
 */
package com.`milavia`.sdk.base.photo_picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Size
import com.`milavia`.sdk.base.utils.FunFileUtil
import com.`milavia`.sdk.base.utils.logD
import com.`milavia`.sdk.base.utils.mainThread
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.`milavia`.sdk.base.utils.workThread
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.Serializable

object PhotoHelper {
    const val TAG = "PhotoPicker"
    const val MEDIA_IMAGE = "image"
    const val MEDIA_VIDEO = "video"
    const val MEDIA_ALL = "all"
    /**
     * There is one callback for the whole object, so a later openAlbum replaces one that has not
     * been answered yet.
     */
    private var mCallback: ICallback<List<MediaInfo>>? = null
    /**
     * Once this is true, initTmpDir skips the delete-and-recreate step and runs its continuation
     * straight away.
     */
    private var mEnvReady = false

    interface ICallback<T> {
        fun onResult(t: T)
    }

    enum class MimeType(
        val kind: MediaKind,
        val mime: String,
    ) {
        JPG(MediaKind.IMAGE, "JPG"),
        PNG(MediaKind.IMAGE, "PNG"),
        /**
         * This is the fallback when the header matches neither PNG nor JPG or the stream cannot be
         * read, and its mime string is empty.
         */
        IMAEG_ORIGINAL(MediaKind.IMAGE, ""),
        VIDEO_ORIGINAL(MediaKind.VIDEO, ""),
        ;

        /**是否为图片**/
        fun isImage() = kind == MediaKind.IMAGE

        /**是否为视频**/
        fun isVideo() = kind == MediaKind.VIDEO

        enum class MediaKind {
            IMAGE,
            VIDEO
        }
    }

    /**
     * file is just outDir joined with fileName and is not checked when built, so fileValid tests
     * that it exists and is a regular file at the time of the call.
     */
    class MediaInfo(internal val fromUri: Uri, fileName: String, @JvmField val size: Long, internal val mime: MimeType, outDir: File) {
        @JvmField
        val fileName: String = fileName
        @JvmField
        val file: File = File(outDir, fileName)
        fun fileValid(): Boolean {
            return file.let { it.exists() && it.isFile }
        }

        override fun toString(): String {
            return "MediaInfo(fromUri=$fromUri, fileName='$fileName', size=$size, file=$file)"
        }

    }

    class Config {
        /**
         * 媒体类型(图片或者视频)
         */
        internal var mediaType: String? = null
            private set

        /**
         * 选择个数
         */
        internal var count: Int = 1
            private set

        /**
         * 是否裁剪
         */
        internal var isCrop: Boolean = false
            get() = if (mediaType == MEDIA_IMAGE && count == 1) field else false
            private set

        /**
         * 裁剪宽度
         */
        internal var cropWidth = 0
            private set

        /**
         * 裁剪高度
         */
        internal var cropHeight = 0
            private set

        /**
         * 输出格式
         * 默认: MimeType.PNG
         */
        private val outMimeTypeSet = mutableSetOf<MimeType>()
        /**
         * This is PNG whenever the set is empty, for example after ofCustom alone or after
         * outMimeType() with no arguments.
         */
        internal val outMimeType: Array<MimeType>
            get() = if (outMimeTypeSet.isEmpty()) {
                arrayOf(MimeType.PNG)
            } else {
                outMimeTypeSet.toTypedArray()
            }

        /**
         * 选择图片
         * @param count 选择张数, 默认为1
         */
        fun ofImage(count: Int = 1): Config {
            checkCount(count)
            mediaType = MEDIA_IMAGE
            // 默认输出png
            outMimeTypeSet.add(MimeType.PNG)
            return this
        }

        /**
         * 选择视频
         * @param count 选择个数, 默认为1
         */
        fun ofVideo(count: Int = 1): Config {
            checkCount(count)
            mediaType = MEDIA_VIDEO
            outMimeTypeSet.add(MimeType.VIDEO_ORIGINAL)
            return this
        }

        /**
         * 选择图片和视频
         * @param count 选择个数, 默认为1
         */
        fun ofAll(count: Int = 1): Config {
            checkCount(count)
            mediaType = MEDIA_ALL
            outMimeTypeSet.add(MimeType.PNG)
            outMimeTypeSet.add(MimeType.VIDEO_ORIGINAL)
            return this
        }

        /**
         * 自定义选择类型, 不建议
         */
        fun ofCustom(mimeType: String, count: Int = 1): Config {
            checkCount(count)
            mediaType = mimeType
            return this
        }

        /**
         * 裁剪
         * @param width 裁剪宽度
         * @param height 裁剪高度
         * 仅图片, 单个生效, 默认原图输出
         */
        fun crop(width: Int, height: Int): Config {
            cropWidth = width
            cropHeight = height
            // Width and height are stored even when one is zero or negative, but crop is then
            // turned off.
            isCrop = width > 0 && height > 0
            return this
        }

        /** 剪裁图片大小  */
        fun crop(size: Size): Config {
            return crop(size.width, size.height)
        }

        /**
         * 默认不用传, 为空时输出 MimeType.PNG
         * 图片时: MimeType.JPG , MimeType.PNG
         * 视频时: MimeType.VIDEO_ORIGINAL
         * 自定义: MimeType.IMAEG_ORIGINAL, MimeType.VIDEO_ORIGINAL
         */
        fun outMimeType(vararg mimeType: MimeType): Config {
            // This replaces whatever ofImage, ofVideo or ofAll added, so it must be called after
            // them to take effect.
            outMimeTypeSet.clear()
            outMimeTypeSet.addAll(mimeType)
            return this
        }

        private fun checkCount(count: Int) {
            // count is assigned only after the check passes, so a rejected value leaves the
            // earlier count in place.
            if (count < 1) throw IllegalArgumentException("The 'count' cannot be less than 1")
            this.count = count
        }

        /**
         * 打开相册
         * @param activity Activity
         * @param iCallback 回调函数
         */
        fun openAlbum(activity: Activity, iCallback: ICallback<List<MediaInfo>>?) {
            logD("$TAG >> PhotoHelper::config > openAlbum, {1}", this)
            // The callback is stored and the activity started only inside this continuation, which
            // runs on the UI thread after the temp directory is ready.
            initTmpDir(activity) {
                mCallback = iCallback
                val intent = Intent(activity, PhotoPickerActivity::class.java)
                intent.putExtra("media_type", mediaType)
                intent.putExtra("count", count)
                intent.putExtra("is_crop", isCrop)
                intent.putExtra("crop_width", cropWidth)
                intent.putExtra("crop_height", cropHeight)
                // The cast selects the Serializable overload of putExtra for the Array<MimeType>.
                intent.putExtra("out_mime_type", outMimeType as Serializable)
                activity.startActivity(intent)
            }
        }

        override fun toString(): String {
            return "Config(mediaType=$mediaType, count=$count, isCrop=$isCrop, " + "cropWidth=$cropWidth, cropHeight=$cropHeight, outMimeTypeSet=$outMimeTypeSet)"
        }
    }

    /**
     * The enum name, such as "PNG", "JPG" or "IMAEG_ORIGINAL", is delivered on the main thread
     * after the file is read on a worker thread.
     */
    internal fun checkPicMime(filePath: String, iBack: ICallback<String>) {
        workThread {
            val name = checkPicMimeSync(filePath).name
            mainThread {
                iBack.onResult(name)
            }
        }
    }

    /**
     * Any exception while opening or reading the file becomes IMAEG_ORIGINAL.
     */
    internal fun checkPicMimeSync(filePath: String) = runCatching {
        FileInputStream(filePath).use {
            checkPicMimeSync(it)
        }
    }.getOrDefault(MimeType.IMAEG_ORIGINAL)

    internal fun checkPicMimeSync(context: Context, uri: Uri) = runCatching {
        // A null stream from openInputStream maps to IMAEG_ORIGINAL, the same as a thrown
        // exception.
        context.contentResolver.openInputStream(uri)?.use {
            checkPicMimeSync(it)
        } ?: MimeType.IMAEG_ORIGINAL
    }.getOrDefault(MimeType.IMAEG_ORIGINAL)

    private fun checkPicMimeSync(inputStream: InputStream): MimeType {
        val fileHeader = ByteArray(8)
        // read may return fewer than 8 bytes, or -1 for an empty stream, and readSize is passed on
        // so that a short header fails both checks; an empty file gives -1 and therefore
        // IMAEG_ORIGINAL.
        val readSize = inputStream.read(fileHeader, 0, fileHeader.size)
        return checkPicMimeByHeader(fileHeader, readSize)
    }

    /**
     * 判断文件类型
     */
    private fun checkPicMimeByHeader(bytes: ByteArray, readSze: Int): MimeType {
        // PNG 文件头 89 50 4E 47
        if (readSze >= 4
            && bytes[0] == 0x89.toByte()
            && bytes[1] == 0x50.toByte()
            && bytes[2] == 0x4E.toByte()
            && bytes[3] == 0x47.toByte()
        ) {
            // The PNG and JPG signatures differ in their first byte, so testing PNG first does not
            // change the result.
            return MimeType.PNG
        // JPG 文件头 FF D8 FF
        } else if (readSze >= 3
            && bytes[0] == 0xFF.toByte()
            && bytes[1] == 0xD8.toByte()
            && bytes[2] == 0xFF.toByte()
        ) {
            return MimeType.JPG
        }
        return MimeType.IMAEG_ORIGINAL
    }

    /**
     * The callback is cleared after it is delivered, so a second list is dropped unless openAlbum
     * has set a new callback.
     */
    internal fun handleDataCallback(list: List<MediaInfo>) {
        ThreadUtil.runOnUI {
            mCallback?.onResult(list)
            mCallback = null
        }
    }

    /**
     * This is the same cache subdirectory that initTmpDir empties and recreates.
     */
    internal fun tmpDir(context: Context): File =
        FunFileUtil.getAppCacheDir(context, "sdk.photo.picker")

    /** 获取文件夹 这个文件夹会被清空 不持久化了 */
    private fun initTmpDir(context: Context, done: () -> Unit) {
        if (mEnvReady) {
            // done is still posted to the UI thread here, so the continuation runs on the same
            // thread on both paths.
            ThreadUtil.runOnUI { done() }
            return
        }
        ThreadUtil.exec {
            val dir = tmpDir(context)
            // Deleting and then recreating the folder empties any files left from earlier picks
            // before mEnvReady is set.
            FunFileUtil.deleteFolder(dir)
            FunFileUtil.mkDirs(dir)
            mEnvReady = true
            ThreadUtil.runOnUI {
                done()
            }
        }
    }

}
