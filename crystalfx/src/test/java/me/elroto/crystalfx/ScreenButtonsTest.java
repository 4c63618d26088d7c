/*
 * Presses the screen's folder, link and rescan buttons and checks the platform open request each
 * one prints. A glint added after the screen was built must be refused there but accepted on the
 * fresh screen the rescan opens.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenButtonsTest {
    private static final String FOLDER = "Custom Glints/Folder & Rescan/";
    private static final String CORE_TEXTURE = "Core/Core Glint/Core Glint Texture";

    @Test
    void buttonsOpenTheFolderAndTheLinkAndRescanBuildsAFreshScreen(@TempDir Path dir) throws Exception {
        String out = new GameRun(dir).run("open-config", "crystalfx",
                "press", FOLDER + "Open Glint Folder", "press", FOLDER + "Get More Glints",
                "glint-add", "Star.png", "set", CORE_TEXTURE + "=file:Star",
                "press", FOLDER + "Rescan Glints", "set", CORE_TEXTURE + "=file:Star", "show");

        Path glints = dir.resolve("config").resolve("crystalfx").resolve("glints");
        // The platform line precedes the press echo, so the folder is opened during the press.
        assertTrue(out.contains("[platform] open file " + glints + "\n[screen] press " + FOLDER + "Open Glint Folder\n"), out);
        assertTrue(Pattern.compile("\\[platform] open uri https://\\S+\n\\[screen] press " + Pattern.quote(FOLDER + "Get More Glints"))
                .matcher(out).find(), out);
        // the open screen lists the glints it was built with; the rescanned one lists the new PNG
        assertTrue(out.contains("[screen] set " + CORE_TEXTURE + " = file:Star (refused)\n"), out);
        // Rescan opens a new Crystal Glow screen, printed ahead of the press echo.
        assertTrue(out.contains("[screen] open: Crystal Glow\n[screen] press " + FOLDER + "Rescan Glints\n"), out);
        assertTrue(out.contains("[screen] set " + CORE_TEXTURE + " = file:Star\n"), out);
        assertTrue(out.contains("      Core Glint Texture: Star\n"), out);
    }
}
