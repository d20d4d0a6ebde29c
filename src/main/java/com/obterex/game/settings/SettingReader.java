/*
 * Reads a text file from the app's raw resources, or from any stream, into a String. The context
 * comes from the caller, or from Unity's current activity with the no-argument constructor.
 */
package com.obterex.game.settings;

import android.content.Context;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingReader{
    private Context _context;

    public SettingReader(Context context) {
        _context = context;
    }

    public SettingReader() {
        _context = UnityPlayer.currentActivity;
    }

    public String getRawTextFile(String name)
    {
        Resources resources = _context.getResources();
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws
        // Resources.NotFoundException to the caller.
        int id = resources.getIdentifier(name, "raw", _context.getPackageName());
        InputStream is =resources.openRawResource(id);

        return readTextFile(is);
    }

    public String readTextFile(InputStream is)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try
        {
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while((len = is.read(buf)) != -1) {
                byteOut.write(buf, 0, len);
            }
            byteOut.close();
            is.close();
        }
        catch (IOException e)
        {
        }
        // An IOException during reading is swallowed, and the bytes read so far are returned,
        // decoded with the platform default charset.
        return byteOut.toString();
    }
}
