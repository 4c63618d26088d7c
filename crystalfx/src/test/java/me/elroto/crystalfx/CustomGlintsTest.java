/*
 * Checks that PNG files in the glint folder are registered as textures, offered on the screen and
 * reloaded on a rescan. It also checks that a file: glint key binds its texture for drawing, and
 * that non-PNG or unreadable files register nothing.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomGlintsTest {
    private static final String CORE_TEXTURE = "Core/Core Glint/Core Glint Texture";
    private static final String GLASS_TEXTURE = "Glass/Glass Glint/Glass Glint Texture";

    /** The id of the first texture registered for this file name; fails when there is none. */
    private static String registered(String out, String name) {
        // Ids are crystalfx:custom_glints/ plus the lower-cased file stem, an underscore and eight
        // hex digits, so Star.png gives crystalfx:custom_glints/star_ followed by those digits.
        Matcher m = Pattern.compile("\\[texture] register (crystalfx:custom_glints/" + name + "_[0-9a-f]{8})\n").matcher(out);
        assertTrue(m.find(), "no texture registered for " + name + " in:\n" + out);
        return m.group(1);
    }

    @Test
    void folderPngsAreRegisteredListedAndRescannedWithin40Ticks(@TempDir Path dir) throws Exception {
        // The core is set by key and the glass by display label, and both must resolve to the same
        // folder glint. The files are then changed while the game runs, and 40 ticks must be
        // enough for the rescan.
        String out = new GameRun(dir).run("glint-add", "Aqua.png", "glint-add", "Star.png", "glint-bad", "notes.txt",
                "ticks", "1", "open-config", "crystalfx", "set", CORE_TEXTURE + "=file:Aqua", "set", GLASS_TEXTURE + "=Aqua (Folder)",
                "show", "glint-remove", "Aqua.png", "glint-add", "New.png", "glint-change", "Star.png", "ticks", "40");

        // Only output before the screen opens is searched, so both PNGs must be registered within
        // the first tick.
        String firstTick = out.substring(0, out.indexOf("[screen] open"));
        String aqua = registered(firstTick, "aqua");
        String star = registered(firstTick, "star");
        assertFalse(out.contains("custom_glints/notes"), out);
        assertTrue(out.contains("      Core Glint Texture: Aqua (Folder)\n"), out);
        assertTrue(out.contains("      Glass Glint Texture: Aqua (Folder)\n"), out);

        String rescan = out.substring(out.indexOf("[game] wrote Star.png (32x32)"));
        registered(rescan, "new");
        // A changed file is registered under a new id and its old id is released. The removed Aqua
        // is released and never registered again.
        assertNotEquals(star, registered(rescan, "star"));
        assertTrue(rescan.contains("[texture] release " + star + "\n"), rescan);
        assertTrue(rescan.contains("[texture] release " + aqua + "\n"), rescan);
        assertFalse(rescan.contains("[texture] register " + aqua), rescan);
    }

    @Test
    void aFileGlintKeyDrawsWithItsTextureWhileABadPngLoadsNothing(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        // The core glint uses a file: key before the folder holds the file. After one tick
        // Star.png is registered and the broken PNG is not.
        String out = game.run("--config", "core.glintEnabled=true", "--config", "core.glintTextureKey=file:Star",
                "glint-bad", "broken.png", "glint-add", "Star.png", "ticks", "1", "frames", "1");

        assertFalse(out.contains("custom_glints/broken"), out);
        String star = registered(out, "star");
        // The core glint pass must bind that registered id as Sampler1.
        assertTrue(Pattern.compile("  pass \"crystalfx_core_glint_\\w+\" pipeline=\\S+ defines=\\{[^}]*} textures=\\{Sampler1="
                + Pattern.quote(star) + ",").matcher(out).find(), out);
    }
}
