/*
 * Writes a hand-made config file, starts the game once and reads back the file the game rewrote.
 * It checks that out-of-range values are pulled into range and glint keys are normalised. It also
 * checks that linking copies the core glint key to the glass and that the flat bloom fields follow
 * the part settings. A file that cannot be parsed must show the defaults on screen yet stay
 * untouched on disk.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {
    /**
     * Runs with no arguments, so GameRun writes no default file first and the game reads exactly
     * this JSON. The result depends on the game writing its sanitized config back to the same
     * path.
     */
    private static JsonObject startWith(GameRun game, String json) throws Exception {
        Files.createDirectories(game.config().getParent());
        Files.writeString(game.config(), json);
        game.run();
        return JsonParser.parseString(Files.readString(game.config())).getAsJsonObject();
    }

    @Test
    void handEditedValuesAreSanitizedAndWrittenBack(@TempDir Path dir) throws Exception {
        // Expected results for these inputs: opacity -5 becomes 0 and coreOpacity 250 becomes 100.
        // " builtin:aqua " is trimmed and upper-cased to builtin:AQUA, and with
        // linkedGlintTextures true the glass PINK is replaced by the core's AQUA. glintZoom 2
        // becomes 5, intensity 999 becomes 300 and netherPortalSpeed 500 becomes 200. A colour of
        // 0 becomes 0xFF40FF and a spread of 0 becomes 1.
        JsonObject config = startWith(new GameRun(dir), """
                {"opacity": -5, "coreOpacity": 250, "linkedGlintTextures": true,
                 "core": {"glintTextureKey": " builtin:aqua ", "glintZoom": 2, "glintBloomEnabled": true,
                          "glintBloomIntensity": 999, "netherPortalSpeed": 500, "naturalCoreBloomColor": 0},
                 "glass": {"glintTextureKey": "builtin:PINK", "glintBloomSpread": 0, "endGatewayBloomIntensity": 77}}
                """);
        JsonObject core = config.getAsJsonObject("core");
        JsonObject glass = config.getAsJsonObject("glass");

        assertEquals(0, config.get("opacity").getAsInt());
        assertEquals(100, config.get("coreOpacity").getAsInt());
        assertEquals("builtin:AQUA", core.get("glintTextureKey").getAsString());
        assertEquals("builtin:AQUA", glass.get("glintTextureKey").getAsString());
        assertEquals(5, core.get("glintZoom").getAsInt());
        assertEquals(300, core.get("glintBloomIntensity").getAsInt());
        assertEquals(200, core.get("netherPortalSpeed").getAsInt());
        assertEquals(0xFF40FF, core.get("naturalCoreBloomColor").getAsInt());
        assertEquals(1, glass.get("glintBloomSpread").getAsInt());
        // the flat bloom fields mirror the part settings
        assertTrue(config.get("armorGlintBloomEnabled").getAsBoolean());
        assertFalse(config.get("itemGlintBloomEnabled").getAsBoolean());
        // The flat glintBloomIntensity carries the sanitized 300, not the raw 999, and the glass
        // endGatewayBloomIntensity of 77 shows up as endGatewayDroppedItemBloomIntensity.
        assertEquals(300, config.get("glintBloomIntensity").getAsInt());
        assertEquals(77, config.get("endGatewayDroppedItemBloomIntensity").getAsInt());
    }

    @Test
    void anUnknownGlintKeyFallsBackToVanilla(@TempDir Path dir) throws Exception {
        // Both an unknown built-in name and a key without the builtin: prefix must end up as
        // builtin:VANILLA.
        JsonObject config = startWith(new GameRun(dir), """
                {"core": {"glintTextureKey": "builtin:NOPE"}, "glass": {"glintTextureKey": "sparkles"}}
                """);
        assertEquals("builtin:VANILLA", config.getAsJsonObject("core").get("glintTextureKey").getAsString());
        assertEquals("builtin:VANILLA", config.getAsJsonObject("glass").get("glintTextureKey").getAsString());
    }

    @Test
    void aBrokenFileGivesTheDefaultsAndIsKeptForTheUser(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        String broken = "{ \"coreOpacity\": 40, ";
        Files.createDirectories(game.config().getParent());
        Files.writeString(game.config(), broken);

        String out = game.run("open-config", "crystalfx");

        // 23% and Old Glint are the default values; the 40 in the cut-off file is not used.
        assertTrue(out.contains("      Core Opacity: 23%\n") && out.contains("      Core Glint Texture: Old Glint\n"), out);
        // The unparseable file is left exactly as written rather than overwritten with defaults.
        assertEquals(broken, Files.readString(game.config()));
    }
}
