// Stand-in for Blaze3D's NativeImage: ABGR pixels in memory; read() decodes real image bytes (PNG) with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * useCalloc is ignored here and the Java array always starts zeroed, while Blaze3D's
     * NativeImage holds native memory that is zeroed only when calloc is asked for.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) {
                int argb = image.getRGB(x, y);
                int abgr = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
                result.pixels[y * result.width + x] = abgr;
            }
        }
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A copy of the pixels, ABGR, row by row. */
    public int[] getPixels() {
        return pixels.clone();
    }

    public void setPixelABGR(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("pixel " + x + "," + y + " outside " + width + "x" + height);
        pixels[y * width + x] = abgr;
    }

    /**
     * Frees nothing in this stub, unlike Blaze3D's NativeImage, which releases its native pixel
     * memory on close.
     */
    @Override
    public void close() {
    }
}
