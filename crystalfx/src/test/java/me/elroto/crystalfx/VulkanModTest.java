/*
 * With the vulkanmod mod loaded, checks for each frame whether bloom ran, meaning the main pass
 * was bound as a texture and the bloom mask pass followed. A swap chain resize and a focus loss
 * must each pause bloom for a stretch of frames. A main framebuffer without depth must still give
 * bloom on the first frame.
 */
package me.elroto.crystalfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VulkanModTest {
    private static final String BOUND = "[vulkanmod] main pass bound as texture vk:main_color";
    private static final String MASK = "pass \"CrystalFX Vulkan Bloom Mask\"";

    @Test
    void resizeAndFocusLossPauseBloomAndAMainFramebufferWithoutDepthGetsColourOnly(@TempDir Path dir) throws Exception {
        // The command runs 2 + 40 + 40 = 82 frames in all, with the resize and the focus loss
        // between the batches.
        String out = new GameRun(dir.resolve("game")).withMod("vulkanmod")
                .run("ticks", "1", "frames", "2", "resize", "1280", "720", "frames", "40", "focus", "off", "ticks", "1", "frames", "40");

        assertTrue(out.contains("[vulkanmod] swap chain recreated 1280x720"), out);
        // bloom in frames 1-2, paused by the resize (3-41), back in 42, paused by the focus loss (43-81), back in 82
        String pause = "-".repeat(39);
        assertEquals("BB" + pause + "B" + pause + "B", bloomFrames(out));

        Path noDepth = dir.resolve("no-depth");
        Files.createDirectories(noDepth.resolve("config"));
        // Turns off the main framebuffer's depth attachment before the game starts.
        Files.writeString(noDepth.resolve("config").resolve("vulkanmod.properties"), "mainDepthAttachment=false\n");
        out = new GameRun(noDepth).withMod("vulkanmod").run("frames", "1");

        assertTrue(out.contains("[vulkanmod] attachments: color=1xvk:main_color depth=none"), out);
        assertEquals("B", bloomFrames(out));
    }

    /** One character per frame: B when the main pass was bound as a texture and then bloom masked from it, - when neither. */
    private static String bloomFrames(String out) {
        StringBuilder frames = new StringBuilder();
        // Splitting on the frame headers leaves the text before frame 1 as chunk 0, which is
        // skipped.
        String[] chunks = out.split("\\[frame \\d+]\\R");
        for (int i = 1; i < chunks.length; i++) {
            int bound = chunks[i].indexOf(BOUND);
            int mask = chunks[i].indexOf(MASK);
            // A '?' marks a frame where only one of the two lines appears or the mask comes before
            // the bind, so the expected string cannot match.
            frames.append(bound < 0 && mask < 0 ? '-' : bound >= 0 && mask > bound ? 'B' : '?');
        }
        return frames.toString();
    }
}
