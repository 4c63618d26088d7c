// Stand-in for Minecraft's DynamicTexture: a texture whose pixels live in a NativeImage and are uploaded on request.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.pixels = image;
        createTexture(label.get());
        upload();
    }

    public DynamicTexture(String label, int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
        createTexture(label);
    }

    private void createTexture(String label) {
        GpuDevice device = RenderSystem.getDevice();
        texture = device.createTexture(label, GpuFormat.RGBA8_UNORM, pixels.getWidth(), pixels.getHeight());
        textureView = device.createTextureView(texture);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Copies the pixels to the GPU texture (nothing to copy in the stand-in). */
    public void upload() {
        if (pixels == null || texture == null) throw new IllegalStateException("upload of a closed texture");
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
