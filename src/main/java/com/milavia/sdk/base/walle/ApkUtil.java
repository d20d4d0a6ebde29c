package com.milavia.sdk.base.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * Finds the APK Signing Block, which sits right before the ZIP central directory, and reads its
 * id-value pairs.
 */
final class ApkUtil {

    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private ApkUtil() {
    }

    /**
     * The whole signing block and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirOffset(channel);
        // The smallest block is 32 bytes: an 8-byte size, then the 24-byte footer of size and
        // magic.
        if (cdOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("no room for an APK Signing Block");
        }
        // Footer layout: the uint64 size at 0, then the two 8-byte halves of the magic at 8 and
        // 16.
        ByteBuffer footer = read(channel, cdOffset - 24, 24);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("no APK Signing Block before the central directory");
        }
        long sizeInFooter = footer.getLong(0);
        // The size field counts everything but itself: for a 4096-byte block it holds 4088.
        long totalSize = sizeInFooter + 8;
        long blockOffset = cdOffset - totalSize;
        // A size below 24 can't hold the footer. A size above Integer.MAX_VALUE can't be
        // allocated. A negative offset would start before the file.
        if (sizeInFooter < footer.capacity() || totalSize > Integer.MAX_VALUE || blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        ByteBuffer block = read(channel, blockOffset, (int) totalSize);
        // The size is stored at both ends of the block, and the two must agree.
        if (block.getLong(0) != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ");
        }
        return new Pair<>(block, blockOffset);
    }

    /**
     * The id-value pairs of a signing block: each is a uint64 length, a uint32 id and the value.
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        // duplicate leaves the caller's position and limit alone. The order is set again because a
        // duplicate starts big-endian.
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        // The pairs lie between the leading 8-byte size and the 24-byte footer.
        pairs.limit(block.capacity() - 24);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        // Fewer than 8 bytes left ends the loop; such trailing bytes are ignored.
        while (pairs.remaining() >= 8) {
            long len = pairs.getLong();
            // len counts the 4-byte id, so it is at least 4. A uint64 above Long.MAX_VALUE reads
            // as negative and also fails here.
            if (len < 4 || len > pairs.remaining()) {
                throw new SignatureNotFoundException("bad id-value pair length: " + len);
            }
            // Taken before getInt moves the position past the id.
            int next = pairs.position() + (int) len;
            int id = pairs.getInt();
            // The slice shares the block's bytes and starts big-endian, whatever the order of
            // pairs.
            ByteBuffer value = pairs.slice();
            value.limit((int) len - 4);
            // A repeated id keeps the later value, in the first one's place in the order.
            idValues.put(id, value);
            pairs.position(next);
        }
        return idValues;
    }

    private static long findCentralDirOffset(FileChannel channel) throws IOException, SignatureNotFoundException {
        long size = channel.size();
        if (size < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("not a ZIP file");
        }
        // The EOCD record ends the file, followed only by a comment of at most 65535 bytes.
        int tail = (int) Math.min(size, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer buf = read(channel, size - tail, tail);
        // Scans from the shortest comment back. The stored comment length must match, so bytes
        // that merely look like the signature inside a comment are skipped. With no comment, the
        // record starts 22 bytes before the end.
        for (int commentLen = 0; commentLen <= tail - EOCD_MIN_SIZE; commentLen++) {
            int pos = tail - EOCD_MIN_SIZE - commentLen;
            if (buf.getInt(pos) == EOCD_SIG && (buf.getShort(pos + 20) & 0xffff) == commentLen) {
                // The offset at 16 is a uint32; the mask keeps offsets of 2 GiB and over positive.
                return buf.getInt(pos + 16) & 0xffffffffL;
            }
        }
        throw new SignatureNotFoundException("no ZIP end of central directory");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int len) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.hasRemaining()) {
            // A positional read leaves the channel's own position untouched; -1 before the buffer
            // fills means the file is shorter than asked.
            if (channel.read(buf, offset + buf.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        // Sets the limit to len and the position to 0 for the absolute reads of the callers.
        buf.flip();
        return buf;
    }
}
