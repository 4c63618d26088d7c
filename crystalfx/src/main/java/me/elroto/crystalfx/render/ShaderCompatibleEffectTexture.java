/*
 * Draws an animated nether-portal pattern on the CPU into a 128x128 dynamic texture registered
 * under NETHER_PORTAL. update creates and registers the texture lazily, rebuilds it when the
 * client's texture manager instance changes, and redraws and uploads only when the 50 ms frame
 * index moves forward. The texture, its manager and the last frame are static state shared by all
 * callers.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class ShaderCompatibleEffectTexture {
    public static final Identifier NETHER_PORTAL =
            Identifier.fromNamespaceAndPath("crystalfx", "dynamic/shader_nether_portal");

    private static final int SIZE = 128;
    /**
     * Dividing nanoTime by this gives a frame index that advances 20 times a second.
     */
    private static final long FRAME_NANOS = 50_000_000L;

    private static DynamicTexture texture;
    private static TextureManager manager;
    private static long lastFrame = Long.MIN_VALUE;

    private ShaderCompatibleEffectTexture() {
    }

    public static void update() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getTextureManager() == null) return;

        TextureManager current = client.getTextureManager();
        if (texture == null || manager != current) {
            texture = new DynamicTexture("CrystalGlow shader portal", SIZE, SIZE, true);
            current.register(NETHER_PORTAL, texture);
            manager = current;
            // Resetting lastFrame makes a new texture draw on this call, without waiting for the
            // next frame step.
            lastFrame = Long.MIN_VALUE;
        }

        long frame = System.nanoTime() / FRAME_NANOS;
        if (frame == lastFrame) return;
        lastFrame = frame;

        // Time grows by 0.05 per frame, which is 1.0 per second at 20 frames.
        render(texture.getPixels(), frame * 0.05);
        texture.upload();
    }

    private static void render(NativeImage image, double time) {
        if (image == null) return;

        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                double u = (x + 0.5) / SIZE;
                double v = (y + 0.5) / SIZE;

                // Two sine waves shift u row by row, which makes the vertical stripes of a wave.
                double bend = Math.sin(v * 11.0 - time * 0.82) * 0.055
                        + Math.sin(v * 25.0 + time * 0.43) * 0.018;
                double a = 0.5 + 0.5 * Math.sin((u + bend) * 36.0 + time * 0.78);
                double b = 0.5 + 0.5 * Math.sin(u * 15.0 - v * 18.0 - time * 0.54);
                double c = 0.5 + 0.5 * Math.sin(u * 9.0 + v * 31.0 + time * 0.36);
                // The weights sum to 1.0 and each term lies in 0..1, so flow stays in 0..1.
                double flow = clamp(a * 0.57 + b * 0.29 + c * 0.14);
                // Ridge is 0 below a flow of 0.46 and reaches 1 at 0.94. For example, a flow of
                // 0.70 gives 0.24/0.48 = 0.5, and 0.5 raised to 1.25 is about 0.42.
                double ridge = Math.pow(clamp((flow - 0.46) / 0.48), 1.25);

                // At flow 1 and ridge 1 the channels are alpha 56, red 229, green 67 and blue 254,
                // all inside 0..255.
                int alpha = clampInt((int) Math.round(8 + flow * 34 + ridge * 14));
                int red = clampInt((int) Math.round(48 + flow * 126 + ridge * 55));
                int green = clampInt((int) Math.round(5 + flow * 24 + ridge * 38));
                int blue = clampInt((int) Math.round(72 + flow * 150 + ridge * 32));

                // Alpha goes in the top byte and red in the lowest, following the ABGR order that
                // setPixelABGR takes.
                image.setPixelABGR(x, y, (alpha << 24) | (blue << 16) | (green << 8) | red);
            }
        }
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static int clampInt(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
