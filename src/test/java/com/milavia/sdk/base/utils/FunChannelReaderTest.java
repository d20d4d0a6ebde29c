package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavia.sdk.base.walle.WalleChannelReader;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FunChannelReaderTest {

    /** An APK-like ZIP; with a channel, an APK Signing Block holding it sits before the central directory. */
    private static File apk(String channel) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        byte[] zip = zipped.toByteArray();
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // With no ZIP comment, the End of Central Directory record is the last 22 bytes; its
        // offset 16 holds the central directory start.
        int eocd = zip.length - 22;
        int cdOffset = in.getInt(eocd + 16);
        byte[] block = new byte[0];
        if (channel != null) {
            byte[] value = ("{\"channel\":\"" + channel + "\"}").getBytes(StandardCharsets.UTF_8);
            // The size counts everything after its own leading 8-byte field: pair length, ID,
            // value, the repeated size and the 16-byte magic. For "rustore" the value is 21 bytes,
            // so size is 57 and the buffer 65.
            long size = 8 + 4 + value.length + 8 + 16;
            ByteBuffer out = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            out.putLong(size).putLong(4 + value.length).putInt(WalleChannelReader.CHANNEL_BLOCK_ID).put(value)
                    .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            block = out.array();
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The block has to sit directly before the central directory, which is where readers find
        // it.
        file.write(zip, 0, cdOffset);
        file.write(block);
        file.write(zip, cdOffset, zip.length - cdOffset);
        byte[] bytes = file.toByteArray();
        // Inserting the block shifts both the central directory and the EOCD by its length, so the
        // stored offset is patched at the moved EOCD.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + block.length + 16, cdOffset + block.length);
        File apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), bytes);
        return apk;
    }

    @Test
    public void theChannelIsReadFromTheApkSigningBlock() throws Exception {
        UnityCalls unity = UnityCalls.start();
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk("rustore").getPath();
        assertEquals("rustore", unity.run("com.obterex.sdk.unity3d.ObterexSdkUtilsWrapper getAdPkgChannelCode"));
    }

    @Test
    public void anApkWithoutASigningBlockHasNoChannel() throws Exception {
        UnityCalls.start();
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(null).getPath();
        assertNull(WalleChannelReader.getChannel(RuntimeEnvironment.getApplication()));
    }
}
