// Stand-in for Minecraft's AbstractTexture: a GPU texture with its view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);

    public GpuTexture getTexture() {
        if (texture == null) throw new IllegalStateException("texture not created");
        return texture;
    }

    public GpuTextureView getTextureView() {
        if (textureView == null) throw new IllegalStateException("texture not created");
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    @Override
    public void close() {
        if (textureView != null) textureView.close();
        if (texture != null) texture.close();
        texture = null;
        textureView = null;
    }
}
