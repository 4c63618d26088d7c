/*
 * Sends each vertex of a crystal draw to one of three places: a sink that discards it, the buffer
 * of the base layer, or the buffer of the translucent layer. The choice is made per vertex from
 * the alpha that CrystalFXRenderState holds for the part in scope. Each addVertex call re-reads
 * that state and fetches a new buffer only when the chosen layer changes. The setter calls that
 * follow go to whichever buffer that vertex picked, so the part scope must be entered before the
 * part's vertices arrive.
 */
package me.elroto.crystalfx.util;

import net.minecraft.client.renderer.rendertype.RenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Vertex consumer that picks a translucent render layer and scales per-vertex
 * alpha based on the current part alpha from {@link CrystalFXRenderState}.
 *
 * <p>Vertices of parts whose alpha is effectively zero are dropped; all other
 * vertices are written through to the provider's buffer for the chosen layer
 * with reduced alpha.</p>
 */
public final class CrystalFXOpacityVertexConsumer implements VertexConsumer {
    /**
     * Discards everything it is given. It is also the starting value of active, so setter calls
     * made before any vertex has been written are dropped.
     */
    private static final VertexConsumer NOOP = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        @Override public VertexConsumer setLineWidth(float width) { return this; }
    };

    private final MultiBufferSource provider;
    private final RenderType baseLayer;
    private final RenderType translucentLayer;
    /**
     * Caches the layer of the buffer held in active; null forces a fresh getBuffer on the next
     * written vertex.
     */
    private RenderType currentLayer;
    private VertexConsumer active = NOOP;

    public CrystalFXOpacityVertexConsumer(MultiBufferSource provider, RenderType baseLayer, RenderType translucentLayer) {
        this.provider = provider;
        this.baseLayer = baseLayer;
        this.translucentLayer = translucentLayer;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // An invisible part resets active to the sink, so the setColor and setUv calls for this
        // vertex are discarded too. Clearing currentLayer makes the next visible vertex fetch its
        // buffer again.
        if (!CrystalFXRenderState.shouldWriteOpacity()) {
            active = NOOP;
            currentLayer = null;
            return this;
        }
        float alpha = CrystalFXRenderState.currentAlpha();
        // Alpha of 1.0, or no translucent layer supplied, keeps the base layer; alpha 0.6 with a
        // translucent layer selects the translucent one.
        RenderType target = (alpha >= 0.999F || translucentLayer == null) ? baseLayer : translucentLayer;
        if (target != currentLayer) {
            currentLayer = target;
            active = provider.getBuffer(target);
        }
        active.addVertex(x, y, z);
        return this;
    }

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        if (!CrystalFXRenderState.shouldWriteOpacity()) {
            active = NOOP;
            currentLayer = null;
            return;
        }
        float alpha = CrystalFXRenderState.currentAlpha();
        RenderType target = (alpha >= 0.999F || translucentLayer == null) ? baseLayer : translucentLayer;
        if (target != currentLayer) {
            currentLayer = target;
            active = provider.getBuffer(target);
        }
        // Apply alpha scaling directly on the inline color arg.
        int colorAlpha = (color >>> 24);
        int scaled = CrystalFXRenderState.scaleAlpha(colorAlpha);
        active.addVertex(x, y, z, (color & 0x00FFFFFF) | (scaled << 24), u, v, overlay, light, nx, ny, nz);
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        // Scales by the alpha in scope now and writes to the buffer chosen by the last addVertex.
        active.setColor(r, g, b, CrystalFXRenderState.scaleAlpha(a));
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        int alpha = (argb >>> 24);
        int scaled = CrystalFXRenderState.scaleAlpha(alpha);
        active.setColor((argb & 0x00FFFFFF) | (scaled << 24));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) { active.setUv(u, v); return this; }
    @Override
    public VertexConsumer setUv1(int u, int v) { active.setUv1(u, v); return this; }
    @Override
    public VertexConsumer setUv2(int u, int v) { active.setUv2(u, v); return this; }
    @Override
    public VertexConsumer setNormal(float x, float y, float z) { active.setNormal(x, y, z); return this; }
    @Override
    public VertexConsumer setLineWidth(float width) { active.setLineWidth(width); return this; }
}
