package com.obterex.game.settings;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingReaderTest {

    @Test
    public void aRawTextFileIsReadByName() throws Exception {
        UnityCalls.start();
        // The relative path needs the module directory as the working directory; the raw resource
        // must match the file exactly.
        String expected = new String(Files.readAllBytes(Paths.get("src/main/res/raw/game_settings.txt")), StandardCharsets.UTF_8);
        assertEquals(expected, new SettingReader().getRawTextFile("game_settings"));
    }
}
