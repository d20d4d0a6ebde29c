package com.milavia.sdk.base.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads id-value pairs stored in an APK Signing Block.
 */
public final class PayloadReader {

    private PayloadReader() {
    }

    /**
     * Gets string value for the provided ID from APK Signing Block's {@code APK Signature Scheme V2
     * Block} id-value pairs inside, or returns {@code null} if such value isn't found.
     */
    public static String getString(File file, int id) {
        byte[] bytes = get(file, id);
        if (bytes == null) return null;
        String value = null;
        try {
            // Catches only UnsupportedEncodingException, so null is returned just when the JVM
            // lacks UTF-8.
            value = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gets {@code byte[]} value for the given ID from APK Signing Block's {@code APK Signature Scheme
     * V2 Block} id-value pairs inside, or returns {@code null} if such value isn't found.
     */
    public static byte[] get(File file, int id) {
        Map<Integer, ByteBuffer> idValues = getAll(file);
        // Null covers an unreadable file and a missing signing block alike.
        if (idValues == null) return null;
        ByteBuffer byteBuffer = idValues.get(id);
        return byteBuffer == null ? null : getBytes(byteBuffer);
    }

    /**
     * Copies only position to limit of the backing array; for a slice at offset 10, position 2 and
     * limit 6, the copy covers indexes 12 to 15.
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] result = buffer.array();
        int begin = buffer.arrayOffset() + buffer.position();
        int end = buffer.arrayOffset() + buffer.limit();
        return Arrays.copyOfRange(result, begin, end);
    }

    /**
     * Gets all id-value pairs inside APK Signing Block's {@code APK Signature Scheme V2 Block}, or
     * returns {@code null} if such value isn't found.
     */
    private static Map<Integer, ByteBuffer> getAll(File file) {
        RandomAccessFile randomAccess = null;
        FileChannel channel = null;
        Map<Integer, ByteBuffer> result = null;
        try {
            randomAccess = new RandomAccessFile(file, "r");
            channel = randomAccess.getChannel();
            // getFirst yields the block contents; the second part of the pair is not used here.
            ByteBuffer apkSignatureBlock = ApkUtil.findApkSigningBlock(channel).getFirst();
            result = ApkUtil.findIdValues(apkSignatureBlock);
        } catch (IOException | SignatureNotFoundException ignored) {
        } finally {
            // Channel and file are closed separately, so a failure closing one does not skip the
            // other.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccess != null) {
                try {
                    randomAccess.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }
}
