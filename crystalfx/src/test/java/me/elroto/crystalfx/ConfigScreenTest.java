/*
 * Drives the config screen through the game's open-config, set, show and press commands and checks
 * the printed screen tree and the file left on disk. A set changes only pending values. Save
 * Changes writes them, and with linking on the core texture is copied to the glass. Cancel
 * discards them, so a reopened screen and the file show the earlier values.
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

class ConfigScreenTest {
    /**
     * Setting paths have the form Category/Group/Entry=value, as the screen's set command takes
     * them.
     */
    private static final String CORE_OPACITY = "Crystal/Crystal Opacity/Core Opacity=40";
    private static final String CORE_TEXTURE = "Core/Core Glint/Core Glint Texture=Aqua";

    private static JsonObject config(GameRun game) throws Exception {
        return JsonParser.parseString(Files.readString(game.config())).getAsJsonObject();
    }

    @Test
    void theScreenListsEveryCategoryAndSaveWritesTheChangesWithLinkedGlints(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        String out = game.run("open-config", "crystalfx", "set", CORE_OPACITY,
                "set", "Crystal/General/Link Core And Glass Glints=true", "set", CORE_TEXTURE, "press", "Save Changes");

        // This tree is printed when the screen opens, before any set, so it shows the defaults:
        // linking off and core opacity 23%.
        assertTrue(out.contains("""
                [screen] open: Crystal Glow
                  Crystal
                    General
                      Enabled: true
                      Link Core And Glass Glints: false
                    Crystal Opacity
                      Opacity Enabled: false
                      Global Opacity: 0%
                      Use Per-Part Opacity: false
                      Core Opacity: 23%
                """), out);
        assertTrue(out.contains("  Core\n    Core Glint\n      Glint Enabled: false\n      Core Glint Texture: Old Glint\n"), out);
        assertTrue(out.contains("  Glass\n    Glass Glint\n      Glint Enabled: false\n      Glass Glint Texture: Pink\n"), out);
        assertTrue(out.contains("    Glass Bloom\n      Glint Bloom: false\n"), out);
        assertTrue(out.contains("""
                  Custom Glints
                    Folder & Rescan
                      Open Glint Folder: [button]
                      Get More Glints: [button]
                      Rescan Glints: [button]
                """), out);
        // The game echoes a set with spaces around the equals sign. The press line following at
        // once shows the texture pick was accepted without being marked refused.
        assertTrue(out.contains("[screen] set " + CORE_TEXTURE.replace("=", " = ") + "\n[screen] press Save Changes\n"), out);

        JsonObject config = config(game);
        assertEquals(40, config.get("coreOpacity").getAsInt());
        // Only the core texture was set, yet the saved glass key is AQUA too, because linking was
        // switched on in the same session.
        assertTrue(config.get("linkedGlintTextures").getAsBoolean());
        assertEquals("builtin:AQUA", config.getAsJsonObject("core").get("glintTextureKey").getAsString());
        assertEquals("builtin:AQUA", config.getAsJsonObject("glass").get("glintTextureKey").getAsString());
    }

    @Test
    void aLinkedGlintPickMovesBothPendingTexturesAndCancelDropsIt(@TempDir Path dir) throws Exception {
        // Linking is turned on in the file before the screen opens, so picking the core texture
        // also moves the pending glass texture.
        String out = new GameRun(dir).run("--config", "linkedGlintTextures=true",
                "open-config", "crystalfx", "set", CORE_TEXTURE, "show", "press", "Cancel", "open-config", "crystalfx");

        String picked = out.substring(out.indexOf("[screen] set "), out.indexOf("[screen] press Cancel"));
        assertTrue(picked.contains("      Core Glint Texture: Aqua\n") && picked.contains("      Glass Glint Texture: Aqua\n"), picked);
        // After Cancel and a fresh open, both textures are back to Old Glint. With linking on, the
        // glass shows the core's default instead of its own Pink.
        String reopened = out.substring(out.indexOf("[screen] press Cancel"));
        assertTrue(reopened.contains("      Core Glint Texture: Old Glint\n")
                && reopened.contains("      Glass Glint Texture: Old Glint\n"), reopened);
    }

    @Test
    void cancelLeavesTheFileAsItWas(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        // A first run with no arguments writes the default file, which is the baseline the Cancel
        // run must leave unchanged.
        game.run();
        String before = Files.readString(game.config());

        String out = game.run("open-config", "crystalfx", "set", CORE_OPACITY, "press", "Cancel");

        // The screen reports itself closed before the press is echoed.
        assertTrue(out.contains("[screen] closed\n[screen] press Cancel\n"), out);
        assertEquals(before, Files.readString(game.config()));
    }
}
