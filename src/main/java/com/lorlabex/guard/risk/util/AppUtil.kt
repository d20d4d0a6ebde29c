/*
 * Gathers three facts about the running app: its first signing certificate, the library paths
 * mapped into this process, and the names of the native libraries it ships. getByInstall first
 * lists the native library directory. Only when that yields nothing does it fall back to the base
 * and split APK paths and read the lib/ entries of each zip. The resulting sets can mix bare file
 * names and absolute paths.
 */
package com.lorlabex.guard.risk.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Process
import com.lorlabex.tools.KGTools
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.zip.ZipFile

class AppUtil {

    companion object {

        /**
         * Any failure, such as the package lookup throwing, is swallowed by runCatching and yields
         * null, as does a missing or empty signer array.
         */
        fun getAppSignature(context: Context): Signature? {
            return runCatching {
                val packageName = context.packageName
                val pm = context.packageManager

                // From API 28 the signers come from signingInfo, which may be null; older releases
                // use the deprecated signatures field.
                val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo?.apkContentsSigners
                } else {
                    @Suppress("DEPRECATION")
                    pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                }

                // Only the first signer is returned; with several signers the rest are ignored.
                if (signatures.isNullOrEmpty()) null else signatures[0]
            }.getOrNull()
        }

        /**
         * Failing to open the maps file throws IOException to the caller instead of returning an
         * empty set.
         */
        @Throws(IOException::class)
        fun getLoadedSoPaths(): Set<String> {
            val paths = HashSet<String>()
            val pid = Process.myPid()

            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader("/proc/$pid/maps"))
                reader.use { input ->
                    var line: String?
                    while (input.readLine().also { line = it } != null) {
                        if (line!!.contains(".so")) {
                            // For example "7f12 r-xp 00000000 fd:00 1234 /system/lib64/libc.so"
                            // splits into six fields, and parts[5] is the path; the HashSet keeps
                            // one entry even though a library maps several segments.
                            val parts = line!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                            // the sixth column of a maps line is the mapped file path
                            if (parts.size >= 6) {
                                paths.add(parts[5])
                            }
                        }
                    }
                }
            } finally {
                reader?.let { KGTools.closeIO(it) }
            }

            return paths
        }

        /**
         * Returns the names of the native library dir's own ".so" files and absolute paths from
         * its subdirectories, or, when that is empty, bare file names taken from the APK entries.
         */
        fun getByInstall(context: Context): Set<String> {
            // The set returned here is the mutable one from getInstalledSoPaths, so APK names are
            // added into it; an APK that cannot be opened as a zip throws out of this method.
            val installedSos = getInstalledSoPaths(context)
            // nothing extracted to the native library dir: read the library names from the APKs
            if (installedSos.isEmpty()) {
                val apks = getSplitApkPaths(context)

                for (apk in apks) {
                    installedSos.addAll(getSoFromApk(apk))
                }
            }

            return installedSos
        }

        /**
         * If anything throws midway, getOrDefault returns the same set, holding whatever was added
         * before the failure.
         */
        private fun getInstalledSoPaths(context: Context): HashSet<String> {
            val nativePaths = HashSet<String>()
            return runCatching {
                val appInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
                val nativeLibRoot = File(appInfo.nativeLibraryDir)

                if (nativeLibRoot.exists() && nativeLibRoot.isDirectory) {
                    // Adds the names of ".so" files lying directly in the root, as the blacklist
                    // and the APK entries name them, and the paths of those one level below the
                    // root's subdirectories.
                    nativeLibRoot.listFiles()?.forEach { archDir ->
                        if (archDir.isFile && archDir.name.endsWith(".so")) {
                            nativePaths.add(archDir.name)
                        }
                        // listFiles returns null for plain files, so only subdirectories are
                        // descended, and only one level deep.
                        archDir.listFiles()?.forEach { libFile ->
                            val name = libFile.name
                            if (name.endsWith(".so")) {
                                nativePaths.add(libFile.absolutePath)
                            }
                        }
                    }
                }

                nativePaths
            }.getOrDefault(nativePaths)
        }

        private fun getSoFromApk(apkPath: String): Set<String> {
            var zipFile: ZipFile? = null
            val sos = HashSet<String>()

            return try {
                zipFile = ZipFile(apkPath)
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    val name = entry.name
                    // For example lib/arm64-v8a/libfoo.so becomes libfoo.so, so copies for
                    // different ABIs collapse into one name.
                    if (name.startsWith("lib/") && name.endsWith(".so")) {
                        val lastIndexOf = name.lastIndexOf("/")
                        val libName = name.substring(lastIndexOf + 1)
                        sos.add(libName)
                    }
                }

                sos
            } finally {
                zipFile?.let { KGTools.closeIO(it) }
            }
        }

        /**
         * The base APK comes first; splitSourceDirs is null when the app has no splits, which adds
         * nothing.
         */
        private fun getSplitApkPaths(context: Context): MutableList<String> {
            val apkPaths = mutableListOf<String>()
            val appInfo = context.applicationInfo
            apkPaths.add(appInfo.sourceDir)

            appInfo.splitSourceDirs?.forEach { splitPath ->
                apkPaths.add(splitPath)
            }
            return apkPaths
        }
    }

}
