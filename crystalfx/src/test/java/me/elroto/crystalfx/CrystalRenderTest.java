/*
 * Runs one frame with given config edits and reads the draw lines the game prints. Each line names
 * the render type, its target, the vertex count per model part and the alpha range. The tests
 * check that disabling the mod gives the plain vanilla draw and that per-part opacity splits parts
 * between the cutout and translucent layers. They also check that each overlay draws only the
 * vertices of its own part.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrystalRenderTest {
    /**
     * For "draw entity_cutout -> main: outer_glass=24 cube=24 alpha=255..255" this captures
     * entity_cutout, main and "outer_glass=24 cube=24".
     */
    private static final Pattern DRAW = Pattern.compile("draw (\\S+) -> (\\S+): (.*) alpha=");
    /**
     * Applied to the third DRAW group, it yields only the part names in order, such as outer_glass
     * and then cube.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\d+");

    /** The first frame of a run with these edits to the mod's default config file. */
    private static String frameWith(Path dir, String... edits) throws Exception {
        return GameRun.frame(runWith(dir, edits), 1);
    }

    /** What a run of one frame with these edits to the mod's default config file printed. */
    private static String runWith(Path dir, String... edits) throws Exception {
        // GameRun writes a default config before the first --config run in a folder, so every edit
        // applies on top of that file.
        GameRun game = new GameRun(dir);
        List<String> args = new ArrayList<>();
        for (String edit : edits) {
            args.add("--config");
            args.add(edit);
        }
        args.addAll(List.of("frames", "1"));
        return game.run(args.toArray(String[]::new));
    }

    @Test
    void withEnabledOffTheCrystalIsVanillaButForItsHiddenBase(@TempDir Path dir) throws Exception {
        // With enabled false the other edits show no effect. All three parts stay in one cutout
        // draw at full alpha, with no base part and no crystalfx target or pass.
        String frame = frameWith(dir, "enabled=false", "opacityEnabled=true", "opacity=50", "core.glintEnabled=true");

        assertTrue(frame.contains("draw entity_cutout -> main: outer_glass=24 inner_glass=24 cube=24 alpha=255..255"), frame);
        assertFalse(frame.contains("base="), frame);
        assertFalse(frame.contains("crystalfx"), frame);
    }

    @Test
    void perPartOpacityMovesEachPartToTheTranslucentLayerWithItsAlpha(@TempDir Path dir) throws Exception {
        String frame = frameWith(dir, "opacityEnabled=true", "usePerPartOpacity=true",
                "coreOpacity=23", "innerGlassOpacity=0", "outerGlassOpacity=50");

        // Inner glass at opacity 0 keeps alpha 255 and stays in the cutout layer. The outer glass
        // at 50 gives alpha 127 and the core at 23 gives 196, so the translucent draw spans
        // 127..196.
        assertTrue(frame.contains("draw entity_cutout -> main: inner_glass=24 alpha=255..255"), frame);
        assertTrue(frame.contains("draw entity_translucent -> main: outer_glass=24 cube=24 alpha=127..196"), frame);
        assertFalse(frame.contains("base="), frame);

        // This run uses the same folder and starts from the file the first run left, which the
        // translucent cube at 196 relies on. At 100 a glass part is not drawn at all, so no cutout
        // draw remains and the outer glass gets no depth clear.
        String hidden = frameWith(dir, "outerGlassOpacity=100", "innerGlassOpacity=100");
        assertTrue(hidden.contains("draw entity_translucent -> main: cube=24 alpha=196..196"), hidden);
        assertFalse(hidden.contains("draw entity_cutout"), hidden);
        assertFalse(hidden.contains("crystalfx_glass_depth_clear -> main: outer"), hidden);
    }

    @Test
    void eachOverlayDrawsOnlyTheVerticesOfItsPart(@TempDir Path dir) throws Exception {
        String output = runWith(dir, "core.glintEnabled=true", "glass.glintEnabled=true",
                "core.endGatewayEffectEnabled=true", "glass.endGatewayEffectEnabled=true",
                "core.netherPortalEffectEnabled=true", "glass.netherPortalEffectEnabled=true",
                "glass.netherPortalBackgroundVisibility=30");
        String frame = GameRun.frame(output, 1);
        // the stand-in binds a missing texture as a blank one, so a built-in glint missing from the jar shows only here
        assertTrue(frame.contains("Sampler1=crystalfx:textures/misc/glints/"), frame);
        assertFalse(output.contains("[texture] missing crystalfx:"), output);

        List<String> drawn = new ArrayList<>();
        Matcher draw = DRAW.matcher(frame);
        while (draw.find()) {
            if (!draw.group(1).startsWith("crystalfx_")) continue;
            List<String> parts = new ArrayList<>();
            PART.matcher(draw.group(3)).results().forEach(part -> parts.add(part.group(1)));
            boolean core = draw.group(1).startsWith("crystalfx_core_");
            // Core overlays must hold only cube vertices, and glass overlays only outer_glass
            // followed by inner_glass.
            assertEquals(core ? List.of("cube") : List.of("outer_glass", "inner_glass"), parts, draw.group());
            // Trailing hex and numeric segments are stripped, so
            // crystalfx_core_natural_bloom_246_19_255 becomes crystalfx_core_natural_bloom.
            drawn.add(draw.group(1).replaceAll("_[0-9a-f]+(_\\d+)*$", ""));
        }
        // Each of the five overlay layers must have been drawn for both parts.
        for (String part : List.of("core", "glass")) {
            for (String layer : List.of("_glint", "_end_gateway_background", "_end_gateway_visible",
                    "_nether_portal_background", "_nether_portal_visible")) {
                assertTrue(drawn.contains("crystalfx_" + part + layer), part + layer + " not in " + drawn);
            }
        }
        assertTrue(drawn.contains("crystalfx_core_natural_visible"), drawn.toString());
        assertTrue(drawn.contains("crystalfx_core_natural_bloom"), drawn.toString());
    }
}
