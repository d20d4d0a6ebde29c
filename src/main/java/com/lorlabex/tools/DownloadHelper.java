/*
 * Downloads a URL into a file. Configure it with the chained setters, then call start. If the
 * output file already exists, start reports success at once on the calling thread. Otherwise it
 * runs the before hook on the calling thread and streams the body into output on a thread started
 * through ThreadUtil, where the listener is also called. cancel only suppresses the listener call;
 * the download itself keeps going.
 */
package com.lorlabex.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    private DownloadDoneListener listener;
    private Runnable threadBefore;

    private String srcUrl;
    private File output;

    /**
     * A one-element array lets the anonymous Runnable see a later cancel; start makes a new array
     * each time, so cancel affects only the most recent start.
     */
    private boolean[] cancelSwitch;

    public DownloadHelper url(String srcUrl) {
        this.srcUrl = srcUrl;
        return this;
    }

    public DownloadHelper output(File output) {
        this.output = output;
        return this;
    }

    public DownloadHelper doneListener(DownloadDoneListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadHelper before(Runnable threadBefore) {
        this.threadBefore = threadBefore;
        return this;
    }

    public void start() {
        if (srcUrl == null)
            throw new NullPointerException("srcUrl == null");
        if (output == null)
            throw new NullPointerException("output == null");
        // Reset before the existence check, so a cancel from an earlier start does not silence
        // this one.
        cancelSwitch = new boolean[]{ false };

        // Any existing file counts as done; a failed download removes its file so it is retried.
        if (FileUtil.isExistsFile(output)) {
            KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> already existing this image file");

            // The flag was just set to false, so here the listener always fires when one is set.
            if (listener != null && !cancelSwitch[0])
                listener.onThreadDownloadDone(true, output);
            return;
        }

        if (threadBefore != null)
            threadBefore.run();

        // The worker captures this start's array, so a later start that replaces cancelSwitch does
        // not touch this run's flag.
        final boolean[] cancelStatus = cancelSwitch;
        ThreadUtil.start(new Runnable() {
            @Override
            public void run() {
                FileUtil.createFile(output);

                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(srcUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // The 5 s limit covers connecting only; reads use the connection's default
                    // timeout.
                    conn.setConnectTimeout(5000);
                    is = conn.getInputStream();
                    fos = new FileOutputStream(output);
                    // Writes straight into output; on failure the file is removed.
                    byte[] buf = new byte[1024];
                    int bufLen;
                    // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                    while ((bufLen = is.read(buf)) != -1) {
                        fos.write(buf, 0, bufLen);
                    }
                    KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download success");

                    if (listener != null && !cancelStatus[0])
                        listener.onThreadDownloadDone(true, output);
                } catch (Exception e) {
                    KGLog.w("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download failed", e);
                    output.delete();

                    if (listener != null && !cancelStatus[0])
                        listener.onThreadDownloadDone(false, output);
                } finally {
                    KGTools.closeIO(is, fos);
                    if (conn != null)
                        conn.disconnect();
                }
            }
        });
    }

    /**
     * Does nothing before the first start; afterwards it stops only the listener call, and the
     * file is still written.
     */
    public void cancel() {
        if (cancelSwitch != null)
            cancelSwitch[0] = true;
    }

    /**
     * Called on the worker thread after a download, or on the thread that called start when the
     * file already exists.
     */
    public interface DownloadDoneListener {
        void onThreadDownloadDone(boolean isOk, File output);
    }
}
