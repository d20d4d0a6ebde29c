package com.lorlabex.tools.imgloader.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files cached by key (an image URL) in one directory, one file a key named by the key's md5.
 * An entry is written through an Editor into a temporary file that commit moves into place, so a
 * reader never sees half a file. A cache written under another version is emptied when opened, and
 * once the files pass maxSize the least recently used ones are deleted.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "cache.version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, String version, long maxSize) throws IOException {
        if (directory == null) {
            throw new IOException("no cache directory");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // A missing or different version empties the directory, old version file included, before
        // the new version is written.
        if (!version.equals(readVersion(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            try (OutputStream out = new FileOutputStream(versionFile)) {
                out.write(version.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new DiskLruCache(directory, maxSize);
    }

    /**
     * The cached file of the key, or null when there is none.
     */
    public File getFile(String key) {
        File file = entryFile(key);
        if (!file.isFile()) {
            return null;
        }
        // Reading moves the file's time forward, so flush orders files by last use, not by write
        // time.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public Editor edit(String key) {
        return new Editor(entryFile(key));
    }

    /**
     * Deletes the least recently used files while the cache is over its size.
     */
    public synchronized void flush() {
        // The version file is left out of the size and is never deleted here.
        File[] files = directory.listFiles((dir, name) -> !name.equals(VERSION_FILE) && !name.endsWith(TMP_SUFFIX));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        if (size <= maxSize) {
            return;
        }
        // Oldest first. With maxSize 100 and files of 60, 50 and 30 (oldest first), the size is
        // 140; deleting the 60 leaves 80, and the loop stops.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }

    public File getDirectory() {
        return directory;
    }

    private File entryFile(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so every name is exactly 32 hex digits.
            return new File(directory, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            // MD5 is an algorithm every Java platform must provide.
            throw new IllegalStateException(e);
        }
    }

    private static String readVersion(File versionFile) {
        if (!versionFile.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(versionFile, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes one entry: newOutputStream, then commit to keep it or abort to drop it.
     */
    public final class Editor {
        private final File file;
        private final File tmp;

        private Editor(File file) {
            this.file = file;
            // The thread id in the name keeps two threads writing the same key off one temporary
            // file.
            this.tmp = new File(file.getPath() + TMP_SUFFIX + Thread.currentThread().getId());
        }

        public OutputStream newOutputStream() throws FileNotFoundException {
            return new FileOutputStream(tmp);
        }

        public void commit() throws IOException {
            // When the rename fails, the temporary file is deleted and the old entry, if any,
            // stays.
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot commit " + file);
            }
        }

        public void abort() {
            tmp.delete();
        }

        /**
         * The entry's file; it exists once committed.
         */
        public File getOutputFile() {
            return file.isFile() ? file : null;
        }
    }
}
