// Stand-in for Blaze3D's CommandEncoder: opens render passes and clears textures (clears are not recorded).
package com.mojang.blaze3d.systems;

import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.joml.Vector4f;

public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, Optional<Vector4f> clearColor) {
        if (colorTexture == null || colorTexture.isClosed() || colorTexture.texture().isClosed()) {
            throw new IllegalStateException("render pass \"" + label.get() + "\" into a closed or missing texture");
        }
        return new RenderPass(device, label.get(), colorTexture);
    }

    /**
     * This method and the one below only check that the textures are open and change no pixels,
     * where Blaze3D clears them.
     */
    public void clearColorTexture(GpuTexture texture, Vector4f color) {
        checkOpen(texture);
    }

    public void clearColorAndDepthTextures(GpuTexture colorTexture, Vector4f color, GpuTexture depthTexture, double depth) {
        checkOpen(colorTexture);
        checkOpen(depthTexture);
    }

    public void submit() {
    }

    private static void checkOpen(GpuTexture texture) {
        if (texture == null || texture.isClosed()) throw new IllegalStateException("clearing a closed or missing texture");
    }
}
