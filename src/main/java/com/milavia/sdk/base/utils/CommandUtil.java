/*
 * Runs shell commands and reads system properties, both through one lazily created instance. exec
 * starts sh and feeds it the command on stdin, then collects stdout to the end and waits for the
 * process. getProperty reaches android.os.SystemProperties by reflection.
 */
package com.milavia.sdk.base.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class CommandUtil {

    private CommandUtil() {

    }

    public final static CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder's field is built the first time getSingleInstance loads this class, and class
     * initialization runs once, so every caller shares one instance.
     */
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }

    /****
     * 取得系统配置属性
     */
    public String getProperty(String key) {
        try {
            // Any Throwable from the lookup or the call is swallowed, such as the class or method
            // not being present, so callers get null rather than an exception.
            String propertyValue = (String) Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{key});
            if (propertyValue != null) {
                return propertyValue;
            }
        } catch (Throwable e) {
        }
        return null;

    }

    public String exec(String command) {
        Process pro = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            pro = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(pro.getOutputStream());
            bis = new BufferedInputStream(pro.getInputStream());

            // input; stderr is never read, so the shell discards it
            bos.write("exec 2>/dev/null\n".getBytes());
            bos.write(command.getBytes());
            bos.write('\n');
            bos.flush();
            // Closing stdin sends end-of-file to sh, so it exits after the command; without this,
            // sh would keep waiting for input and the read below would never finish.
            bos.close();
            // Output is read to the end before waiting for the process to exit.
            String result = getStrFromBufferInputSteam(bis);
            pro.waitFor();

            return result;

        } catch (Exception e) {
            // A failure to start the shell, write or wait yields null, not an empty string.
            return null;
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != pro) {
                pro.destroy();
            }
        }
    }

    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        try {
            int read;
            do {
                // read returns -1 only at end of stream, which ends the loop; a read error stops
                // it early and returns what was collected so far.
                read = bufferedInputStream.read(buffer);
                if (read > 0) {
                    result.append(new String(buffer, 0, read));
                }
            } while (read >= 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
