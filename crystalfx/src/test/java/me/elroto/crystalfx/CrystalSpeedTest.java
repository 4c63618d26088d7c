/*
 * Loads the crystal-speed jar and checks that its extra glass passes take extraGlassOpacity while
 * the normal glass passes keep their per-part alpha, all within one translucent draw.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrystalSpeedTest {
    @Test
    void extraGlassPassesTakeExtraGlassOpacityWhileBasePassesKeepTheirs(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir).withMod("crystal-speed");
        String out = game.run("--config", "opacityEnabled=true", "--config", "usePerPartOpacity=true",
                "--config", "outerGlassOpacity=50", "--config", "innerGlassOpacity=20",
                "--config", "extraGlassOpacity=80", "frames", "1");

        // Confirms the extra jar was loaded before the draw is judged.
        assertTrue(out.contains("[fabric] mods: crystal_speed,"), out);
        // Base glass: 24 vertices a part at 127 (outer) and 204 (inner); extra passes: 24 more a part at 50 (80 %).
        assertTrue(out.contains("draw entity_translucent -> main: outer_glass=48 inner_glass=48 cube=24 alpha=50..204"), out);
    }
}
