/*
 * Starts the game for one tick in an empty folder. It checks that the mod's client entrypoint runs
 * and that the first start writes the default config and creates the glint folder.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void firstStartWritesTheDefaultConfigAndTheGlintFolder(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        String out = game.run("ticks", "1");

        assertTrue(out.contains("[fabric] client entrypoint me.elroto.crystalfx.CrystalFX"), out);
        JsonObject config = JsonParser.parseString(Files.readString(game.config())).getAsJsonObject();
        assertTrue(config.get("enabled").getAsBoolean());
        assertEquals(23, config.get("coreOpacity").getAsInt());
        // The default core and glass glint keys differ, so linking is not in effect on a first
        // start.
        assertEquals("builtin:FANCY", config.getAsJsonObject("core").get("glintTextureKey").getAsString());
        assertEquals("builtin:PINK", config.getAsJsonObject("glass").get("glintTextureKey").getAsString());
        assertTrue(config.getAsJsonObject("core").get("naturalCoreBloomEnabled").getAsBoolean());
        assertTrue(Files.isDirectory(dir.resolve("config").resolve("crystalfx").resolve("glints")));
    }
}
