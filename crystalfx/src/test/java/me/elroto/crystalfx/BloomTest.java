/*
 * Runs the game for single frames and reads its render log for the natural core bloom chain. The
 * core is drawn into crystalfx_glint_bloom and copied into crystalfx_bloom_a. It is blurred
 * horizontally into crystalfx_bloom_b, then vertically back into crystalfx_bloom_a, and finally
 * composited onto main. It also checks that config values reach the shader defines and that the
 * bloom targets are released.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BloomTest {
    @Test
    void naturalCoreBloomIsBlurredAndCompositedAsConfigured(@TempDir Path dir) throws Exception {
        GameRun game = new GameRun(dir);
        String out = game.run("frames", "1");
        String frame = GameRun.frame(out, 1);

        assertTrue(frame.contains("draw crystalfx_core_natural_bloom_246_19_255 -> crystalfx_glint_bloom: cube=24"), frame);
        assertTrue(frame.contains("pass \"CrystalFX Bloom Copy\" pipeline=minecraft:pipeline/entity_outline_blit defines={} "
                + "textures={InSampler=crystalfx_glint_bloom} -> crystalfx_bloom_a"), frame);
        assertTrue(frame.contains("defines={BLOOM_HORIZONTAL=1, BLOOM_RADIUS_PIXELS=17, BLOOM_BLUR_PERCENT=133, "
                + "BLOOM_LENGTH_STRENGTH_PERCENT=5} textures={InSampler=crystalfx_bloom_a} -> crystalfx_bloom_b"), frame);
        assertTrue(frame.contains("defines={BLOOM_HORIZONTAL=0, BLOOM_RADIUS_PIXELS=17, BLOOM_BLUR_PERCENT=133, "
                + "BLOOM_LENGTH_STRENGTH_PERCENT=5} textures={InSampler=crystalfx_bloom_b} -> crystalfx_bloom_a"), frame);
        assertTrue(frame.contains("pass \"CrystalFX Bloom Composite\" pipeline=crystalfx:pipeline/bloom_composite_175 "
                + "defines={BLOOM_INTENSITY_PERCENT=175} textures={BloomSampler=crystalfx_bloom_a} -> main"), frame);
        // The release lines are searched only from the close marker onward, so this checks that
        // both targets are freed when the client shuts down.
        String closing = out.substring(out.indexOf("[client] close"));
        assertTrue(closing.contains("target - crystalfx_glint_bloom") && closing.contains("target - crystalfx_bloom_a"), closing);

        // This run reuses the same game folder, so its --config edits build on the file the first
        // run wrote. With spread 50 and length 300 the expected radius is 321 pixels and the blur
        // 830 percent, while the length strength stays at 5 and the composite takes the configured
        // 90.
        frame = GameRun.frame(game.run("--config", "core.naturalCoreBloomSpread=50", "--config", "core.naturalCoreBloomLength=300",
                "--config", "core.naturalCoreBloomIntensity=90", "frames", "1"), 1);
        assertTrue(frame.contains("defines={BLOOM_HORIZONTAL=1, BLOOM_RADIUS_PIXELS=321, BLOOM_BLUR_PERCENT=830, "
                + "BLOOM_LENGTH_STRENGTH_PERCENT=5}"), frame);
        assertTrue(frame.contains("defines={BLOOM_INTENSITY_PERCENT=90}"), frame);
    }

    @Test
    void turningEveryBloomOffStopsThePassesAndReleasesTheTargets(@TempDir Path dir) throws Exception {
        String out = new GameRun(dir).run("frames", "1", "open-config", "crystalfx",
                "set", "Core/Core Bloom/Natural Core Bloom=false", "press", "Save Changes", "frames", "1");

        assertTrue(GameRun.frame(out, 1).contains("CrystalFX Bloom Composite"), out);
        String frame = GameRun.frame(out, 2);
        // After the save turns Natural Core Bloom off, frame 2 may hold no CrystalFX Bloom pass
        // and no draw into the glint bloom target, yet it must print the release of both targets.
        assertFalse(frame.contains("CrystalFX Bloom") || frame.contains("-> crystalfx_glint_bloom"), frame);
        assertTrue(frame.contains("target - crystalfx_glint_bloom") && frame.contains("target - crystalfx_bloom_b"), frame);
    }
}
