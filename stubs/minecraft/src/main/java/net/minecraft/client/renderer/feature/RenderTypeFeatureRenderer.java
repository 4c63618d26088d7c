// Stand-in for Minecraft's RenderTypeFeatureRenderer: a feature renderer that writes into the buffer source.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;

public abstract class RenderTypeFeatureRenderer {
    private final MultiBufferSource.BufferSource bufferSource;

    protected RenderTypeFeatureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    protected VertexConsumer getVertexBuilder(RenderType renderType) {
        return bufferSource.getBuffer(renderType);
    }
}
